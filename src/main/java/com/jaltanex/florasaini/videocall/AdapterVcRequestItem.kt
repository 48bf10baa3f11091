/*
 * Shows a paged list of video call requests, each row with the requester's name, booking day, time
 * slot, a status badge and action buttons, and an optional last row for load progress or a load
 * error. PagedListAdapter receives items and diffs them with ContentDetailsPojo.DIFF_CALLBACK.
 * setNetworkState adds, removes or refreshes that last row, and setServerTime sets the clock that
 * rows compare against their schedule. bindRequestView first lays out a row by time, then adjusts
 * it by status, then wires clicks that report an action string to ClickOnItemPosition. Each
 * request holder may own a CountDownTimer that reveals Join five minutes before the start; the
 * timer is cancelled when the holder is rebound or recycled.
 */
package com.jaltanex.florasaini.videocall

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.interfaces.ClickOnItemPosition
import com.jaltanex.florasaini.models.ContentDetailsPojo
import com.jaltanex.florasaini.utils.NetworkState
import com.jaltanex.florasaini.utils.Status
import com.jaltanex.florasaini.utils.Utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * mContext is only used to load drawables and colors for the status badge, and clickItemPosition
 * receives every button press along with the row position, the request and an action string.
 */
class AdapterVcRequestItem(var mContext: Context,var clickItemPosition: ClickOnItemPosition) :
    PagedListAdapter<ContentDetailsPojo, RecyclerView.ViewHolder>(ContentDetailsPojo.DIFF_CALLBACK) {

    /**
     * A null value means there is no footer row; see hasExtraRow for which statuses add one.
     */
    private var networkState: NetworkState? = null
    /**
     * An empty string makes bindRequestView use the device clock; otherwise it must parse as
     * yyyy-MM-dd HH:mm:ss.
     */
    private var serverTimeIst=""


    /**
     * These are matched exactly and case-sensitively against ContentDetailsPojo.status, both in
     * the badge `when` and in the reschedule click check.
     */
    private var ACCEPTED = "accepted"
    private var REJECTED = "rejected"
    private var COMPLETED = "completed"
    private var RESCHEDULED = "rescheduled"
    private var PENDING = "pending"

    init {
        // No stable ids: getItemId gives the row position, which moves to another request when
        // rows are inserted or removed.
        setHasStableIds(false)
    }

    /**
     * View types are layout resource ids from getItemViewType, so the id to inflate is the type
     * itself; any type other than the request layout gets the progress footer.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val inflatedView = when (viewType) {
            R.layout.item_my_vc_requests -> inflater.inflate(
                R.layout.item_my_vc_requests,
                parent,
                false
            )
            else -> inflater.inflate(R.layout.item_progress, parent, false)
        }
        // The holder class must match the layout inflated above, because onBindViewHolder chooses
        // its binding by holder class.
        return when (viewType) {
            R.layout.item_my_vc_requests -> VcRequestViewHolder(inflatedView)
            else -> NetworkStateItemViewHolder(inflatedView)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The position is re-read from the holder, and a null item (a placeholder not yet loaded by
     * paging) leaves the request row unbound and showing whatever it last displayed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val pos = holder.adapterPosition
        // The footer row has no request.
        val videoCallObj = if (holder is VcRequestViewHolder) getItem(pos) else null
        if (holder is NetworkStateItemViewHolder) {
            holder.bindView(networkState)
        } else if (holder is VcRequestViewHolder && videoCallObj != null) {
            bindRequestView(holder, videoCallObj)
        }
    }
    /**
     * One footer row is added after the paged items while the footer is needed, so 20 loaded
     * requests with a RUNNING state give 21 rows.
     */
    override fun getItemCount(): Int {
        return super.getItemCount() + if (hasExtraRow()) 1 else 0
    }

    /**
     * A footer is needed for any non-null state whose status is not SUCCESS, for example RUNNING
     * or FAILED.
     */
    private fun hasExtraRow(): Boolean {
        val state = networkState
        return if (state != null && state.status != Status.SUCCESS) {
            true
        } else {
            false
        }
    }
    /**
     * Bind order matters: the time-based layout is applied first, the status block can then
     * override the visibility of Accept, Join and the acceptance text, and listeners are set last.
     * Each ConstraintSet clones the current layout and re-anchors only tvRescheduleCall, so the
     * last applyTo decides which view the badge lines up with.
     */
    private fun bindRequestView(
        vcRequestViewHolder: VcRequestViewHolder,
        videoCallObj: ContentDetailsPojo
    ) {
        // A countdown armed for the request this holder showed before ends with it.
        vcRequestViewHolder.countDown?.cancel()

        // Falls back to "Guest" when either the customer or the customer's name is null.
        vcRequestViewHolder.tvRequestBy.text =
            if (videoCallObj.customer != null && videoCallObj.customer!!.name != null)
                videoCallObj.customer!!.name ?: "Guest" else "Guest"

        // scheduled_at and scheduled_end_at must match this pattern once passed through
        // Utils.removeOrdinals.
        // The month and AM/PM are English, whatever the device's language.
        val bookingDateFormat = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US)
        // Utils.removeOrdinals runs before parsing, and a null or empty value gives no start time.
        val expectedStartFrom = if (!TextUtils.isEmpty(videoCallObj.scheduled_at)) {
            bookingDateFormat.parse(Utils.removeOrdinals(videoCallObj.scheduled_at))
        } else {
            null
        }
        // The day is shown in the device's default locale, unlike the US-locale parse above.
        vcRequestViewHolder.tvBookingDate.text =
            if (expectedStartFrom == null) "" else SimpleDateFormat("dd MMM").format(expectedStartFrom)

        val expectedEndTo = if (!TextUtils.isEmpty(videoCallObj.scheduled_end_at)) {
            bookingDateFormat.parse(Utils.removeOrdinals(videoCallObj.scheduled_end_at))
        } else {
            null
        }
        val sdf = SimpleDateFormat("hh:mm a")
        val endSlot = if (expectedEndTo == null) "" else sdf.format(expectedEndTo)
        val startSlot = if (expectedStartFrom == null) "" else sdf.format(expectedStartFrom)
        // The slot label shows the server's time_slot text as it is, not a value computed from the
        // parsed times.
        vcRequestViewHolder.tvTimeSlot.text = videoCallObj.time_slot

        // Current time: device clock (minute precision) unless the server time is known
        val currentTime = if (serverTimeIst.isEmpty()) {
            // The device time is formatted and parsed again with minute precision, which drops
            // seconds and milliseconds before the comparisons below.
            val cal = Calendar.getInstance()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm a")
            simpleDateFormat.parse(simpleDateFormat.format(cal.time))
        } else {
            // The server time is parsed in the device's default time zone, the same zone used for
            // the schedule parses.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(serverTimeIst)
        }

        // The time-based layout needs both ends of the slot; with either one missing, the else
        // branch at the end lays the row out with no Join or Accept.
        if (expectedStartFrom != null && expectedEndTo != null) {
            try {
                // The badge is first aligned with tvAccept, and Accept is hidden; a producer
                // reschedule later shows Accept again in this position.
                val constraintSet = ConstraintSet()
                constraintSet.clone(vcRequestViewHolder.parentLayout)
                constraintSet.connect(
                    vcRequestViewHolder.tvRescheduleCall.id,
                    ConstraintSet.TOP,
                    vcRequestViewHolder.tvAccept.id,
                    ConstraintSet.TOP,
                    0
                )
                constraintSet.connect(
                    vcRequestViewHolder.tvRescheduleCall.id,
                    ConstraintSet.BOTTOM,
                    vcRequestViewHolder.tvAccept.id,
                    ConstraintSet.BOTTOM,
                    0
                )
                constraintSet.applyTo(vcRequestViewHolder.parentLayout)

                vcRequestViewHolder.tvAccept.visibility = View.GONE

                // Milliseconds until the start; the value is negative once the start has passed,
                // and then the Join branch below is taken.
                val finalScheduleTime = expectedStartFrom.time - currentTime.time

                // Start 12 minutes away: 720000 > 300000, so a 420000 ms (7 minute) timer is armed
                // and Join stays hidden. Start 3 minutes away or already past: Join shows at once.
                if (finalScheduleTime > 5 * 60 * 1000) {
                    // The timer runs until five minutes before the start, when its onFinish shows
                    // Join on this holder.
                    vcRequestViewHolder.countDown = MyCount(finalScheduleTime - 5 * 60 * 1000, 1000, vcRequestViewHolder).start()
                    val constraintSet1 = ConstraintSet()
                    constraintSet1.clone(vcRequestViewHolder.parentLayout)
                    constraintSet1.connect(
                        vcRequestViewHolder.tvRescheduleCall.id,
                        ConstraintSet.TOP,
                        vcRequestViewHolder.tvRequestBy.id,
                        ConstraintSet.TOP,
                        0
                    )
                    constraintSet1.connect(
                        vcRequestViewHolder.tvRescheduleCall.id,
                        ConstraintSet.BOTTOM,
                        vcRequestViewHolder.tvRequestBy.id,
                        ConstraintSet.BOTTOM,
                        0
                    )
                    constraintSet1.applyTo(vcRequestViewHolder.parentLayout)
                    vcRequestViewHolder.tvJoinNow.visibility = View.GONE
                } else {
                    // The call is within five minutes of starting or has started, so Join shows,
                    // the badge aligns with it and the acceptance text is hidden.
                    val constraintSet1 = ConstraintSet()
                    constraintSet1.clone(vcRequestViewHolder.parentLayout)
                    constraintSet1.connect(
                        vcRequestViewHolder.tvRescheduleCall.id,
                        ConstraintSet.TOP,
                        vcRequestViewHolder.tvJoinNow.id,
                        ConstraintSet.TOP,
                        0
                    )
                    constraintSet1.connect(
                        vcRequestViewHolder.tvRescheduleCall.id,
                        ConstraintSet.BOTTOM,
                        vcRequestViewHolder.tvJoinNow.id,
                        ConstraintSet.BOTTOM,
                        0
                    )
                    constraintSet1.applyTo(vcRequestViewHolder.parentLayout)
                    vcRequestViewHolder.tvJoinNow.visibility = View.VISIBLE
                    vcRequestViewHolder.tvUserAcceptance.visibility = View.GONE
                }

                // Once the end time has passed, Join is hidden again and the badge goes back next
                // to the requester name, overriding either branch above.
                if ((expectedEndTo.time - currentTime.time) < 0) {
                    val constraintSet1 = ConstraintSet()
                    constraintSet1.clone(vcRequestViewHolder.parentLayout)
                    constraintSet1.connect(
                        vcRequestViewHolder.tvRescheduleCall.id,
                        ConstraintSet.TOP,
                        vcRequestViewHolder.tvRequestBy.id,
                        ConstraintSet.TOP,
                        0
                    )
                    constraintSet1.connect(
                        vcRequestViewHolder.tvRescheduleCall.id,
                        ConstraintSet.BOTTOM,
                        vcRequestViewHolder.tvRequestBy.id,
                        ConstraintSet.BOTTOM,
                        0
                    )
                    constraintSet1.applyTo(vcRequestViewHolder.parentLayout)

                    vcRequestViewHolder.tvJoinNow.visibility = View.GONE

                }
            } catch (e: Exception) {
                // Any exception in the layout steps falls back to the name-aligned layout without
                // Join.
                val constraintSet1 = ConstraintSet()
                constraintSet1.clone(vcRequestViewHolder.parentLayout)
                constraintSet1.connect(
                    vcRequestViewHolder.tvRescheduleCall.id,
                    ConstraintSet.TOP,
                    vcRequestViewHolder.tvRequestBy.id,
                    ConstraintSet.TOP,
                    0
                )
                constraintSet1.connect(
                    vcRequestViewHolder.tvRescheduleCall.id,
                    ConstraintSet.BOTTOM,
                    vcRequestViewHolder.tvRequestBy.id,
                    ConstraintSet.BOTTOM,
                    0
                )
                constraintSet1.applyTo(vcRequestViewHolder.parentLayout)

                vcRequestViewHolder.tvJoinNow.visibility = View.GONE
            }

        } else {
            // With no usable start or end time, neither Join nor Accept is offered.
            val constraintSet = ConstraintSet()
            constraintSet.clone(vcRequestViewHolder.parentLayout)
            constraintSet.connect(
                vcRequestViewHolder.tvRescheduleCall.id,
                ConstraintSet.TOP,
                vcRequestViewHolder.tvRequestBy.id,
                ConstraintSet.TOP,
                0
            )
            constraintSet.connect(
                vcRequestViewHolder.tvRescheduleCall.id,
                ConstraintSet.BOTTOM,
                vcRequestViewHolder.tvRequestBy.id,
                ConstraintSet.BOTTOM,
                0
            )
            constraintSet.applyTo(vcRequestViewHolder.parentLayout)
            vcRequestViewHolder.tvJoinNow.visibility = View.GONE
            vcRequestViewHolder.tvAccept.visibility = View.GONE
        }
        vcRequestViewHolder.apply {
            // rescheduled_by is matched case-insensitively. Null, empty or unknown values leave
            // the label blank. A completed request hides it below.
            tvRescheduleByLabel.visibility = View.VISIBLE
            // The blank-label case covers both null and empty values before the lowercase match.
            if (videoCallObj.rescheduled_by == null || videoCallObj.rescheduled_by?.isEmpty()!!) {
                tvRescheduleByLabel.text = ""
            } else {
                when (videoCallObj.rescheduled_by?.lowercase()) {
                    "customer" -> {
                        tvRescheduleByLabel.text = "Rescheduled by you"
                    }
                    "producer" -> {
                        tvRescheduleByLabel.text = "Rescheduled by Artist"
                    }
                    else -> {
                        tvRescheduleByLabel.text = ""
                    }
                }
            }

        }

        vcRequestViewHolder.apply {
            // A null or empty status shows an "NA" badge and hides the acceptance text.
            if (videoCallObj.status.isNullOrEmpty()) {
                tvRescheduleCall.background =
                    ContextCompat.getDrawable(mContext, R.drawable.vc_completed_bg)
                tvRescheduleCall.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.primary_text
                    )
                )
                tvRescheduleCall.text = "NA"
                tvUserAcceptance.visibility = View.GONE

            } else {
                // Each status branch sets the badge's background, text color and text together, so
                // a reused holder does not keep the previous request's style.
                when (videoCallObj.status) {
                    RESCHEDULED -> {
                        tvRescheduleCall.background =
                            ContextCompat.getDrawable(mContext, R.drawable.already_reschedule_bg)
                        tvRescheduleCall.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.primary_text
                            )
                        )
                        tvRescheduleCall.text = "Rescheduled"
                        tvUserAcceptance.visibility = View.GONE
                        // Only a producer reschedule changes the layout: Accept is shown next to
                        // the badge and Join is hidden, which overrides the time-based result. Any
                        // other rescheduled_by keeps it.
                        if (videoCallObj.rescheduled_by!=null){
                            when(videoCallObj.rescheduled_by!!.lowercase()){
                                "producer"->{
                                    val constraintSet = ConstraintSet()
                                    constraintSet.clone(vcRequestViewHolder.parentLayout)
                                    constraintSet.connect(
                                        vcRequestViewHolder.tvRescheduleCall.id,
                                        ConstraintSet.TOP,
                                        vcRequestViewHolder.tvAccept.id,
                                        ConstraintSet.TOP,
                                        0
                                    )
                                    constraintSet.connect(
                                        vcRequestViewHolder.tvRescheduleCall.id,
                                        ConstraintSet.BOTTOM,
                                        vcRequestViewHolder.tvAccept.id,
                                        ConstraintSet.BOTTOM,
                                        0
                                    )
                                    constraintSet.applyTo(vcRequestViewHolder.parentLayout)
                                    vcRequestViewHolder.tvAccept.visibility = View.VISIBLE
                                    vcRequestViewHolder.tvJoinNow.visibility = View.GONE
                                }
                            }

                        }
                    }
                    ACCEPTED -> {
                        tvRescheduleCall.background =
                            ContextCompat.getDrawable(mContext, R.drawable.vc_completed_bg)
                        tvRescheduleCall.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.primary_text
                            )
                        )
                        tvRescheduleCall.text = "Reschedule"

                        // The acceptance text appears unless Join and Accept are both visible; in
                        // every other case it is shown.
                        if (vcRequestViewHolder.tvJoinNow.visibility != View.VISIBLE || vcRequestViewHolder.tvAccept.visibility != View.VISIBLE){
                            tvUserAcceptance.visibility = View.VISIBLE
                            tvUserAcceptance.setText(R.string.str_vc_request_acceptance)
                        }

                    }
                    REJECTED -> {
                        tvRescheduleCall.background =
                            ContextCompat.getDrawable(mContext, R.drawable.vc_rejected_bg)
                        tvRescheduleCall.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.color_private_call_rejected
                            )
                        )
                        tvRescheduleCall.text = "Rejected"
                        tvUserAcceptance.visibility = View.GONE
                    }
                    COMPLETED -> {
                        tvRescheduleCall.background =
                            ContextCompat.getDrawable(mContext, R.drawable.vc_completed_bg)
                        tvRescheduleCall.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.primary_text
                            )
                        )
                        tvRescheduleCall.text = "Completed"
                        tvUserAcceptance.visibility = View.GONE
                        tvRescheduleByLabel.visibility=View.GONE
                    }
                    // Pending does not touch tvUserAcceptance, so that view keeps the visibility
                    // set by the time-based steps or left on the holder by an earlier bind.
                    PENDING -> {
                        tvRescheduleCall.text = "Pending"
                        tvRescheduleCall.background =
                            ContextCompat.getDrawable(mContext, R.drawable.vc_completed_bg)
                        tvRescheduleCall.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.primary_text
                            )
                        )
                    }
                    else -> {
                        // Unknown statuses show a "Reschedule" badge with its own background, but
                        // the reschedule click below ignores them.
                        tvRescheduleCall.background =
                            ContextCompat.getDrawable(mContext, R.drawable.reschedule_bg)
                        tvRescheduleCall.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.primary_text
                            )
                        )
                        tvRescheduleCall.text = "Reschedule"
                        tvUserAcceptance.visibility = View.GONE
                    }
                }

            }
        }

        // Listeners are reset on each bind so that they capture this row's request rather than a
        // recycled one.
        setListeners(vcRequestViewHolder, videoCallObj)
    }


    /**
     * Holds the holder it was armed for; onViewRecycled and the next bind cancel it, so onFinish
     * only changes a row that still shows the same request.
     */
    class MyCount(
        millisInFuture: Long,
        countDownInterval: Long,
        var vcRequestViewHolder: VcRequestViewHolder
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Applies the same layout that bindRequestView uses when the call is within five minutes
         * of starting: Join is visible, the badge is aligned with it, and the acceptance text is
         * hidden.
         */
        override fun onFinish() {
            val constraintSet = ConstraintSet()
            constraintSet.clone(vcRequestViewHolder.parentLayout)
            constraintSet.connect(
                vcRequestViewHolder.tvRescheduleCall.id,
                ConstraintSet.TOP,
                vcRequestViewHolder.tvJoinNow.id,
                ConstraintSet.TOP,
                0
            )
            constraintSet.connect(
                vcRequestViewHolder.tvRescheduleCall.id,
                ConstraintSet.BOTTOM,
                vcRequestViewHolder.tvJoinNow.id,
                ConstraintSet.BOTTOM,
                0
            )
            constraintSet.applyTo(vcRequestViewHolder.parentLayout)
            vcRequestViewHolder.tvJoinNow.visibility = View.VISIBLE
            vcRequestViewHolder.tvUserAcceptance.visibility = View.GONE
        }

        /**
         * Ticks do nothing; the one-second interval has no visible effect, and only the end of the
         * timer matters.
         */
        override fun onTick(millisUntilFinished: Long) {
        }
    }


    /**
     * Every handler skips the press when Utils.isDoubleClick() returns true. The position is read
     * at click time, so it reflects any inserts or removals made after binding.
     */
    private fun setListeners(vcRequestViewHolder: VcRequestViewHolder, videoCallObj: ContentDetailsPojo) {

        vcRequestViewHolder.tvJoinNow.setOnClickListener {
            if (!Utils.isDoubleClick())
                clickItemPosition.clickOnItem(0, vcRequestViewHolder.adapterPosition, videoCallObj, "join_vc_call")
        }
        vcRequestViewHolder.tvAccept.setOnClickListener {
            if (!Utils.isDoubleClick())
                clickItemPosition.clickOnItem(0, vcRequestViewHolder.adapterPosition, videoCallObj, "accept_vc_reschedule")
        }
        // The badge acts as a reschedule button only for accepted or rescheduled requests; for
        // other statuses it does nothing when pressed.
        vcRequestViewHolder.tvRescheduleCall.setOnClickListener {
            if (!Utils.isDoubleClick()) {
                if (!TextUtils.isEmpty(videoCallObj.status) && (ACCEPTED == videoCallObj.status || RESCHEDULED == videoCallObj.status))
                    clickItemPosition.clickOnItem(0, vcRequestViewHolder.adapterPosition, videoCallObj, "reschedule_request")
            }
        }

        // Help is the only action that passes 1 as the first argument; all other actions pass 0.
        vcRequestViewHolder.ivHelp.setOnClickListener {
            if (!Utils.isDoubleClick())
                clickItemPosition.clickOnItem(1, vcRequestViewHolder.adapterPosition, videoCallObj, "help")
        }
    }

    /**
     * The footer is always the last row while hasExtraRow holds; every other position is a request
     * row.
     */
    override fun getItemViewType(position: Int): Int {

        return if (hasExtraRow() && position == itemCount - 1)
            R.layout.item_progress
        else
            R.layout.item_my_vc_requests
    }


    /**
     * With 20 loaded items, going from null to RUNNING inserts the footer at index 20, going from
     * RUNNING to SUCCESS removes it at index 20, and going from RUNNING to FAILED refreshes index
     * 20.
     */
    fun setNetworkState(newNetworkState: NetworkState) {
        val previousState = this.networkState
        // This must be read before the field is replaced, because hasExtraRow uses the current
        // networkState.
        val hadExtraRow = hasExtraRow()
        this.networkState = newNetworkState
        val hasExtraRow = hasExtraRow()
        // The footer sits just after the paged items, so super.getItemCount() is its index, both
        // when it is inserted and when it is removed.
        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (hasExtraRow && previousState !== newNetworkState) {
            // The check is by identity, so passing the same state object again triggers no rebind.
            notifyItemChanged(itemCount - 1)
        }

    }

    /**
     * Stops a pending Join reveal so it does not fire on a holder that may be reused for another
     * request.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? VcRequestViewHolder)?.countDown?.cancel()
    }

    /**
     * Every row is rebound so its Join, countdown and past-end layout are computed again against
     * the new clock.
     */
    fun setServerTime(serverTimeIst:String){
        this.serverTimeIst=serverTimeIst
        notifyDataSetChanged()
    }
    /**
     * Views are looked up once per holder. countDown belongs to this holder, and at most one timer
     * is kept on it at a time.
     */
    class VcRequestViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvTimeSlot: AppCompatTextView = itemView.findViewById(R.id.tvTimeSlot)
        var tvBookingDate: AppCompatTextView = itemView.findViewById(R.id.tvBookingDate)
        var tvRequestBy: AppCompatTextView = itemView.findViewById(R.id.tvRequestBy)
        var tvRescheduleCall: AppCompatTextView = itemView.findViewById(R.id.tvRescheduleCall)
        var tvJoinNow: AppCompatTextView = itemView.findViewById(R.id.tvJoinNow)
        var tvAccept: AppCompatTextView = itemView.findViewById(R.id.tvAccept)
        var parentLayout: ConstraintLayout = itemView.findViewById(R.id.parentLayout)
        var tvUserAcceptance: AppCompatTextView = itemView.findViewById(R.id.tvUserAcceptance)
        var ivHelp: AppCompatImageView = itemView.findViewById(R.id.ivHelp)
        var tvRescheduleByLabel: AppCompatTextView = itemView.findViewById(R.id.tvRescheduleByLabel)
        var countDown: CountDownTimer? = null
    }

    /**
     * Holder for the footer row, which shows a spinner while loading and an error layout when
     * loading fails.
     */
    class NetworkStateItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var loadMoreProgress: ProgressBar = itemView.findViewById(com.florasaini.R.id.loadmore_progress)
        var loadMoreErrorLayout: LinearLayout = itemView.findViewById(com.florasaini.R.id.loadmore_errorlayout)

        /**
         * RUNNING shows only the spinner and FAILED shows only the error layout; a null state or
         * any other status hides both.
         */
        fun bindView(networkState: NetworkState?) {

            if (networkState != null && networkState.status == Status.RUNNING) {
                loadMoreProgress.visibility = View.VISIBLE
            } else {
                loadMoreProgress.visibility = View.GONE
            }

            // Error
            if (networkState != null && networkState.status == Status.FAILED) {

                loadMoreErrorLayout.visibility = View.VISIBLE
            } else {

                loadMoreErrorLayout.visibility = View.GONE
            }
        }

    }

    fun updateNoInternet(isInternet: Boolean) {

    }

    fun clear() {

    }

    fun add(list: List<ContentDetailsPojo>) {

    }

    fun removeLoadingFooter() {

    }

    fun addLoadingFooter() {

    }
}
