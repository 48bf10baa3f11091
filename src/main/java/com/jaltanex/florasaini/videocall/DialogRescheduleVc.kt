/*
 * A full-screen dialog lets the user pick a new date and time slot for a video call, then passes
 * the choice to a view model shared with the activity. On creation it reads the call back from its
 * arguments and builds a horizontal list of the next 30 days. It then asks the server for the
 * first day's slots. getSlotsMap holds both the request parameters and the form state: tapping a
 * date writes "date", tapping a slot writes "time", and each fetch adds auth, artist and duration
 * entries and drops any old "time". Confirm acts only when both "date" and "time" are present.
 */
package com.jaltanex.florasaini.videocall

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.commonclasses.PPSharedPreference
import com.jaltanex.florasaini.interfaces.ClickItemPosition
import com.jaltanex.florasaini.interfaces.OnTimeSelected
import com.jaltanex.florasaini.models.ContentDetailsPojo
import com.jaltanex.florasaini.models.Slots
import com.jaltanex.florasaini.models.VideoCallSlotsResponse
import com.jaltanex.florasaini.retrofit.PostApiClient
import com.jaltanex.florasaini.retrofit.RestCallBack
import com.jaltanex.florasaini.utils.Utils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import retrofit2.Response

/**
 * bucketInnerContent is replaced from the arguments in onCreateView, so the constructor value
 * reaches the dialog only through the bundle written in init.
 */
class DialogRescheduleVc(var bucketInnerContent: ContentDetailsPojo) : DialogFragment() {
    // The system recreates the dialog (after a rotation, say) through this constructor; the
    // request comes back from the arguments.
    constructor() : this(ContentDetailsPojo())

    init {
        // Runs for both constructors. onCreateView reads this key back with !!, so a null entry
        // there throws.
        arguments = Bundle().apply { putParcelable("bucketInnerContent", bucketInnerContent) }
    }

