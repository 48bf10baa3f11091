// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; the resize mode a PlayerView is given.
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_ZOOM = 4;

    private AspectRatioFrameLayout() {
    }
}
