// Stand-in for the Agora RTC SDK (the video-call service cannot be had here): where a user's video would be drawn.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
    }
}
