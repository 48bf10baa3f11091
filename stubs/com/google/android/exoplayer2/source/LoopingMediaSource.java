// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; a source played over and over.
package com.google.android.exoplayer2.source;

public class LoopingMediaSource extends MediaSource {

    public LoopingMediaSource(MediaSource child) {
    }
}
