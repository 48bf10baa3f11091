// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; the user agent a player would send, "name/version (Android release)".
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class Util {
    public static String getUserAgent(Context context, String applicationName) {
        String version = "?";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // no context or no package info: the version stays unknown
        }
        return applicationName + "/" + version + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
