/*
 * Counts how many of seven profile fields are filled or verified and shows that share as a
 * percentage on a progress bar and a text view. Callers set the Boolean flags first, then call
 * updateProgress, which gets the value from percentProgress and animates the bar to it.
 */
package com.jaltanex.florasaini.profilegamification

import android.animation.ObjectAnimator
import android.widget.ProgressBar
import android.widget.TextView
import com.jaltanex.florasaini.utils.Utils

class ProgressCalculator(
    private val progress_bar: ProgressBar,
    private val tv_percent_completed: TextView
) {
    var photoAdded: Boolean = false
    var firstNameAdded: Boolean = false
    var lastNameAdded: Boolean = false
    var emailVerified: Boolean = false
    var numberVerified: Boolean = false
    var dobAdded: Boolean = false
    var genderAdded: Boolean = false

    /**
     * Must equal the number of flags counted in percentProgress, or the percentage will not reach
     * its full value.
     */
    private val totalFields: Int = 7

    /**
     * One point per true flag; e.g. with photo, first name and email set, progress is 3 and
     * Utils.getPercentage(3, 7) gives the result.
     */
    fun percentProgress(): Int {
        var progress = 0
        if (photoAdded) progress++
        if (firstNameAdded) progress++
        if (lastNameAdded) progress++
        if (emailVerified) progress++
        if (numberVerified) progress++
        if (dobAdded) progress++
        if (genderAdded) progress++

        return Utils.getPercentage(progress, totalFields)
    }

    fun updateProgress() {
        var progress = percentProgress()
        val animation: ObjectAnimator = ObjectAnimator.ofInt(progress_bar, "progress", progress)
        animation.duration = 200
        animation.start()
        progress_bar.progress = progress
        tv_percent_completed.text = "$progress%"
    }
}
