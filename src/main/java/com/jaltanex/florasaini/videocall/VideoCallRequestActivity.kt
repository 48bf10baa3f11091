/*
 * Collects a private video call request: the user picks a day from the next 30, a duration from
 * the artist's rate card, a time slot returned by the server, and optionally a language and a
 * message. Each choice is posted to VideoCallRequestVM's LiveData, and the observers here write it
 * into videoRequestHashmap, ask for slots again and switch the Continue button between its active
 * and grey looks. Continue checks the map and the wallet balance before sending the request. A
 * successful booking opens PrivateCallBookedActivity, and progress and failures are shown through
 * the progress bar, toasts and analytics events.
 */
package com.jaltanex.florasaini.videocall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.activity.PrivateCallBookedActivity
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo
import com.jaltanex.florasaini.interfaces.ClickItemPosition
import com.jaltanex.florasaini.interfaces.OnTimeSelected
import com.jaltanex.florasaini.models.ArtistConfig
import com.jaltanex.florasaini.models.Artist_languages
import com.jaltanex.florasaini.models.NetworkStatus
import com.jaltanex.florasaini.models.Slots
import com.jaltanex.florasaini.utils.Utils
import com.jaltanex.florasaini.widget.progressbar.CustomProgressBar
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class VideoCallRequestActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Used both as the log tag and as the screen label of every analytics event sent from this
     * activity.
     */
    private val screenName = VideoCallRequestActivity::class.java.simpleName

    private lateinit var mContext: Context
    private lateinit var videoCallRequestVM: VideoCallRequestVM
    private lateinit var durationAdapter: DurationsAdapter
    private lateinit var slotsAdapter: SlotsAdapter
    /**
     * Filled once in onCreate from the artist config, and read by position through
     * selectedLangPos, so the popup's order must match this list's order.
     */
    private var languageList: MutableList<Artist_languages>? = arrayListOf()

    /**
     * Holds the slots of the latest successful slot response and is cleared whenever a response
     * has no slots, an error arrives or a booking succeeds.
     */
    private var slotArray = arrayListOf<Slots>()
    /**
     * Request body shared by the slot lookup and the booking call. It can hold the keys artist_id,
     * date, duration, time, language_id and message, and it is replaced by a new map whenever the
     * duration changes, or the date changes after a duration was chosen, so a time picked earlier
     * is dropped.
     */
    private var videoRequestHashmap = hashMapOf<String, Any>()
    /**
     * Created on first use only, so activities whose artist has no languages never build the
     * popup.
     */
    private val lpSelectLanguage: ListPopupWindow by lazy { ListPopupWindow(this) }

    // Views
    private lateinit var customProgressBar: CustomProgressBar
    private lateinit var ivBackArrow: ImageView
    private lateinit var rvAvailableDates: RecyclerView
    private lateinit var rvDuration: RecyclerView
    private lateinit var rvSlots: RecyclerView
    private lateinit var btContinue: AppCompatButton
    private lateinit var layoutSlots: ConstraintLayout
    private lateinit var tvPlaceholderText: TextView
    private lateinit var layoutPrice: ConstraintLayout
    private lateinit var tvPrice: TextView
    private lateinit var tvDuration: TextView
    private lateinit var tvSelectDuration: TextView
    private lateinit var tvMonth: TextView
    private lateinit var tvLabelLanguage: TextView
    private lateinit var tvLanguage: TextView
    private lateinit var tvWriteMessage: TextView
    private lateinit var etWriteMessage: EditText

    companion object {
        @JvmStatic
        fun launch(mContext: Context) {
            val intent = Intent(mContext, VideoCallRequestActivity::class.java)
            mContext.startActivity(intent)
        }
    }

    /**
     * Coin price of the chosen rate card entry. It stays 0 until a duration is picked, and
     * Continue compares it against the wallet balance.
     */
    private var coinsSelectedVideoCall = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_call_request)

        mContext = this

        // Must run before the language setup and the view model, because both use the views found
        // here.
        initViews()

        // check if artist has language/s added
        if (SingletonUserInfo.getInstance().artistConfig.artist_languages != null && SingletonUserInfo.getInstance().artistConfig.artist_languages.isNotEmpty()) {
            this.languageList?.addAll(SingletonUserInfo.getInstance().artistConfig.artist_languages)
            setupLangSelector()
        } else {
            tvLabelLanguage.visibility = View.GONE
            tvLanguage.visibility = View.GONE
        }

        // Runs last because the observers it registers update views and read languageList.
        initViewModel()
    }

    /**
     * Checks date, then duration, then time, and stops at the first key missing from the map, so
     * with showError only one toast appears. Passing false lets the observers test the state
     * quietly to restyle Continue.
     */
    private fun isValidRequest(showError: Boolean): Boolean {
        if (videoRequestHashmap["date"] == null) {
            if (showError)
                Utils.showToastMsg(mContext, "Select date", Toast.LENGTH_SHORT)
            return false
        }
        if (videoRequestHashmap["duration"] == null) {
            if (showError)
                Utils.showToastMsg(mContext, "Select video call duration", Toast.LENGTH_SHORT)
            return false
        }
        if (videoRequestHashmap["time"] == null) {
            if (showError)
                Utils.showToastMsg(mContext, "Select video call time", Toast.LENGTH_SHORT)
            return false
        }

        return true
    }

    private fun initViews() {
        customProgressBar = CustomProgressBar(mContext, null)

        ivBackArrow = findViewById(com.florasaini.R.id.iv_back_arrow)
        rvAvailableDates = findViewById(R.id.rvAvailableDates)
        rvDuration = findViewById(R.id.rv_duration)
        rvSlots = findViewById(R.id.rv_slots)
        btContinue = findViewById(R.id.bt_continue)
        layoutSlots = findViewById(R.id.layout_slots)
        tvPlaceholderText = findViewById(R.id.tv_placeholder_text)
        layoutPrice = findViewById(R.id.layout_price)
        tvPrice = findViewById(R.id.tv_price)
        tvDuration = findViewById(com.florasaini.R.id.tv_duration)
        tvSelectDuration = findViewById(R.id.tv_select_duration)
        tvMonth = findViewById(R.id.tvMonth)
        tvLabelLanguage = findViewById(R.id.tv_label_language)
        tvLanguage = findViewById(R.id.tv_language)
        tvWriteMessage = findViewById(R.id.tv_write_message)
        etWriteMessage = findViewById(com.florasaini.R.id.et_write_message)

        ivBackArrow.setOnClickListener(this)
        btContinue.setOnClickListener(this)
        tvWriteMessage.setOnClickListener(this)
        tvLabelLanguage.setOnClickListener(this)

        // Comes after setOnClickListener, so the button starts out not clickable with the grey
        // look until a full date, duration and time set is in the map.
        btContinue.isClickable = false
        btContinue.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
        btContinue.setTextColor(ContextCompat.getColor(mContext, R.color.tertiary_text))
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            com.florasaini.R.id.iv_back_arrow -> onBackPressed()
            R.id.bt_continue -> {
                if (isValidRequest(true)) {
                    // The balance must cover the chosen price: a balance of 150 against a price of
                    // 200 opens the recharge dialog, while 200 against 200 goes on to the request.
                    if (SingletonUserInfo.getInstance()?.walletBalance!!.toLong() >= coinsSelectedVideoCall) {

                        // update language id to hashmap
                        if (tvLanguage.text.toString().isNotEmpty())
                            // A language is sent only when one is shown in tvLanguage, and its id
                            // is taken from the list position last picked or preselected.
                            videoRequestHashmap["language_id"] = this.languageList!![selectedLangPos]._id

                        // if message entered, update it to hashmap
                        val message = etWriteMessage.text.toString()
                        if (message.trim().isNotEmpty())
                            videoRequestHashmap["message"] = message.trim()

                        // The result comes back through mutableBookingState and callBookedData,
                        // which are observed in initViewModel.
                        videoCallRequestVM.requestVideoCall(videoRequestHashmap)
                    } else {
                        Utils.AlertDialogRechargeCoins(this, "Recharge", "Not Enough Coins", "Please recharge and try again")
                    }
                }
            }
            R.id.tv_label_language -> {
                displayMessageInfo(getString(R.string.str_lang_hint), tvLabelLanguage)
            }
            R.id.tv_write_message -> {
                displayMessageInfo(getString(R.string.str_vc_msg_hint), tvWriteMessage)
            }
        }
    }

    /**
     * Returns 30 dates starting now, each one calendar day after the last, so index 0 is the
     * current moment and index 29 is 29 days later. As a side effect it posts the first one as the
     * selected date, so videoCallRequestVM must be set before this is called.
     */
    fun getNext30Days(): List<Date> {
        val dates: ArrayList<Date> = ArrayList()
        val calendar: Calendar = Calendar.getInstance()
        for (i in 1..30) {
            dates.add(calendar.time)
            calendar.add(Calendar.DATE, 1)
        }
        videoCallRequestVM.mutableDateSelection.postValue(dates[0])
        return dates
    }

    private fun initViewModel() {
        // Must be assigned before getNext30Days, which posts into this view model.
        videoCallRequestVM = ViewModelProviders.of(this).get(VideoCallRequestVM::class.java)

        val dates = getNext30Days()

        val clickOnDate = object : ClickItemPosition {
            override fun clickOnItem(position: Int, redirectFrom: Int, obj: Any?) {
                val date = obj as Date
                videoCallRequestVM.mutableDateSelection.postValue(date)
            }
        }

        val datesAdapter = AvailableDatesAdapter(dates, clickOnDate)

        // The duration list is set up only when the artist has a non-empty rate card, and
        // durationAdapter stays uninitialised otherwise.
        val ratecard = SingletonUserInfo.getInstance().artistConfig.private_video_call?.ratecard
        if (ratecard != null && ratecard.size > 0) {
            // A picked duration shows the slot list at once, and the duration observer below then
            // fetches the slots for it.
            val durationSelectListener = object : OnTimeSelected {
                override fun onSelected(`object`: Any?) {
                    val durationData = `object` as ArtistConfig.PrivateVideoCall.Ratecard
                    videoCallRequestVM.mutableDurationSelection.postValue(durationData)
                    rvSlots.visibility = View.VISIBLE
                    tvSelectDuration.visibility = View.GONE
                }
            }

            durationAdapter = DurationsAdapter(ratecard, durationSelectListener)
            rvDuration.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rvDuration.adapter = durationAdapter
        }

        rvAvailableDates.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvAvailableDates.adapter = datesAdapter

        // Slot lookups only drive the progress bar and analytics here, and the slot data itself is
        // handled by the slotsData observer.
        videoCallRequestVM.mutableSlotsState.observe(this, androidx.lifecycle.Observer {
            when (it.status) {
                NetworkStatus.SUCCESS -> {
                    Utils.sendEventGA(screenName, "API Get Slots", "Success")
                    customProgressBar.cancel()
                }
                NetworkStatus.LOADING -> {
                    customProgressBar.show()
                }
                NetworkStatus.ERROR -> {
                    Utils.sendEventGA(screenName, "API Get Slots", "ERROR - " + if (!TextUtils.isEmpty(it.message)) it.message else "")
                    customProgressBar.cancel()
                }
                NetworkStatus.FAILED -> {
                    Utils.sendEventGA(screenName, "API Get Slots", "FAILED - " + if (!TextUtils.isEmpty(it.message)) it.message else "")
                    customProgressBar.cancel()
                }
            }
        })

        // Unlike slot lookups, booking errors and failures are also shown to the user as a toast.
        videoCallRequestVM.mutableBookingState.observe(this, androidx.lifecycle.Observer {
            when (it.status) {
                NetworkStatus.SUCCESS -> {
                    Utils.sendEventGA(screenName, "API Book Video Call", "Success")
                    customProgressBar.cancel()
                }
                NetworkStatus.LOADING -> {
                    customProgressBar.show()
                }
                NetworkStatus.ERROR -> {
                    Utils.sendEventGA(screenName, "API Book Video Call", "ERROR - " + if (!TextUtils.isEmpty(it.message)) it.message else "")
                    customProgressBar.cancel()
                    Utils.showToastMsg(mContext, it.message, Toast.LENGTH_SHORT)
                }
                NetworkStatus.FAILED -> {
                    Utils.sendEventGA(screenName, "API Book Video Call", "FAILED - " + if (!TextUtils.isEmpty(it.message)) it.message else "")
                    customProgressBar.cancel()
                    Utils.showToastMsg(mContext, it.message, Toast.LENGTH_SHORT)
                }
            }
        })

        videoCallRequestVM.slotsData.observe(this, androidx.lifecycle.Observer {

            // Only a 200 status reaches the error flag. Any other status hides the slots and shows
            // a toast with the server message or a generic text.
            if (it.status_code == 200) {

                if (it.error) {
                    var errorMsg = if (!it.error_messages.isNullOrEmpty()) it.error_messages[0] else getString(R.string.str_something_wrong)
                    rvSlots.visibility = View.INVISIBLE
                    tvSelectDuration.visibility = View.VISIBLE
                    tvSelectDuration.text = errorMsg

                    slotArray.clear()
                } else {
                    // An empty slot list hides the slots of the date or duration picked before.
                    if (it.data?.slots != null && it.data.slots.isNotEmpty()) {
                        rvSlots.visibility = View.VISIBLE
                        tvSelectDuration.visibility = View.GONE

                        layoutSlots.visibility = View.VISIBLE

                        slotArray.clear()

                        // Each slot string from the response is wrapped in its own Slots object,
                        // so three strings give three items in the adapter.
                        for (scheduleStr in it.data.slots) {
                            val slot = Slots().apply {
                                slot = scheduleStr
                            }
                            slotArray.add(slot)
                        }

                        // A new adapter is built for each response, so the listener below always
                        // refers to the adapter of the latest slot list.
                        slotsAdapter = SlotsAdapter(object : OnTimeSelected {
                            override fun onSelected(`object`: Any?) {
                                val slot = `object` as Slots
                                // Picking a slot fills the last key isValidRequest needs, so with
                                // a date and duration already in the map Continue becomes active.
                                videoRequestHashmap["time"] = slot.slot
                                slotsAdapter.notifyDataSetChanged()

                                if (isValidRequest(false)) {
                                    btContinue.isClickable = true
                                    btContinue.setBackgroundResource(R.drawable.bg_tertiarycolor_solid_corner_8dp)
                                    btContinue.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                                } else {
                                    btContinue.isClickable = false
                                    btContinue.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
                                    btContinue.setTextColor(ContextCompat.getColor(mContext, R.color.secondary_text))
                                }
                            }
                        })
                        slotsAdapter.updateSlots(slotArray)
                        rvSlots.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                        rvSlots.adapter = slotsAdapter
                    } else {
                        rvSlots.visibility = View.INVISIBLE
                        tvSelectDuration.visibility = View.VISIBLE
                        slotArray.clear()
                    }
                }
            } else {
                rvSlots.visibility = View.INVISIBLE
                tvSelectDuration.visibility = View.VISIBLE

                val msg = if (it.message.isNotEmpty()) it.message else getString(R.string.str_something_went_wrong)
                Utils.showToastMsg(mContext, msg, Toast.LENGTH_SHORT)
            }
        })

        // On success the duration selection and slot list are cleared before the confirmation
        // screen opens with the booking data.
        videoCallRequestVM.callBookedData.observe(this, androidx.lifecycle.Observer {
            if (it.error) {
                val errorMsg = if (!it.error_messages.isNullOrEmpty()) it.error_messages[0] else getString(R.string.str_something_wrong)
            } else {
                // Success Activity
                durationAdapter.clearSelection()
                slotArray.clear()
                PrivateCallBookedActivity.launch(this, it)
            }
        })

        // selected duration
        videoCallRequestVM.mutableDurationSelection.observe(this, androidx.lifecycle.Observer {
            // The price area replaces the placeholder as soon as any duration is picked, even if
            // no date is set.
            layoutPrice.visibility = View.VISIBLE
            tvPlaceholderText.visibility = View.GONE

            tvPrice.text = it.coins.toString()
            coinsSelectedVideoCall = it.coins
            tvDuration.text = "${it.duration} min duration"

            // Building a new map here drops the time, language and message of the previous choice,
            // so a new slot must be picked before Continue works.
            videoRequestHashmap = hashMapOf()
            videoRequestHashmap["artist_id"] = "5ecbc8786338901abc4ff3b2"

            // A date is normally present because getNext30Days posts the first day, and without
            // one only the toast below is shown.
            if (videoCallRequestVM.mutableDateSelection.value != null) {
                videoRequestHashmap["date"] = SimpleDateFormat("yyyy-MM-dd").format(videoCallRequestVM.mutableDateSelection.value!!)
                videoRequestHashmap["duration"] = it.duration
                // Asks for the slots of this date and duration, and the answer arrives through
                // mutableSlotsState and slotsData.
                videoCallRequestVM.getSlots(videoRequestHashmap)

                durationAdapter.notifyDataSetChanged()

                if (isValidRequest(false)) {
                    btContinue.isClickable = true
                    btContinue.setBackgroundResource(R.drawable.bg_tertiarycolor_solid_corner_8dp)
                    btContinue.setTextColor(ContextCompat.getColor(mContext, R.color.secondary_text))
                } else {
                    btContinue.isClickable = false
                    btContinue.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
                    btContinue.setTextColor(ContextCompat.getColor(mContext, R.color.tertiary_text))
                }

                return@Observer
            }
            // Reached only when no date is selected, since the branch above returns.
            Utils.showToastMsg(mContext, "Please Select Date", Toast.LENGTH_SHORT)

        })

        // selected date
        videoCallRequestVM.mutableDateSelection.observe(this, androidx.lifecycle.Observer {
            if (it != null) {
                // Shows the full month name of the picked day, formatted with the device's default
                // locale.
                tvMonth.text = SimpleDateFormat("MMMM").format(it)
                // The picked date counts before a duration is chosen too, so Continue asks for the duration.
                videoRequestHashmap["date"] = SimpleDateFormat("yyyy-MM-dd").format(it)

                // With no duration chosen yet, only the date key changes and no slots are fetched.
                if (videoCallRequestVM.mutableDurationSelection.value != null) {

                    // The map is rebuilt so a time from the old date cannot be sent with the new
                    // one.
                    videoRequestHashmap = hashMapOf()
                    videoRequestHashmap["artist_id"] = "5ecbc8786338901abc4ff3b2"

                    if (videoCallRequestVM.mutableDateSelection.value == null) {
                        Utils.showToastMsg(mContext, "Please Select Date", Toast.LENGTH_SHORT)
                        return@Observer
                    }

                    videoRequestHashmap["date"] = SimpleDateFormat("yyyy-MM-dd").format(videoCallRequestVM.mutableDateSelection.value!!)

                    if (videoCallRequestVM.mutableDurationSelection.value != null) {
                        videoRequestHashmap["duration"] = videoCallRequestVM.mutableDurationSelection.value!!.duration
                        videoCallRequestVM.getSlots(videoRequestHashmap)
                    }
                }

                // Since the map was just rebuilt without a time, this usually leaves Continue
                // inactive until a slot is chosen again.
                if (isValidRequest(false)) {
                    btContinue.isClickable = true
                    btContinue.setBackgroundResource(R.drawable.bg_tertiarycolor_solid_corner_8dp)
                    btContinue.setTextColor(ContextCompat.getColor(mContext, R.color.secondary_text))
                } else {
                    btContinue.isClickable = false
                    btContinue.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
                    btContinue.setTextColor(ContextCompat.getColor(mContext, R.color.tertiary_text))
                }
            }
        })
    }

    // Language-related work

    private var selectedLangPos: Int = -1

    /**
     * Sets up the language popup over tvLanguage and fills in the default language. It is called
     * only when the artist has at least one language.
     */
    private fun setupLangSelector() {

        // The popup reads names from an array copy of languageList, so row positions match indexes
        // into languageList.
        lpSelectLanguage.setAdapter(CustomArrayAdapter(this, R.layout.item_select_occasion, this.languageList?.toTypedArray()))
        lpSelectLanguage.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Log.d(screenName, "onItemClick")
                tvLanguage.text = languageList?.get(position)?.name
                selectedLangPos = position
                lpSelectLanguage.dismiss()
            }
        })
        lpSelectLanguage.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                Log.d(screenName, "onNothingSelected")
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Log.d(screenName, "onItemSelected")
            }
        })
        lpSelectLanguage.anchorView = tvLanguage

        // preselect the first default language
        for (index in 0 until languageList!!.size) {
            // Only the first language marked as default is preselected. If none is marked,
            // tvLanguage stays empty and no language id is sent.
            if (languageList!![index].is_default) {
                lpSelectLanguage.setSelection(index)
                tvLanguage.text = languageList!![index].name
                selectedLangPos = index
                break
            }
        }

        tvLanguage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!lpSelectLanguage.isShowing) {
                    // With a single language there is nothing to choose, so the popup opens only
                    // for two or more.
                    if (languageList!!.size > 1) {
                        lpSelectLanguage.show()
                    }
                } else {
                    lpSelectLanguage.dismiss()
                }
            }
        })
    }

    /**
     * Rows come from item_pref_lang inflated in getView, and each row shows only the language name
     * at its position.
     */
    class CustomArrayAdapter(context: Context, resource: Int, val languageList: Array<Artist_languages>?) : ArrayAdapter<Artist_languages>(context, resource, languageList!!) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var itemView = convertView

            // A recycled row is reused as it is, and only its text is replaced below.
            if (itemView == null) {
                val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                itemView = inflater.inflate(R.layout.item_pref_lang, null)
            }

            val textView = itemView?.findViewById<View>(R.id.tv_selected_lang) as TextView

            textView.text = languageList?.get(position)!!.name

            return itemView!!
        }
    }

    /**
     * Shows a hint as a long snackbar under the given view. The CLOSE action has no work of its
     * own and only dismisses the snackbar.
     */
    private fun displayMessageInfo(hint: String, anchor: View) {
        val snackbar: Snackbar = Snackbar.make(anchor, hint, Snackbar.LENGTH_LONG).setAction("CLOSE", object : View.OnClickListener {
            override fun onClick(v: View?) {}
        }).setActionTextColor(resources.getColor(android.R.color.holo_red_light))

        snackbar.show()
    }
}
