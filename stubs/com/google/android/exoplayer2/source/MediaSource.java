// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; a media source the player is handed.
package com.google.android.exoplayer2.source;

public abstract class MediaSource {
}
