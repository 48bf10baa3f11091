package com.jaltanex.florasaini.videocall

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo
import com.jaltanex.florasaini.models.ArtistConfig
import com.jaltanex.florasaini.models.BookingResponse
import com.jaltanex.florasaini.models.NetworkStatus
import com.jaltanex.florasaini.models.VideoCallSlotsResponse
import com.jaltanex.florasaini.retrofit.PostApiClient
import com.jaltanex.florasaini.retrofit.RestCallBack
import java.util.Date
import retrofit2.Response

/**
 * The choices of the video call request screen, and its two requests: the free slots of a date and
 * duration, and the booking. Each request posts LOADING before it is sent and its outcome after.
 */
class VideoCallRequestVM : ViewModel() {

    val mutableDateSelection = MutableLiveData<Date>()
    val mutableDurationSelection = MutableLiveData<ArtistConfig.PrivateVideoCall.Ratecard>()

    val mutableSlotsState = MutableLiveData<RequestState>()
    val mutableBookingState = MutableLiveData<RequestState>()

    private val slotsResponse = MutableLiveData<VideoCallSlotsResponse>()
    val slotsData: LiveData<VideoCallSlotsResponse> = slotsResponse

    private val bookingResponse = MutableLiveData<BookingResponse>()
    val callBookedData: LiveData<BookingResponse> = bookingResponse

    fun getSlots(params: HashMap<String, Any>) {
        // The slots API takes the token in the map. A copy keeps it out of the map the screen
        // later sends as the booking.
        val slotsParams = HashMap(params)
        slotsParams["Authorization"] = SingletonUserInfo.getInstance().userToken

        mutableSlotsState.postValue(RequestState(NetworkStatus.LOADING, ""))

        PostApiClient.get().getVideoCallSlots(slotsParams).enqueue(object : RestCallBack<VideoCallSlotsResponse>() {
            override fun onResponseSuccess(response: Response<VideoCallSlotsResponse>?) {
                val slots = response!!.body()!!
                if (slots.error || slots.status_code != 200) {
                    mutableSlotsState.postValue(RequestState(NetworkStatus.ERROR, firstMessage(slots.error_messages, slots.message)))
                } else {
                    mutableSlotsState.postValue(RequestState(NetworkStatus.SUCCESS, ""))
                }
                slotsResponse.postValue(slots)
            }

            override fun onResponseFailure(errorCode: Int, msg: String?) {
                mutableSlotsState.postValue(RequestState(NetworkStatus.FAILED, msg))
                // The screen shows slot failures through slotsData: an answer that is not 200
                // hides the slots and shows its message.
                slotsResponse.postValue(VideoCallSlotsResponse().apply {
                    status_code = errorCode
                    message = msg ?: ""
                })
            }
        })
    }

    fun requestVideoCall(params: HashMap<String, Any>) {
        mutableBookingState.postValue(RequestState(NetworkStatus.LOADING, ""))

        PostApiClient.get().bookVideoCall(SingletonUserInfo.getInstance().userToken, "1.4.2", params).enqueue(object : RestCallBack<BookingResponse>() {
            override fun onResponseSuccess(response: Response<BookingResponse>?) {
                val booking = response!!.body()!!
                if (booking.error) {
                    mutableBookingState.postValue(RequestState(NetworkStatus.ERROR, firstMessage(booking.error_messages, booking.message)))
                } else {
                    // The coins were spent: the wallet holds the balance after the booking.
                    booking.coins_after_txn?.let { SingletonUserInfo.getInstance().setUpWalletBalance(it) }
                    mutableBookingState.postValue(RequestState(NetworkStatus.SUCCESS, booking.message))
                }
                bookingResponse.postValue(booking)
            }

            override fun onResponseFailure(errorCode: Int, msg: String?) {
                mutableBookingState.postValue(RequestState(NetworkStatus.FAILED, msg))
            }
        })
    }

    /** The first server error message, else the answer's message, else "". */
    private fun firstMessage(errorMessages: List<String>?, message: String?): String =
        errorMessages?.firstOrNull() ?: message ?: ""
}
