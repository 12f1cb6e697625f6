// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/** The whole of the resource at a Uri. */
public final class DataSpec {

    final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
