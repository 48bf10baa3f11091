/*
 * Backs a video-call request screen: it exposes a paged list of call items loaded through
 * VcRequestDataFactory, plus network-state and server-time LiveData that follow whichever data
 * source the factory currently publishes. Other methods each send one request and report through
 * their own MutableLiveData: a first page of upcoming calls, a reschedule, an accepted reschedule,
 * and a two-step join. Joining starts in getAgoraKeys, which fetches keys and, only on success,
 * hands them to customerJoinCall; the call and key objects are stored only when that second
 * request also succeeds. Results are sent with postValue, so the callbacks may run on any thread.
 */
package com.jaltanex.florasaini.videocall

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.jaltanex.florasaini.commonclasses.PPSharedPreference
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo
import com.jaltanex.florasaini.models.ContentDetailsPojo
import com.jaltanex.florasaini.models.LoginModel
import com.jaltanex.florasaini.models.LoginResponse
import com.jaltanex.florasaini.models.agoramodel.AgoraData
import com.jaltanex.florasaini.models.agoramodel.AgoraMain
import com.jaltanex.florasaini.retrofit.PostApiClient
import com.jaltanex.florasaini.retrofit.RestCallBack
import com.jaltanex.florasaini.utils.NetworkMessages
import com.jaltanex.florasaini.utils.NetworkState
import com.jaltanex.florasaini.utils.Status
import com.jaltanex.florasaini.utils.Utils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import retrofit2.Response

class VcRequestVm : ViewModel() {

    /**
     * Serves two roles: it is the DataSource.Factory given to LivePagedListBuilder, and its
     * LiveData of data sources drives the switchMap calls below. It is lateinit but assigned first
     * in init, before anything reads it.
     */
    lateinit var vcRequestDataFactory: VcRequestDataFactory
    /**
     * Five worker threads run page fetches for the paged list; onCleared shuts them down.
     */
    private val executor: ExecutorService
    /**
     * Whenever the factory's LiveData emits a new data source, switchMap stops following the old
     * one, so only the newest source's state reaches observers.
     */
    var networkStateLiveData: LiveData<NetworkState>
    var serverTime: LiveData<String>
    var pagedListLiveData: LiveData<PagedList<ContentDetailsPojo>>
    /**
     * Read once, when the ViewModel is built, with an empty string when no token is saved; a token
     * saved later is not seen by this instance. The list, reschedule and join-notify requests use
     * it, while getAgoraKeys takes its token from SingletonUserInfo instead.
     */
    var token: String? = PPSharedPreference.getInstance().sharedPreferences.getString("auth_token", "")

    /**
     * Kept apart from resheduleNetworkState so the screen can tell an accepted reschedule from a
     * newly proposed one.
     */
    var resheduleAcceptNetworkState = MutableLiveData<NetworkState>()
    var todayVcLiveData = MutableLiveData<List<ContentDetailsPojo>>()

    //agora
    var agoraData: AgoraData? = null
    /**
     * agoraData and vcObj are set together, and only in the success branch of customerJoinCall,
     * before SUCCESS is posted; until then they are null, and a later failed join leaves the
     * earlier values in place.
     */
    var vcObj: ContentDetailsPojo? = null


    /**
     * Shared by both join steps: getAgoraKeys posts RUNNING, and either step can post FAILED, but
     * only customerJoinCall posts SUCCESS.
     */
    var joinNowNetworkState = MutableLiveData<NetworkState>()
    var resheduleNetworkState = MutableLiveData<NetworkState>()

