// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; the player keeps the volume and
// play-when-ready the app's controls set, and stays idle, as it never has media.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {

    private float volume = 1f;
    private boolean playWhenReady;
    private int playbackState = 1; // idle

    SimpleExoPlayer() {
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Nothing to load. */
    public void prepare(MediaSource source) {
    }

    /** Nothing to free. */
    public void release() {
    }
}
