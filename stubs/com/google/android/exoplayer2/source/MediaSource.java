// Stand-in for ExoPlayer 2 (not served here): no media is loaded or decoded; a media source is the address it would play.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class MediaSource {
    private final Uri uri;

    protected MediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
