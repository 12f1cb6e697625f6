// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Media MediaPlayer fetches itself (http, content...). Local files, when allowed, are checked like
 * FileDataSource does. Not part of the app's API: made by the data source factories.
 */
final class StreamDataSource implements DataSource {

    private final boolean allowFiles;
    private Uri uri;

    StreamDataSource(boolean allowFiles) {
        this.allowFiles = allowFiles;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        long length = -1;
        if (allowFiles && (scheme == null || scheme.equals("file"))) length = new FileDataSource().open(dataSpec);
        uri = dataSpec.uri;
        return length;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
