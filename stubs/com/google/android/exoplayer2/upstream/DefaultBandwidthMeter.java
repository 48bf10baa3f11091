// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; nothing is downloaded, so nothing is measured.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
