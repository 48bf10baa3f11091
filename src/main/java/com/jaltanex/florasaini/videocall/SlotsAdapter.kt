/*
 * Shows time slots as tappable text items and highlights the selected one. updateSlots replaces
 * the contents and redraws them. onBindViewHolder styles each item from its selected flag. A tap
 * clears every flag, marks the tapped slot and passes it to the OnTimeSelected listener. The
 * selection is stored on the Slots objects themselves.
 */
package com.jaltanex.florasaini.videocall

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView
import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.interfaces.OnTimeSelected
import com.jaltanex.florasaini.models.Slots

class SlotsAdapter (val listner: OnTimeSelected) : RecyclerView.Adapter<SlotsAdapter.ViewHolder>() {

    var list: ArrayList<Slots> = ArrayList()
    /**
     * Set in onCreateViewHolder, which runs before any bind, so onBindViewHolder can use it.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_time, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Context.getColor needs API 23.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.btSlot?.text = list.get(position).getSlot()
        // Both branches set the background and the text color, so a recycled holder never keeps
        // the previous item's look.
        if(list.get(position).selected) {
            holder.btSlot?.background = context.resources.getDrawable(R.drawable.back_time_button)
            holder.btSlot?.setTextColor(context.getColor(R.color.colorPrimary))
        }
        else
        {
            holder.btSlot?.background = context.resources.getDrawable(R.drawable.border_slot)
            holder.btSlot?.setTextColor(context.getColor(R.color.color_chip_unselected))
        }

        holder.btSlot?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // Clearing every flag first keeps at most one slot marked selected before the
                // tapped one is reported.
                clearSelection()
                list.get(position).selected = true
                listner.onSelected(list.get(position))
            }
        })
    }

    fun clearSelection() {
        // For an empty list the range 0..-1 is empty and the loop does not run.
        for (i in 0..list.size - 1) {
            list.get(i).selected = false
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Nullable because findViewById returns null if the layout has no bt_slot.
         */
        var btSlot: TextView? = null

        init {
            btSlot = v.findViewById<TextView>(R.id.bt_slot)
        }
    }

    fun updateSlots(updatedList: ArrayList<Slots>) {
        list.clear()
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list do not change what is shown, but the Slots objects are shared.
        list.addAll(updatedList)
        notifyDataSetChanged()
    }
}
