/*
 * Opens on the home tabs once the session step ends. With no stored token it shows them at once.
 * Otherwise it first asks the backend for the session, keeps it in SingletonUserInfo when the
 * answer is good, shows errors when it is not, and then shows the tabs. The live icon sends an
 * upcoming-event request for a fixed id, answered through HomeScreenPageCallBack.
 * mLiveStatusHandler turns a live-status message into either a dialog with the backend's message
 * or the no-live preview dialog.
 */
package com.jaltanex.florasaini.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jaltanex.florasaini.R;
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo;
import com.jaltanex.florasaini.fragment.FragmentCustomViewPager;
import com.jaltanex.florasaini.models.EventDetails;
import com.jaltanex.florasaini.models.SessionResponse;
import com.jaltanex.florasaini.models.StatusResponse;
import com.jaltanex.florasaini.retrofit.ApiClient;
import com.jaltanex.florasaini.retrofit.RestCallBack;
import com.jaltanex.florasaini.utils.MoEngageUtil;
import com.jaltanex.florasaini.utils.NoLivePreviewScreenDialog;
import com.jaltanex.florasaini.utils.Utils;
import com.jaltanex.florasaini.widget.progressbar.CustomProgressBar;

import retrofit2.Response;

/**
 * The launcher: loads the signed-in fan's session from the stored token, then shows the home tabs.
 * Its live icon starts the live-event check, answered through HomeScreenPageCallBack.
 */
public class HomeScreen extends RazrActivity {

    /**
     * Set when a live-event check starts; while it is true, further taps on the live icon do
     * nothing.
     */
    boolean isLiveResponse;
    CustomProgressBar progressBar;
    Context context;
    String screenName = "HomeScreen";
    EventDetails eventDetails;
    boolean isCelebLive;
    String TOKEN;

    /**
     * Reads msg.obj as a StatusResponse. It counts as live only when the answer is present, has no
     * error flag, has data, and data.live is true; a null obj goes to the no-live dialog.
     * Returning true marks the message as handled.
     */
    final Handler mLiveStatusHandler = new Handler(Looper.getMainLooper(), msg -> {
        StatusResponse status = (StatusResponse) msg.obj;
        if (status != null && !status.error && status.data != null && status.data.live) {
            isCelebLive = true;
            Utils.singleBtnMsgDialog(context, status.message);
        } else {
            new NoLivePreviewScreenDialog(context, eventDetails, this, true).show();
        }
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;
        progressBar = new CustomProgressBar(this, null);
        findViewById(R.id.tvLive).setOnClickListener(v -> checkLiveEvent());
        TOKEN = SingletonUserInfo.getInstance().getUserToken();
        // Drops any session held in memory from before, so the tabs only see what this launch's
        // session answer stores.
        SingletonUserInfo.getInstance().clear();
        if (TOKEN.isEmpty()) {
            showHomeTabs();
            return;
        }
        ApiClient.get().getSession(TOKEN, "1.4.2").enqueue(new RestCallBack<SessionResponse>() {
            @Override
            public void onResponseSuccess(Response<SessionResponse> response) {
                SessionResponse body = response.body();
                if (body != null && !body.error && body.data != null) {
                    SingletonUserInfo.getInstance().setSession(body.data);
                    MoEngageUtil.setUserAttributes(context);
                } else if (body != null) {
                    Utils.displayErrorToast(context, body.error_messages, Toast.LENGTH_SHORT);
                }
                showHomeTabs();
            }

            @Override
            public void onResponseFailure(int errorStatus, String errorMessage) {
                Utils.showToastMsg(context, errorMessage, Toast.LENGTH_SHORT);
                showHomeTabs();
            }
        });
    }

    private void showHomeTabs() {
        // The session answer can arrive after the screen has closed, and committing then would act
        // on a dead activity. commitAllowingStateLoss also lets the commit run after the state has
        // been saved.
        if (isFinishing() || isDestroyed()) return;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container, new FragmentCustomViewPager(this, 0)).commitAllowingStateLoss();
    }

    /** Asks for the upcoming event unless a check is already running. */
    void checkLiveEvent() {
        if (isLiveResponse) return;
        isLiveResponse = true;
        progressBar.show();
        ApiClient.get().getUpcomingEvent(TOKEN, "5ecbc8786338901abc4ff3b2", "1.4.2")
                .enqueue(new HomeScreenPageCallBack(this));
    }
}