    init {
        vcRequestDataFactory = VcRequestDataFactory()
        executor = Executors.newFixedThreadPool(5)
        networkStateLiveData = Transformations.switchMap(vcRequestDataFactory.getMutableLiveData()
        ) { dataSource -> dataSource.networkState }
        serverTime = Transformations.switchMap(vcRequestDataFactory.getMutableLiveData()
        ) { dataSource -> dataSource.currentServerTime }
        // Placeholders are on, the first load asks for 10 items, later pages hold 20, and the next
        // page is requested once the user is within 4 items of the end of loaded data.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setInitialLoadSizeHint(10)
            .setPageSize(20)
            .setPrefetchDistance(4)
            .build()
        // Page loads run on the executor above rather than on the paging library's default fetch
        // executor.
        pagedListLiveData = LivePagedListBuilder(vcRequestDataFactory, config)
            .setFetchExecutor(executor)
            .build()
    }

    /**
     * Requests page 1 of calls with status upcoming and posts the list to todayVcLiveData. An API
     * error, a missing or empty list, and a transport failure all post an empty ArrayList, so an
     * empty value does not tell these cases apart.
     */
    fun getTodayVcList() {
        val params = HashMap<String, Any>()
        params.clear()
        params["page"] = 1
        params["status"] = "upcoming"
        PostApiClient.get().getVcRequestList(token, params).enqueue(object : RestCallBack<LoginResponse?>() {
            override fun onResponseSuccess(response: Response<LoginResponse?>?) {
                val todayVcResponse = response!!.body()!!

                var errorMessage = ""
                if (todayVcResponse.error) {

                    // Takes the first server message only when the list exists, has an entry, and
                    // that entry is not empty.
                    if (todayVcResponse.errorMessages!=null && todayVcResponse.errorMessages!!.isNotEmpty() && !TextUtils.isEmpty(
                            todayVcResponse.errorMessages!![0])) {
                        errorMessage = todayVcResponse.errorMessages!![0]
                    }

                    todayVcLiveData.postValue(ArrayList())
                } else {

                    // For example, data present with a list of 3 items posts those 3; data with a
                    // list of size 0 falls to the else branch and posts a new empty list.
                    if (todayVcResponse.data != null && todayVcResponse.data.list != null && todayVcResponse.data.list.size > 0) {
                        todayVcLiveData.postValue(todayVcResponse.data.list)
                    } else {
                        todayVcLiveData.postValue(ArrayList())
                    }
                }

            }

            override fun onResponseFailure(errorCode: Int, msg: String?) {
                //Handle onResponseFailure condition
                todayVcLiveData.postValue(ArrayList())
            }
        })
    }

    /**
     * Proposes a new slot for the given call. The string templates turn a null duration, time or
     * date into the text "null" instead of leaving the key out.
     */
    fun rescheduleVc(privateCall: ContentDetailsPojo, vcDuration: String?, vcTime: String?, vcDate: String?) {

        val params = java.util.HashMap<String, Any>()

        params["_id"] = privateCall._id
        params["updated_by"] = "customer"
        params["status"] = "rescheduled"
        params["duration"] = "${vcDuration}"
        params["date"] = "${vcDate}"
        params["time"] = "${vcTime}"
        params["product"] = "apm"

        // RUNNING is posted before the request is queued, so an observer can show progress until a
        // result arrives.
        resheduleNetworkState.postValue(NetworkState(Status.RUNNING, NetworkMessages.FIRSTPAGE, ""))

        PostApiClient.get().rescheduleVc(token, "1.4.2", params).enqueue(object : RestCallBack<LoginModel?>() {
            override fun onResponseSuccess(response: Response<LoginModel?>) {
                val loginModel = response.body()!!
                // The error flag is checked before the status code. error true gives FAILED with
                // the first server message, or an empty one. error false with status_code 200
                // gives SUCCESS. error false with any other code, such as 201, gives FAILED with
                // an empty message.
                if (loginModel.error) {
                    var errorMessage: String? = ""
                    if (loginModel.error_messages!=null && loginModel.error_messages!!.isNotEmpty()) {
                        errorMessage = loginModel.error_messages!![0]
                    }
                    resheduleNetworkState.postValue(NetworkState(Status.FAILED, NetworkMessages.FIRSTPAGE, errorMessage))
                } else {

                    if (loginModel.status_code == 200) {
                        resheduleNetworkState.postValue(NetworkState(Status.SUCCESS, NetworkMessages.FIRSTPAGE, ""))
                    } else {

                        resheduleNetworkState.postValue(
                            NetworkState(
                                Status.FAILED,
                                NetworkMessages.FIRSTPAGE,
                                ""
                            )
                        )
                    }
                }
            }

            // A transport or HTTP failure passes the callback's message straight into the FAILED
            // state.
            override fun onResponseFailure(errorCode: Int, msg: String) {
                //Handle onResponseFailure condition
                resheduleNetworkState.postValue(NetworkState(Status.FAILED, NetworkMessages.FIRSTPAGE, msg))
            }
        })
    }

