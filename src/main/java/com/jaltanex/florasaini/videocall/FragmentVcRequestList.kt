/*
 * Shows the user's video call requests in a swipe-to-refresh paged list and turns taps on its
 * items into join, accept-reschedule, reschedule or help actions. onAttach keeps the host, which
 * must be a MyVideoCallRequestsActivity or the cast throws. onCreateView then binds the views,
 * listeners and the activity-scoped VcRequestVm before the first reload, and reloadList depends on
 * that order. From then on, LiveData from the view model drives what is shown: network state, the
 * paged list, today's calls, server time, and the results of joining a call or accepting a
 * reschedule.
 */
package com.jaltanex.florasaini.videocall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.activity.HelpSupportActivity
import com.jaltanex.florasaini.interfaces.ClickOnItemPosition
import com.jaltanex.florasaini.models.ContentDetailsPojo
import com.jaltanex.florasaini.utils.NetworkMessages
import com.jaltanex.florasaini.utils.NetworkState
import com.jaltanex.florasaini.utils.Status
import com.jaltanex.florasaini.utils.Utils
import com.jaltanex.florasaini.widget.progressbar.CustomProgressBar

class FragmentVcRequestList : Fragment(), ClickOnItemPosition {
    private lateinit var mContext: Context
    private lateinit var mainActivity: MyVideoCallRequestsActivity
    private lateinit var swpVcRequestList: SwipeRefreshLayout
    private lateinit var rcvVcRequestList: RecyclerView
    private lateinit var adapterVcRequestItem: AdapterVcRequestItem
    /**
     * Public and set only in initViewModel; reloadList checks isInitialized so a refresh before
     * then does nothing.
     */
    lateinit var vcRequestVm: VcRequestVm
    private lateinit var tvNoRecordsFound: AppCompatTextView
    private lateinit var layoutNoInternet: LinearLayout
    private lateinit var btnErrorRetry: AppCompatButton
    private lateinit var customProgressBar: CustomProgressBar
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        mainActivity = context as MyVideoCallRequestsActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached here; the container only supplies layout params.
        val view = inflater.inflate(R.layout.fragment_vc_request_list, container, false)
        initViews(view)
        setListeners()
        initViewModel()
        // Runs after initViewModel, so the view model exists and the first load always starts when
        // the view is created.
        reloadList()
        return view
    }

    private fun setListeners() {
        swpVcRequestList.setOnRefreshListener {
            reloadList()
        }

        btnErrorRetry.setOnClickListener {
            reloadList()
        }
    }

    /**
     * Invalidating the current data source makes the paged list build a new source from the first
     * page, and the separate fetch of today's calls refreshes the other half of the adapter's
     * data.
     */
    private fun reloadList() {
        if (::vcRequestVm.isInitialized) {
            vcRequestVm.vcRequestDataFactory.vcRequestSource.value?.invalidate()
            vcRequestVm.getTodayVcList()
        }
    }

    /**
     * The progress bar is built once per view and is shown and dismissed only by the join-call
     * observer.
     */
    private fun initViews(view: View) {
        customProgressBar = CustomProgressBar(mContext,"")
        swpVcRequestList = view.findViewById(R.id.swpVcRequestList)
        rcvVcRequestList = view.findViewById(R.id.rcvVcRequestList)
        tvNoRecordsFound = view.findViewById(R.id.tvNoRecordsFound)
        layoutNoInternet = view.findViewById(com.florasaini.R.id.layoutNoInternet)
        btnErrorRetry = view.findViewById(com.florasaini.R.id.btn_error_retry)

        adapterVcRequestItem = AdapterVcRequestItem(mContext, this)
        rcvVcRequestList.layoutManager = LinearLayoutManager(mContext)
        rcvVcRequestList.setHasFixedSize(true)
        rcvVcRequestList.adapter = adapterVcRequestItem
    }

    /**
     * The view model comes from the activity, so every fragment of that activity shares one
     * instance, and it outlives this fragment's view; observers use viewLifecycleOwner so they
     * stop when the view is destroyed.
     */
    private fun initViewModel() {
        vcRequestVm =
            ViewModelProviders.of(requireActivity()).get(VcRequestVm::class.java)
        vcRequestVm.networkStateLiveData.observe(viewLifecycleOwner, Observer<NetworkState> {
            // Only a first-page load shows the swipe spinner; a later page that is still loading
            // leaves the spinner alone and falls through to the branches below.
            if (it.status == Status.RUNNING && it.getNetworkMessages() == NetworkMessages.FIRSTPAGE) {
                swpVcRequestList.visibility = View.VISIBLE
                swpVcRequestList.isRefreshing = true
                adapterVcRequestItem.setNetworkState(it)
                return@Observer
            }
            swpVcRequestList.isRefreshing = false
            // An empty result shows the no-records text, a failed first page replaces the list
            // with the no-internet layout plus a toast, a later failed page only toasts, and any
            // other state shows the list.
            if (it.getNetworkMessages() == NetworkMessages.NORECORD && it.status == Status.SUCCESS) {
                HideNoRecordViews(false)
            } else if (it.status == Status.FAILED && it.getNetworkMessages() == NetworkMessages.FIRSTPAGE) {
                layoutNoInternet.visibility = View.VISIBLE
                swpVcRequestList.visibility = View.GONE
                tvNoRecordsFound.visibility = View.GONE
                Utils.showCustomToast(mContext, it.getDetailMsg())
            } else if (it.status == Status.FAILED) {
                Utils.showCustomToast(mContext, it.getDetailMsg())
            } else {
                HideNoRecordViews(true)
            }
            // Every state except a running first page reaches this line after the views are
            // updated.
            adapterVcRequestItem.setNetworkState(it)
        })
        vcRequestVm.pagedListLiveData.observe(viewLifecycleOwner, Observer<PagedList<ContentDetailsPojo>>{
            adapterVcRequestItem.submitList(it)
        })
        vcRequestVm.serverTime.observe(viewLifecycleOwner, Observer {
            if(!it.isNullOrEmpty()){
                // Empty or null server times are ignored, so the adapter keeps the last value it
                // was given.
                adapterVcRequestItem.setServerTime(it)
            }
        })
        vcRequestVm.todayVcLiveData.observe(viewLifecycleOwner, Observer {
            if (!it.isNullOrEmpty()) {
                tvNoRecordsFound.visibility = View.GONE
                rcvVcRequestList.visibility = View.VISIBLE
                // Clearing first replaces the previous set of today's calls instead of appending a
                // second copy.
                adapterVcRequestItem.clear()
                adapterVcRequestItem.add(it)
            } else if (adapterVcRequestItem.currentList.isNullOrEmpty()) {
                // No call today hides the list only when it holds no other request either.
                rcvVcRequestList.visibility = View.GONE
                tvNoRecordsFound.visibility = View.VISIBLE
            }
        })
        // Running shows the blocking progress bar, failure dismisses it and shows a dialog with
        // the server message or a generic one, and success dismisses it and opens the call screen.
        vcRequestVm.joinNowNetworkState.observe(viewLifecycleOwner, Observer<NetworkState> { networkState ->
            if (networkState.status == Status.RUNNING) {
                customProgressBar.show()
                return@Observer
            } else if (networkState.status == Status.FAILED) {
                customProgressBar.dismiss()
                Utils.showMessageInAlertDialog(
                    "info_message",
                    mContext,
                    "Error",
                    if (networkState.detailMsg.isNullOrEmpty()) getString(R.string.str_something_wrong) else networkState.detailMsg,
                    false,
                    true
                )
                return@Observer
            } else if (networkState.status == Status.SUCCESS) {
                customProgressBar.dismiss()
                // All call credentials must be present before the call screen is opened
                if (vcRequestVm.agoraData?.agora_app_id.isNullOrEmpty() || vcRequestVm.agoraData?.access_token.isNullOrEmpty()
                    || vcRequestVm.agoraData?.channel.isNullOrEmpty() || vcRequestVm.agoraData?.customer_uid.isNullOrEmpty()
                ) {
                    Utils.showToastMsg(mContext, "Invalid credentials", Toast.LENGTH_SHORT)
                    return@Observer
                }
                // The non-null assertions on agoraData rest on the check above; vcObj is not
                // checked here and must already be set by the view model.
                VideoCallActivity.launch(
                    mContext, vcRequestVm.agoraData!!.agora_app_id!!,
                    vcRequestVm.agoraData!!.access_token!!, vcRequestVm.agoraData!!.channel!!, vcRequestVm.agoraData!!.customer_uid!!,
                    vcRequestVm.vcObj!!)
            }
        })

        vcRequestVm.resheduleAcceptNetworkState.observe(viewLifecycleOwner, Observer<NetworkState> { networkState ->
            if (networkState.status == Status.SUCCESS) {
                // A successful accept reloads both the paged list and today's calls through
                // reloadList.
                updateList()
            } else if (networkState.status == Status.FAILED) {
                Utils.showMessageInAlertDialog(
                    "info_message", mContext, "",
                    if (networkState.detailMsg
                            .isNullOrEmpty()
                    ) getString(R.string.str_something_wrong) else networkState.detailMsg,
                    false, true
                )
            }
        })
    }

    /**
     * True shows the list and false shows the no-records text; both cases also clear the
     * no-internet state by hiding that layout and showing the swipe layout again.
     */
    private fun HideNoRecordViews(bshow: Boolean) {
        if (bshow) {
            tvNoRecordsFound.visibility = View.GONE
            rcvVcRequestList.visibility = View.VISIBLE
        } else {
            tvNoRecordsFound.visibility = View.VISIBLE
            rcvVcRequestList.visibility = View.GONE
        }
        layoutNoInternet.visibility = View.GONE
        swpVcRequestList.visibility = View.VISIBLE
    }

    /**
     * Section 0 is a request action chosen by message, and section 1 opens help for the item. Any
     * other section does nothing. Each branch casts obj to ContentDetailsPojo and throws if it is
     * anything else.
     */
    override fun clickOnItem(section: Int, position: Int, obj: Any?, message: String?) {
        when (section) {
            0 -> {
                if (message.equals("join_vc_call")) {
                    // Keys are fetched only when this check returns true, so a tap that has to ask
                    // for permission starts no call.
                    if (mainActivity.checkAndRequestPermissions(1564)){
                        vcRequestVm.getAgoraKeys(obj as ContentDetailsPojo)
                    }
                } else if (message.equals("accept_vc_reschedule")) {
                    vcRequestVm.acceptVcReschedule(obj as ContentDetailsPojo)
                } else {
                    mainActivity.showRescheduleDialog(obj as ContentDetailsPojo)
                }
            }
            1 -> {
                val helpIntent = Intent(mContext, HelpSupportActivity::class.java)
                // The item's _id is passed as ORDER_ID, with a fixed capture type telling the help
                // screen what the request is about.
                helpIntent.putExtra("ORDER_ID", (obj as ContentDetailsPojo)._id)
                helpIntent.putExtra("CAPTURE_TYPE", "Video Call")
                startActivity(helpIntent)
            }
        }
    }

    /**
     * Public entry to reloadList; the reschedule-accept observer calls it too.
     */
    fun updateList() {
        reloadList()
    }

    override fun onDestroyView() {
        // The rows are recycled, which stops their countdowns.
        rcvVcRequestList.adapter = null
        super.onDestroyView()
    }
}
