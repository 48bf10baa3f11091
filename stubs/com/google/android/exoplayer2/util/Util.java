// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; the user agent is the application name as given.
package com.google.android.exoplayer2.util;

import android.content.Context;

public class Util {
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName;
    }
}
