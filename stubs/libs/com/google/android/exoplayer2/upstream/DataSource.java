// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/** Opens the media a DataSpec names; the player then plays {@link #getUri()}. */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Returns the length in bytes, or -1 if not known. */
    long open(DataSpec dataSpec) throws IOException;

    /** The Uri of the opened media, or null before open. */
    Uri getUri();
}
