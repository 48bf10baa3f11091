// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; there are no tracks to select.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
