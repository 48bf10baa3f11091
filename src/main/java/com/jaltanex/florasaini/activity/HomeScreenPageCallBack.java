/*
 * Handles the upcoming-event reply for HomeScreen and then decides how to check the live status,
 * writing straight into the screen's shared fields. Both outcomes cancel the progress bar and
 * clear isLiveResponse, and a reply without an error flag may set eventDetails. When the celebrity
 * is live, a user block check runs first, and a successful block message ends the flow with a
 * dialog; otherwise a LiveStatusAsyncWithProgress task is started. A failed call shows the
 * no-event dialog instead.
 */
package com.jaltanex.florasaini.activity;

import android.widget.Toast;

import com.jaltanex.florasaini.asynctask.LiveStatusAsyncWithProgress;
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo;
import com.jaltanex.florasaini.models.HomePageResponse;
import com.jaltanex.florasaini.models.MsgType;
import com.jaltanex.florasaini.retrofit.RestCallBack;
import com.jaltanex.florasaini.utils.CustomerUtil;
import com.jaltanex.florasaini.utils.NoLivePreviewScreenDialog;
import com.jaltanex.florasaini.utils.Utils;

import retrofit2.Response;

class HomeScreenPageCallBack extends RestCallBack<HomePageResponse> {

    final HomeScreen homeScreen;

    HomeScreenPageCallBack(HomeScreen homeScreen) {
        this.homeScreen = homeScreen;
    }

    @Override
    public void onResponseSuccess(Response<HomePageResponse> response) {
        homeScreen.isLiveResponse = false;
        homeScreen.progressBar.cancel();
        if (response.body() != null) {
            // An error body shows the error toast, logs the first error message and starts no live
            // status check.
            if (response.body().error) {
                Utils.displayErrorToast(homeScreen.context, response.body().errorMessages, Toast.LENGTH_SHORT);
                Utils.sendEventGA(homeScreen.screenName, "Upcoming Event API : ", "Api Response Error : " + response.body().errorMessages.get(0));
            } else {
                // When there is no event, eventDetails is left as it was rather than cleared, so a
                // value from an earlier reply can still be used below.
                if (!response.isSuccessful() || response.body().data == null || response.body().data.list == null || response.body().data.list.size() == 0) {
                    Utils.sendEventGA(homeScreen.screenName, "Upcoming Event API : ", "Success : " + response.body().message + " Event not available");
                } else {
                    homeScreen.eventDetails = response.body().data.list.get(0);
                    Utils.sendEventGA(homeScreen.screenName, "Upcoming Event API : ", "Success : " + response.body().message + " Event available");
                }
                if (homeScreen.isCelebLive) {
                    // With no event, an empty id is passed to the block check.
                    String eventId = homeScreen.eventDetails != null ?homeScreen.eventDetails._id:"";
                    CustomerUtil.getUserBlockStatus(homeScreen.context, homeScreen.TOKEN, SingletonUserInfo.getInstance().getUserDetails()._id, eventId, (type, message) -> {
                        // A SUCCESS result shows its message in a dialog and stops there; any
                        // other result goes on to the live status task.
                        if (type == MsgType.SUCCESS) {
                            Utils.singleBtnMsgDialog(homeScreen.context, message);
                        } else {
                            new LiveStatusAsyncWithProgress(homeScreen.context, homeScreen.mLiveStatusHandler, 0).execute();
                        }
                    });
                } else {
                    new LiveStatusAsyncWithProgress(homeScreen.context, homeScreen.mLiveStatusHandler, 0).execute();
                }
            }
        } else {
            // A null body follows the same live or not-live path with an empty event id, then logs
            // the failure.
            if (homeScreen.isCelebLive) {
                CustomerUtil.getUserBlockStatus(homeScreen.context, homeScreen.TOKEN, SingletonUserInfo.getInstance().getUserDetails()._id, "", (type, message) -> {
                    if (type == MsgType.SUCCESS) {
                        Utils.singleBtnMsgDialog(homeScreen.context, message);
                    } else {
                        new LiveStatusAsyncWithProgress(homeScreen.context, homeScreen.mLiveStatusHandler, 0).execute();
                    }
                });
            } else {
                new LiveStatusAsyncWithProgress(homeScreen.context, homeScreen.mLiveStatusHandler, 0).execute();
            }
            Utils.sendEventGA(homeScreen.screenName, "Upcoming Event API : ", "Api Response Failed : body null");
        }
    }

    @Override
    public void onResponseFailure(int errorStatus, String errorMessage) {
        // Unlike a null body, a failed call starts no live status check and shows the
        // no-live-preview dialog instead.
        homeScreen.progressBar.cancel();
        homeScreen.isLiveResponse = false;
        Utils.sendEventGA(homeScreen.screenName, "Upcoming Event API : ", "Api Response Failed : " + errorMessage);
        //no event card dialog
        new NoLivePreviewScreenDialog(homeScreen.context, null, homeScreen, false).show();
    }
}
