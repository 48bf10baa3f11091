/*
 * Feeds pages of video-call request items to Android Paging by sending the stored auth token and a
 * page-number map to the request-list endpoint. loadInitial asks for page 1 and loadAfter asks for
 * the key Paging hands back; each returns the next key as the current page plus one. Both calls
 * report progress and outcome through networkState, and publish the server's IST time through
 * currentServerTime whenever a response carries it. The map is shared, so loadAfter overwrites its
 * page entry before each call. Earlier pages are never requested.
 */
package com.jaltanex.florasaini.videocall

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.jaltanex.florasaini.commonclasses.PPSharedPreference
import com.jaltanex.florasaini.models.ContentDetailsPojo
import com.jaltanex.florasaini.models.LoginResponse
import com.jaltanex.florasaini.retrofit.PostApiClient
import com.jaltanex.florasaini.retrofit.RestCallBack
import com.jaltanex.florasaini.utils.NetworkMessages
import com.jaltanex.florasaini.utils.NetworkState
import com.jaltanex.florasaini.utils.Status
import retrofit2.Response

class VcRequestDataSource : PageKeyedDataSource<Long, ContentDetailsPojo>() {
    /**
     * Set to RUNNING before each request, then to SUCCESS or FAILED, tagged FIRSTPAGE, NEXTPAGE or
     * NORECORD, with any server or failure message.
     */
    val networkState: MutableLiveData<NetworkState>
    val currentServerTime: MutableLiveData<String>
    /**
     * Request body holding only the "page" entry, stored as a string.
     */
    var hashMap = HashMap<String, Any>()
    var token: String? = null
    var page: Int = 0


    init {
        // Read once when the instance is built, with an empty string as the fallback. A token
        // stored later is not seen by this instance.
        token = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "")
        page = 1
        networkState = MutableLiveData()
        currentServerTime = MutableLiveData()
        page = 1
        hashMap.clear()
        // loadInitial sends this entry unchanged, so the first request is always for page 1.
        hashMap["page"] = page.toString()
    }

    // load initial data for first page
    override fun loadInitial(params: LoadInitialParams<Long>, callback: LoadInitialCallback<Long, ContentDetailsPojo>) {
        networkState.postValue(NetworkState(Status.RUNNING, NetworkMessages.FIRSTPAGE, ""))
        val call = PostApiClient.get().getVcRequestList(token, hashMap)
        call.enqueue(object : RestCallBack<LoginResponse?>() {
            override fun onResponseSuccess(response: Response<LoginResponse?>) {
                if (response.body() != null) {
                    if (response.body()!!.error) {
                        // Paging is answered as on a failure: no items and no next page.
                        callback.onResult(ArrayList<ContentDetailsPojo>(), null, null)
                        // The first of the server's error messages is shown to the UI.
                        networkState.postValue(NetworkState(Status.FAILED, NetworkMessages.FIRSTPAGE, response.body()!!.errorMessages[0]))
                    } else {
                        // Items are read only when the status is 200 and data is present.
                        // Otherwise the branch below reports a failure.
                        if (response.body()!!.statusCode == 200 && response.body()!!.data != null) {
                            if (response.body()!!.data.serverTime != null) {
                                if (!TextUtils.isEmpty(response.body()!!.data.serverTime.ist)) {
                                    currentServerTime.postValue(response.body()!!.data.serverTime.ist)
                                }
                            }

                            if (response.body()!!.data.list != null && !response.body()!!.data.list.isEmpty()) {
                                // With page 1 the next key is 2. The previous key is null because
                                // loadBefore does nothing.
                                callback.onResult(response.body()!!.data.list, null, (page + 1).toLong())
                                networkState.postValue(NetworkState(Status.SUCCESS, NetworkMessages.FIRSTPAGE, ""))
                            } else {
                                // An empty first page still counts as success, but NORECORD lets
                                // the UI show that there are no records.
                                callback.onResult(ArrayList<ContentDetailsPojo>(), null, (page + 1).toLong())
                                networkState.postValue(NetworkState(Status.SUCCESS, NetworkMessages.NORECORD, ""))
                            }
                        } else {
                            // Even on a non-200 status the next key is 2. The body's message is
                            // shown, or an empty string if it has none.
                            callback.onResult(ArrayList<ContentDetailsPojo>(), null, (page + 1).toLong())
                            networkState.postValue(NetworkState(Status.FAILED, NetworkMessages.FIRSTPAGE, if (!TextUtils.isEmpty(response.body()!!.message)) response.body()!!.message else ""))
                        }
                    }
                }
            }

            override fun onResponseFailure(errorCode: Int, msg: String) {
                // A null next key means Paging will not call loadAfter.
                callback.onResult(ArrayList<ContentDetailsPojo>(), null, null)
                networkState.postValue(NetworkState(Status.FAILED, NetworkMessages.FIRSTPAGE, msg))
            }
        })
    }

    // load next page if scrolled to the end of current list
    override fun loadAfter(params: LoadParams<Long>, callback: LoadCallback<Long, ContentDetailsPojo>) {
        networkState.postValue(NetworkState(Status.RUNNING, NetworkMessages.NEXTPAGE, ""))
        // For example, key 2 replaces the entry with "2" before the request is sent.
        hashMap["page"] = params.key.toString()
        val call = PostApiClient.get().getVcRequestList(token, hashMap)
        call.enqueue(object : RestCallBack<LoginResponse?>() {
            override fun onResponseSuccess(response: Response<LoginResponse?>) {
                if (response.body()!!.error) {
                    callback.onResult(ArrayList<ContentDetailsPojo>(), null)
                    networkState.postValue(NetworkState(Status.FAILED, NetworkMessages.NEXTPAGE, response.body()!!.errorMessages[0]))
                } else {
                    if (response.body()!!.data != null) {
                        if (response.body()!!.data.serverTime != null) {
                            if (!TextUtils.isEmpty(response.body()!!.data.serverTime.ist)) {
                                currentServerTime.postValue(response.body()!!.data.serverTime.ist)
                            }
                        }
                    }
                    // The page advances only for a 200 status with a non-empty list. Any other
                    // result ends paging below.
                    if (response.body()!!.statusCode == 200 && response.body()!!.data != null && response.body()!!.data.list != null && response.body()!!.data.list.size != 0) {
                        // Key 2 yields next key 3.
                        callback.onResult(response.body()!!.data.list, params.key + 1)

                        networkState.postValue(NetworkState(Status.SUCCESS, NetworkMessages.NEXTPAGE, ""))
                    } else {
                        Log.e("API CALL", response.body()!!.message ?: "")

                        // A null next key stops further loads. The state is SUCCESS, so reaching
                        // the end of the list is not shown as an error.
                        callback.onResult(ArrayList<ContentDetailsPojo>(), null)
                        networkState.postValue(NetworkState(Status.SUCCESS, NetworkMessages.NEXTPAGE, ""))
                    }
                }
            }

            override fun onResponseFailure(errorCode: Int, msg: String) {
                callback.onResult(ArrayList<ContentDetailsPojo>(), null)
                // A transport failure also ends paging, because the next key is null.
                networkState.postValue(NetworkState(Status.FAILED, NetworkMessages.NEXTPAGE, msg))
            }
        })
    }

    // no previous pages are loaded
    override fun loadBefore(params: LoadParams<Long>, callback: LoadCallback<Long, ContentDetailsPojo>) {}
}
