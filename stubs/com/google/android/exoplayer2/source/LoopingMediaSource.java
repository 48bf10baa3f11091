// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; a source played over and over; it keeps the source it repeats.
package com.google.android.exoplayer2.source;

public class LoopingMediaSource extends MediaSource {
    private final MediaSource child;

    public LoopingMediaSource(MediaSource child) {
        super(child.getUri());
        this.child = child;
    }

    public MediaSource getChild() {
        return child;
    }
}
