/*
 * Shows call duration choices and keeps one of them marked through the selected flag on each
 * Ratecard. onBindViewHolder takes the label and style from the model. A tap clears every flag,
 * sets the tapped one and passes that Ratecard to OnTimeSelected.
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
import com.jaltanex.florasaini.models.ArtistConfig

class DurationsAdapter(
    val list: ArrayList<ArtistConfig.PrivateVideoCall.Ratecard>,
    val listner: OnTimeSelected
) : RecyclerView.Adapter<DurationsAdapter.ViewHolder>() {

    lateinit var context: Context


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DurationsAdapter.ViewHolder {
        context = parent.context
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_time, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * Context.getColor(int) needs API level 23, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: DurationsAdapter.ViewHolder, position: Int) {

        // A null or empty label falls back to the duration; e.g. duration 15 shows as 15 min.
        if (!list.get(position).label.isNullOrEmpty())
            holder.btSlot?.text = list.get(position).label
        else
            holder.btSlot?.text = list.get(position).duration.toString() + " min"

        if (list.get(position).selected) {
            holder.btSlot?.setBackground(context.resources.getDrawable(R.drawable.back_time_button))
            holder.btSlot?.setTextColor(context.getColor(R.color.white))
        } else {
            holder.btSlot?.setBackground(context.resources.getDrawable(R.drawable.border_slot))
            holder.btSlot?.setTextColor(context.getColor(R.color.color_chip_unselected))
        }

        holder.btSlot?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The flags live on the caller's own ArrayList and nothing here notifies the
                // adapter, so the new styles appear only when rows are bound again.
                clearSelection()
                list.get(position).selected = true
                listner.onSelected(list.get(position))
            }

        })



    }

    fun clearSelection(){
        list.forEach {
            it.selected = false
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Nullable, so every use goes through ?. and does nothing if the layout has no bt_slot
         * view.
         */
        var btSlot: TextView? = itemView.findViewById<TextView>(R.id.bt_slot)

    }
}
