/*
 * Helpers that turn parts of a TextView's text into tappable links. linkify underlines the first
 * case-insensitive match of one phrase and runs a callback on tap. setTextAndLinkifyInWebView
 * finds web URLs and swaps each detected URLSpan for a LinkSpan in the given color. Both set
 * LinkMovementMethod so that the spans receive touches.
 */
package com.jaltanex.florasaini.utils

import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.RazrApplication

object TextUtil {
    /**
     * Method to underline and add onclick listener to the text.
     * @param text : whole text
     * @param clickablePart : the string which you want to underline it
     * @param textView : the view
     * @param onClickListener : the function
     */
    @JvmStatic
    fun linkify(text: String, clickablePart: String, textView: TextView, onClickListener: (() -> Unit), color: Int = 0) {
        val spannableString = SpannableString(text)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            // color is a color resource id resolved through the application context; 0 means no
            // custom color and falls back to R.color.white.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                if(color != 0) {
                    ds.color = ContextCompat.getColor(
                        RazrApplication.getAppContext(),
                        color
                    )
                } else {
                    ds.color = ContextCompat.getColor(
                        RazrApplication.getAppContext(),
                        R.color.white
                    )
                }
            }

            override fun onClick(widget: View) {
                // cancelPendingInputEvents exists from KitKat on; it drops the view's queued input
                // events, such as a pending click or long press, before the callback runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    widget.cancelPendingInputEvents()
                }
                onClickListener()
            }
        }

        // Only the first match, ignoring case, gets the span, and the span covers
        // clickablePart.length characters from that index.
        val startIndexOfLinkSignup: Int = text.indexOf(clickablePart, 0, true)
        spannableString.setSpan(
            clickableSpan, startIndexOfLinkSignup, startIndexOfLinkSignup + clickablePart.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannableString
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setTextAndLinkifyInWebView(textView: TextView, text: String?, linkColor: Int) {
        // A null text shows as empty text.
        val spannable = SpannableString(text ?: "")
        Linkify.addLinks(spannable, Linkify.WEB_URLS)
        // getSpans returns an array taken before the loop, so removing and adding spans inside it
        // does not change what is iterated; each LinkSpan keeps the same start and end as the
        // URLSpan it replaces.
        val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
        for (urlSpan in spans) {
            val linkSpan = LinkSpan(RazrApplication.getAppContext(), urlSpan.url, linkColor)
            val indexStart = spannable.getSpanStart(urlSpan)
            val indexEnd = spannable.getSpanEnd(urlSpan)
            spannable.removeSpan(urlSpan)
            spannable.setSpan(linkSpan, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