    /**
     * Uses the same rescheduleVc endpoint, but with status accepted and no duration, date or time,
     * and reports on resheduleAcceptNetworkState with the same error-then-status-code rules.
     */
    fun acceptVcReschedule(privateCall: ContentDetailsPojo) {

        val params = java.util.HashMap<String, Any>()

        params["_id"] = privateCall._id
        params["updated_by"] = "customer"
        params["status"] = "accepted"
        params["product"] = "apm"

        resheduleAcceptNetworkState.postValue(
            NetworkState(
                Status.RUNNING,
                NetworkMessages.FIRSTPAGE,
                ""
            )
        )

        PostApiClient.get().rescheduleVc(token, "1.4.2", params).enqueue(object : RestCallBack<LoginModel?>() {
            override fun onResponseSuccess(response: Response<LoginModel?>) {
                val loginModel = response.body()!!
                if (loginModel.error) {
                    var errorMessage: String? = ""
                        if (loginModel.error_messages!=null && loginModel.error_messages!!.isNotEmpty()) {
                            errorMessage = loginModel.error_messages!![0]
                        }
                    resheduleAcceptNetworkState.postValue(NetworkState(Status.FAILED, NetworkMessages.FIRSTPAGE, errorMessage))
                } else {

                    if (loginModel.status_code == 200) {
                        resheduleAcceptNetworkState.postValue(NetworkState(Status.SUCCESS, NetworkMessages.FIRSTPAGE, ""))
                    } else {

                        resheduleAcceptNetworkState.postValue(
                            NetworkState(
                                Status.FAILED,
                                NetworkMessages.FIRSTPAGE,
                                ""
                            )
                        )
                    }
                }
            }

            override fun onResponseFailure(errorCode: Int, msg: String) {
                //Handle onResponseFailure condition
                resheduleAcceptNetworkState.postValue(NetworkState(Status.FAILED, NetworkMessages.FIRSTPAGE, msg))
            }
        })
    }

