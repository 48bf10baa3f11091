// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; nothing is buffered, so there is nothing to control.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
