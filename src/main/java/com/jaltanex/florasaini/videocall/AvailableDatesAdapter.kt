/*
 * Lists dates as a weekday over a day number and highlights one selected row. onBindViewHolder
 * formats each date and styles the row by comparing its position to lastSelectedPosition. On a tap
 * it stores the new position, reports it through ClickItemPosition and redraws every row, so only
 * one row stays highlighted.
 */
package com.jaltanex.florasaini.videocall

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.interfaces.ClickItemPosition
import java.text.SimpleDateFormat
import java.util.Date

class AvailableDatesAdapter(
    var datesList: List<Date>,
    var clickItemPosition: ClickItemPosition
) : RecyclerView.Adapter<AvailableDatesAdapter.ViewHolder>() {

    // Position of the last selected date
    var lastSelectedPosition = 0
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder for resources, so it is ready before
     * any bind.
     */
    lateinit var mContext: Context
    /**
     * Weekday abbreviation, a space, then the two-digit day of the month, in the default locale; a
     * Tuesday on the fifth formats as Tue 05, which onBindViewHolder splits into day and date.
     */
    var sdf = SimpleDateFormat("EEE dd")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvailableDatesAdapter.ViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_date, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datesList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder is only reused for the position it was
     * created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        var dayAndDate = sdf.format(datesList[position]).split(" ")
        holder.tv_day.text = dayAndDate[0]
        holder.tv_date.text = dayAndDate[1]

        holder.constDateItem.setOnClickListener {
            lastSelectedPosition = holder.adapterPosition
            clickItemPosition.clickOnItem(0, holder.adapterPosition, datesList[position])
            notifyDataSetChanged()
        }

        // lastSelectedPosition starts at 0, so the first date is highlighted before any tap.
        if (holder.adapterPosition == lastSelectedPosition) {
            holder.tv_date.background = mContext.resources.getDrawable(R.drawable.back_date_button)
            holder.tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.white))
        } else {
            holder.tv_date.background = null
            holder.tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.color_chip_unselected))
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_date = itemView.findViewById<TextView>(R.id.tv_date_info)
        var tv_day = itemView.findViewById<TextView>(R.id.tv_day)
        var constDateItem = itemView.findViewById<ConstraintLayout>(R.id.constDateItem)
    }
}
