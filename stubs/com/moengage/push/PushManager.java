// Stand-in for the MoEngage SDK (a push service that cannot be had here): takes the push token it is handed.
package com.moengage.push;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void refreshToken(Context context, String token) {
    }
}
