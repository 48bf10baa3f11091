/*
 * Runs once when the app process starts, before any screen, and fills the static handles the rest
 * of the app reads: the application context, the stored preferences, and the remote config and
 * analytics instances. Anything that reads these before onCreate finishes sees null.
 */
package com.jaltanex.florasaini;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaltanex.florasaini.commonclasses.PPSharedPreference;
import com.jaltanex.florasaini.utils.MoEngageUtil;
import com.jaltanex.florasaini.utils.Utils;

/** The app: sets up the shared context, preferences, remote config, analytics and MoEngage. */
public class RazrApplication extends Application {

    private static Context appContext;
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;
    public static FirebaseAnalytics mFirebaseAnalytics;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Utils.mContext = appContext;
        // This must run before any screen reads the token, because SingletonUserInfo.getUserToken
        // goes through PPSharedPreference.getInstance.
        PPSharedPreference.init(appContext);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance(appContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        MoEngageUtil.init(this);
    }
}
