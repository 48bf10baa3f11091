/*
 * Asks the backend whether the signed-in fan is blocked from an event. The answer goes through
 * RestCallBack on the main thread, and the fan's status is reduced to SUCCESS or FAILED for an
 * OnActionCompleted listener.
 */
package com.jaltanex.florasaini.utils;

import android.content.Context;

import com.jaltanex.florasaini.interfaces.OnActionCompleted;
import com.jaltanex.florasaini.models.MsgType;
import com.jaltanex.florasaini.models.StatusResponse;
import com.jaltanex.florasaini.retrofit.ApiClient;
import com.jaltanex.florasaini.retrofit.RestCallBack;

import retrofit2.Response;

/** Asks the backend about the signed-in fan. */
public class CustomerUtil {

    /** SUCCESS with the backend's message when the fan is blocked for the event, FAILED otherwise. */
    public static void getUserBlockStatus(Context context, String token, String userId, String eventId,
                                          OnActionCompleted listener) {
        // The token goes in the Authorization header and "1.4.2" is sent as the v query; enqueue
        // returns at once and the callbacks below run later.
        ApiClient.get().getBlockStatus(token, userId, eventId, "1.4.2").enqueue(new RestCallBack<StatusResponse>() {
            @Override
            public void onResponseSuccess(Response<StatusResponse> response) {
                StatusResponse body = response.body();
                // Only a present body with error false, a present data and data.blocked true
                // counts as blocked. A missing body or data, or an error flag, all read as not
                // blocked.
                boolean blocked = body != null && !body.error && body.data != null && body.data.blocked;
                // A missing body or message becomes "", so the listener never receives null here.
                listener.actionCompleted(blocked ? MsgType.SUCCESS : MsgType.FAILED,
                        body != null && body.message != null ? body.message : "");
            }

            @Override
            public void onResponseFailure(int errorStatus, String errorMessage) {
                // A non-2xx answer or a transport failure is reported as FAILED with
                // RestCallBack's message, so FAILED alone can't tell "not blocked" from "request
                // failed".
                listener.actionCompleted(MsgType.FAILED, errorMessage);
            }
        });
    }
}