    private lateinit var rvAvailableDates: RecyclerView
    private lateinit var slotsAdapter: SlotsAdapter
    private lateinit var ivCloseButton: AppCompatImageView
    private lateinit var tvMonth: AppCompatTextView
    private lateinit var tvTitle: AppCompatTextView
    private lateinit var tvConfirm: AppCompatTextView
    private lateinit var tvNotTimeSlotAvail: AppCompatTextView
    private lateinit var pbAvailableSlots: ProgressBar
    private lateinit var rv_slots: RecyclerView
    /**
     * Set in onAttach, which runs before onCreateView, so the colour and toast calls below always
     * find it initialised.
     */
    private lateinit var mContext: Context
    /**
     * Rebuilt from scratch on every slots response or failure.
     */
    private var slotArray: ArrayList<Slots> = ArrayList()
    /**
     * Filled by getNext30Days: index 0 is the current moment, and each later entry is one calendar
     * day further on.
     */
    val datesInRange: MutableList<Date> = ArrayList()
    /**
     * Sent whole as the slots request parameters and also read as the form state, so a key left
     * over from one step changes the next request and the Confirm check.
     */
    val getSlotsMap = HashMap<String, Any>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_reschedule_vc, container)
        bucketInnerContent = requireArguments().getParcelable("bucketInnerContent")!!
        // Clearing drops a date or time left from an earlier view, so a recreated view starts with
        // nothing picked until setData sets the first date again.
        getSlotsMap.clear()
        // initViews must come first because setListeners and setData use the views it assigns.
        initViews(view)
        setListeners()
        setData()
        return view
    }

    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }

    private fun setData() {
        getNext30Days()
        if (bucketInnerContent.customer != null && !bucketInnerContent.customer.name.isNullOrEmpty()) {
            tvTitle
                    .setText(
                            TextUtils.concat(
                                    "Reschedule your video call with ",
                                    Utils.getSpanString(context?.resources?.getString(R.string.app_name), 1.0f, true, ContextCompat.getColor(mContext, R.color.black))
                            )
                    )
            tvTitle.visibility
        } else {
            tvTitle.visibility
        }

        // Confirm starts grey and not clickable until a slot is picked.
        tvConfirm.setClickable(false)
        tvConfirm.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
        tvConfirm.setTextColor(ContextCompat.getColor(mContext, R.color.white))

        // A date tap shows its month, stores the day as a zero-padded year-month-day string and
        // fetches that day's slots. Confirm is greyed at once because the old "time" is only
        // removed when the response arrives.
        val dateAdapter = AvailableDatesAdapter(datesInRange, object : ClickItemPosition {
            override fun clickOnItem(position: Int, index: Int, any: Any) {
                val date = any as Date
                // The month name follows the device's default locale.
                val monthName = SimpleDateFormat("MMMM").format(date)

                tvMonth.setText(monthName)
                getSlotsMap["date"] = SimpleDateFormat("yyyy-MM-dd").format(date)
                getSlots()
                tvConfirm.setClickable(false)
                tvConfirm.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
                tvConfirm.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            }
        })
        rvAvailableDates.adapter = dateAdapter

        // A slot tap stores the slot's string as "time" and redraws the slot list.
        slotsAdapter = SlotsAdapter(object : OnTimeSelected {
            override fun onSelected(value: Any?) {
                val slots = value as Slots
                getSlotsMap["time"] = slots.slot
                slotsAdapter.notifyDataSetChanged()
                // setData always stores a date before any slot can be shown, so picking a slot
                // normally enables Confirm.
                if (isFormValid()) {
                    tvConfirm.setClickable(true)
                    tvConfirm.setBackgroundResource(R.drawable.bg_tertiarycolor_solid_corner_8dp)
                    tvConfirm.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                } else {
                    tvConfirm.setClickable(false)
                    tvConfirm.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
                    tvConfirm.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                }
            }

        })
        // After this line getSlots can safely call slotsAdapter.updateSlots.
        rv_slots.adapter = slotsAdapter

        // The first day is fetched at once, so the slot list is filled on opening without a tap.
        // This needs getNext30Days to have run, or index 0 would not exist.
        getSlotsMap["date"] = SimpleDateFormat("yyyy-MM-dd").format(datesInRange[0])
        getSlots()
    }

    /**
     * Shows the spinner, completes the request map and fetches slots. Both callbacks hide the
     * spinner, empty slotArray and remove "time".
     */
    private fun getSlots() {
        pbAvailableSlots.visibility = View.VISIBLE
        // Falls back to an empty string when no token is stored.
        getSlotsMap["Authorization"] = PPSharedPreference.getInstance().sharedPreferences.getString("auth_token", "").toString()
        getSlotsMap["artist_id"] = "5ecbc8786338901abc4ff3b2"
        // Duration comes from the call being rescheduled. The Confirm handler later reads it back
        // from this map.
        getSlotsMap["duration"] = bucketInnerContent.duration
        // When PostApiClient.get() returns null, no request is sent.
        PostApiClient.get()?.getVideoCallSlots(getSlotsMap)
                ?.enqueue(object : RestCallBack<VideoCallSlotsResponse>() {
                    override fun onResponseSuccess(response: Response<VideoCallSlotsResponse>?) {
                        pbAvailableSlots.visibility = View.GONE
                        slotArray.clear()
                        // Dropping the old slot means a time chosen for another day can never be
                        // confirmed with the new date.
                        if (getSlotsMap.containsKey("time")) getSlotsMap.remove("time")
                        // On a server error the notice shows the first error message, or blank
                        // text if there is none.
                        if (response?.body()!!.error) {
                            var errorMessage = ""
                            response.body()!!.error_messages?.let {
                                if (it.isNotEmpty()) {
                                    errorMessage = response.body()!!.error_messages[0]
                                }
                            }
                            rv_slots.visibility = View.GONE
                            tvNotTimeSlotAvail.visibility = View.VISIBLE
                            tvNotTimeSlotAvail.text = errorMessage
                        } else if (response?.body()!!.data != null && response.body()!!.data.slots != null && !response.body()!!.data.slots.isNullOrEmpty()) {
                            rv_slots.visibility = View.VISIBLE
                            tvNotTimeSlotAvail.visibility = View.GONE
                            for (i in 0 until response.body()!!.data.slots.size) {
                                val slot = Slots()
                                slot.slot = response.body()!!.data.slots[i]
                                slotArray.add(slot)
                                slotsAdapter.updateSlots(slotArray)
                            }
                        } else {
                            // An empty or missing slot list shows the notice with whatever text it
                            // last held.
                            rv_slots.visibility = View.GONE
                            tvNotTimeSlotAvail.visibility = View.VISIBLE
                        }
                    }

                    // A failed call shows the message both in the notice and as a toast.
                    override fun onResponseFailure(errorCode: Int, msg: String?) {
                        slotArray.clear()
                        if (getSlotsMap.containsKey("time")) getSlotsMap.remove("time")
                        rv_slots.visibility = View.GONE
                        tvNotTimeSlotAvail.visibility = View.VISIBLE
                        tvNotTimeSlotAvail.text = msg
                        pbAvailableSlots.visibility = View.GONE
                        Utils.showCustomToast(mContext, msg)
                    }
                })
    }

    /**
     * Because the loop runs 1..30, the list holds exactly 30 dates, from now up to 29 days ahead.
     * Each calendar.time call returns a new Date, so the entries do not share state.
     */
    fun getNext30Days() {
        // clear the array first.
        datesInRange.clear()

        // create calendar object.
        val calendar: Calendar = Calendar.getInstance()

        // iterate to next 30 days.
        for (i in 1..30) {
            // get the current date.
            val currentTime: Date = calendar.time

            // add current date to the array.
            datesInRange.add(currentTime)

            // add the day to the date.
            calendar.add(Calendar.DATE, 1)
        }

        // The header starts with the month of the current day and changes only when a date is
        // tapped.
        val monthName = SimpleDateFormat("MMMM").format(datesInRange[0])
        tvMonth.setText(monthName)

    }

    private fun setListeners() {
        ivCloseButton.setOnClickListener {
            dismiss()
        }
        tvConfirm.setOnClickListener {
            // Ignores rapid repeat taps so the reschedule call is not sent twice.
            if (Utils.isDoubleClick()) return@setOnClickListener
            if (!getSlotsMap.containsKey("date")) {
                Utils.showCustomToast(mContext, "Select date")
            } else if (!getSlotsMap.containsKey("time")) {
                Utils.showCustomToast(mContext, "Select time slot")
            } else {
                // The view model belongs to the hosting activity rather than to this dialog.
                val vcRequestVm = ViewModelProviders.of(this.requireActivity()).get(VcRequestVm::class.java)
                // All three values are passed as strings built with toString from the map entries.
                vcRequestVm.rescheduleVc(bucketInnerContent, getSlotsMap["duration"].toString(), getSlotsMap["time"].toString(), getSlotsMap["date"].toString())
            }
        }
    }

    private fun isFormValid(): Boolean {
        // True only when both a date and a time slot are stored.
        if (getSlotsMap.containsKey("date") && getSlotsMap.containsKey("time")) return true
        return false
    }

    private fun initViews(view: View) {
        ivCloseButton = view.findViewById(R.id.ivCloseButton)
        pbAvailableSlots = view.findViewById(R.id.pbAvailableSlots)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvMonth = view.findViewById(R.id.tvMonth)
        tvNotTimeSlotAvail = view.findViewById(R.id.tvNotTimeSlotAvail)
        tvConfirm = view.findViewById(R.id.tvConfirm)
        rvAvailableDates = view.findViewById(R.id.rvAvailableDates)
        rvAvailableDates.setHasFixedSize(true)
        // Both lists scroll horizontally. setHasFixedSize tells each RecyclerView that changes to
        // its content do not change its own size.
        rvAvailableDates.layoutManager = LinearLayoutManager(
                mContext,
                LinearLayoutManager.HORIZONTAL, false
        )
        rv_slots = view.findViewById(R.id.rv_slots)
        rv_slots.setHasFixedSize(true)
        rv_slots.layoutManager = LinearLayoutManager(
                mContext,
                LinearLayoutManager.HORIZONTAL, false
        )
    }
}
