package com.jaltanex.florasaini.videocall

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.interfaces.ClickItemPosition
import com.jaltanex.florasaini.models.ContentDetailsPojo
import com.jaltanex.florasaini.utils.Utils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class VideoCallEventsAdapter(
    var mContext: Context,
    var itemList: ArrayList<ContentDetailsPojo>,
    var clickOnItem: ClickItemPosition
) : RecyclerView.Adapter<VideoCallEventsAdapter.ViewHolder>() {

    // inflates the cell layout from xml when needed
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_video_call_snackbar, parent, false)
        return ViewHolder(view)
    }

    // total number of rows
    override fun getItemCount(): Int {
        return itemList.size
    }

    // binds the data from our datamodel object to cell
    override fun onBindViewHolder(
        holder: VideoCallEventsAdapter.ViewHolder,
        position: Int
    ) {
        // get the model object at the adapter position
        val contentDetailsPojo: ContentDetailsPojo = itemList[holder.getAdapterPosition()]

        // get the data from data model
        val time: String
        val info: String
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        sdf.timeZone = Utils.istTimeZone
        val calendar = Calendar.getInstance()
        // Today's date in India, formatted as yyyy-MM-dd in the default locale, is compared with the
        // item's date as a plain string. Only an exact match shows "Today".
        if (sdf.format(calendar.time) == contentDetailsPojo.date) {
            time = "Today"
            info = "Video call @ ${contentDetailsPojo.time} (IST) with ${contentDetailsPojo.artist.name}"
        } else {
            // Other dates are reformatted from yyyy-MM-dd to dd MMM yyyy.
            time = Utils.formatDateFromDateString("yyyy-MM-dd", "dd MMM yyyy", contentDetailsPojo.date)
            info = "Video call @ ${contentDetailsPojo.time} (IST) with ${contentDetailsPojo.artist.name}"

        }
        checkTimeDifference(holder, contentDetailsPojo)
        holder.tvTime.text = time
        holder.tvInfo.text = info
        holder.btJoin.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (!Utils.isDoubleClick()) {
                    clickOnItem.clickOnItem(0, holder.getAdapterPosition(), contentDetailsPojo)
                }
            }

        })
    }

    /**
     * holds the view for each cell
     */
    class ViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvInfo: TextView = itemView.findViewById(R.id.tv_info)
        val btJoin: AppCompatButton = itemView.findViewById(R.id.bt_join)
        var countDown: CountDownTimer? = null
    }

    override fun onViewRecycled(holder: ViewHolder) {
        holder.countDown?.cancel()
    }


    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    // shows the join button from five minutes before the call and hides it once the call has ended
    private fun checkTimeDifference(holder: ViewHolder, contentDetailsPojo: ContentDetailsPojo) {
        // Minute-precision format with a 12-hour clock and English AM/PM marker, in India's zone, as
        // the call's date and time are given. Round-tripping "now" through it drops the seconds, so
        // differences are whole minutes.
        val format = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US)
        format.timeZone = Utils.istTimeZone
        val cal = Calendar.getInstance()
        val now = format.parse(format.format(cal.time))
        val startTime = format.parse(contentDetailsPojo.date + " " + contentDetailsPojo.time)
        // Milliseconds until the call starts. For example, a start 20 minutes away gives
        // 1,200,000, which is more than 300,000, so the timer runs.
        val millisUntilStart = startTime.time - now.time
        // A countdown armed for this holder's earlier binding ends here.
        holder.countDown?.cancel()
        if (millisUntilStart > 5 * DateUtils.MINUTE_IN_MILLIS) {
            // The timer runs until five minutes before the start, when the button is made visible.
            holder.countDown = MyCount(millisUntilStart - 5 * DateUtils.MINUTE_IN_MILLIS, 1000,holder.btJoin).start()
        } else {
            // At five minutes or less before the start, or after it, the button is shown at once.
            holder.btJoin.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(contentDetailsPojo.scheduled_end_at)) {
            try {
                // strip the day ordinal suffix before parsing
                contentDetailsPojo.scheduled_end_at = contentDetailsPojo.scheduled_end_at.replaceFirst("st", "")
                contentDetailsPojo.scheduled_end_at = contentDetailsPojo.scheduled_end_at.replaceFirst("nd", "")
                contentDetailsPojo.scheduled_end_at = contentDetailsPojo.scheduled_end_at.replaceFirst("rd", "")
                contentDetailsPojo.scheduled_end_at = contentDetailsPojo.scheduled_end_at.replaceFirst("th", "")
                // A string that still fails to parse throws and is ignored, leaving the visibility
                // set above.
                val endFormat = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US)
                endFormat.timeZone = Utils.istTimeZone
                val endTime = endFormat.parse(contentDetailsPojo.scheduled_end_at)
                val millisUntilEnd = endTime.time - now.time
                // A scheduled end before now hides the button, overriding the visibility set
                // above.
                if (millisUntilEnd < 0) {
                    holder.btJoin.visibility = View.GONE
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * onTick does nothing. Only onFinish acts, by making the held button visible.
     */
    class MyCount(millisInFuture: Long, countDownInterval: Long,btnJoin: AppCompatButton) : CountDownTimer(millisInFuture, countDownInterval) {
        var btnJoin: AppCompatButton
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            btnJoin.visibility = View.VISIBLE
        }
         init {
            this.btnJoin = btnJoin
        }
    }


}
