// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; nothing is rendered.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
