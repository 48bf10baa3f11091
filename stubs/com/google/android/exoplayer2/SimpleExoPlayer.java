// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; the player keeps its state (volume,
// play-when-ready, playback state, the prepared source) so the app's controls work and a test can read them.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 3;

    private float volume = 1f;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private MediaSource mediaSource;
    private boolean released;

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

    /** Nothing to load, so the source is ready at once. A released player ignores it. */
    public void prepare(MediaSource source) {
        if (released) return;
        mediaSource = source;
        playbackState = STATE_READY;
    }

    /** Frees the player; calling it again does nothing. */
    public void release() {
        released = true;
        playbackState = STATE_IDLE;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }
}