    /**
     * First join step. It sends the call id, customer id and artist id to get the keys. Because of
     * the safe call, if PostApiClient.get() returns null nothing is queued and joinNowNetworkState
     * stays RUNNING.
     */
    fun getAgoraKeys(privateCall: ContentDetailsPojo) {
        joinNowNetworkState.postValue(NetworkState(Status.RUNNING, NetworkMessages.FIRSTPAGE, ""))

        val call = PostApiClient.get()?.getRTMAuthToken(SingletonUserInfo.getInstance().userToken, privateCall._id, privateCall.customer_id, privateCall.artist_id, "android", "1.4.2")
        call?.enqueue(object : RestCallBack<AgoraMain?>() {
            override fun onResponseSuccess(response: Response<AgoraMain?>?) {

                val responseResult = response!!.body()!!
                val errorMessage: String?
                if (!responseResult.error) {
                    // Success here posts nothing by itself; the keys go on to customerJoinCall,
                    // which decides the final state.
                    if (response.body() != null && response.body()!!.data != null) {
                        Utils.sendEventGA("Vc Adapter", "Agora Dynamic Keys API : ", "Success")
                        customerJoinCall(response.body()!!.data, privateCall)
                    } else {

                        // When error is false but data is absent, the reason comes from the
                        // response's message field, not from error_messages as in the error
                        // branch.
                        errorMessage =
                            if (!TextUtils.isEmpty(responseResult.message)) {
                                responseResult.message
                            } else ""

                        Utils.sendEventGA("Vc Adapter", "Agora Dynamic Keys API : ", "Failure : jsonObject null , Message : $errorMessage")

                        joinNowNetworkState.postValue(
                            NetworkState(
                                Status.FAILED,
                                NetworkMessages.FIRSTPAGE,
                                errorMessage
                            )
                        )
                    }
                } else {
                    errorMessage = if (responseResult.error_messages!=null && responseResult.error_messages!!.isNotEmpty()) {
                        responseResult.error_messages!![0]
                    } else ""

                    Utils.sendEventGA("Vc Adapter", "Agora Dynamic Keys API : ", "Error = true, Message : $errorMessage")

                    joinNowNetworkState.postValue(
                        NetworkState(
                            Status.FAILED,
                            NetworkMessages.FIRSTPAGE,
                            errorMessage
                        )
                    )
                }
            }

            // Logs an analytics event before posting FAILED, so a failure is recorded even if
            // nothing observes the state.
            override fun onResponseFailure(errorCode: Int, msg: String?) {
                Utils.sendEventGA(
                    "Vc Adapter",
                    "Agora Dynamic Keys API : ",
                    "Failure : onResponseFailure , Message : $msg"
                )
                joinNowNetworkState.postValue(
                    NetworkState(
                        Status.FAILED,
                        NetworkMessages.FIRSTPAGE,
                        msg
                    )
                )
            }
        })

    }

    /**
     * Second join step: it tells the server that the customer joined this call, and keeps the keys
     * from step one only if the server accepts.
     */
    private fun customerJoinCall(agoraDataObj: AgoraData, vcObj: ContentDetailsPojo) {
        val params = HashMap<String, Any>()

        params["video_id"] = vcObj._id
        params["join_by"] = "customer"
        params["v"] = "1.4.2"
        params["platform"] = "android"
        params["product"] = "apm"

        PostApiClient.get()!!.customerJoinedVc(token, "1.4.2", params).enqueue(object : RestCallBack<LoginModel?>() {
            override fun onResponseSuccess(response: Response<LoginModel?>?) {
                var errorMessage: String?
                val responseResult = response!!.body()!!
                if (!responseResult.error) {
                    Utils.sendEventGA("Vc Adapter", "Customer Join Vc API : ", "Success")
                    // Both fields are assigned before postValue, so an observer that reacts to
                    // SUCCESS finds them already set.
                    this@VcRequestVm.vcObj  = vcObj
                    this@VcRequestVm.agoraData  = agoraDataObj
                    joinNowNetworkState.postValue(NetworkState(Status.SUCCESS, NetworkMessages.FIRSTPAGE, ""))
                } else {
                    errorMessage = ""
                    if (responseResult.error_messages!=null && responseResult.error_messages!!.isNotEmpty()) {
                        errorMessage = responseResult.error_messages!![0]
                    }

                    Utils.sendEventGA("Vc Adapter", "Agora Dynamic Keys API : ", "Error = true, Message : $errorMessage")

                    joinNowNetworkState.postValue(
                        NetworkState(
                            Status.FAILED,
                            NetworkMessages.FIRSTPAGE,
                            errorMessage
                        )
                    )
                }
            }

            // A transport failure posts FAILED with the callback's message and leaves vcObj and
            // agoraData unchanged.
            override fun onResponseFailure(errorCode: Int, msg: String?) {
                //Handle onResponseFailure condition
                joinNowNetworkState.postValue(NetworkState(Status.FAILED, NetworkMessages.FIRSTPAGE, msg))
                Utils.sendEventGA("Vc Adapter", "Customer Join Vc API : ", "Failed : $msg")
            }
        })
    }

    override fun onCleared() {
        // The page-loading threads end with the screen that owns this ViewModel.
        executor.shutdown()
        super.onCleared()
    }
}
