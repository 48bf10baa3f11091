// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; no container is read.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
