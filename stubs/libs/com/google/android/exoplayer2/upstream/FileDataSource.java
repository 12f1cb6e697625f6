// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

/** A local file, named by a file: Uri or a plain path. */
public final class FileDataSource implements DataSource {

    private Uri uri;

    @Override
    public long open(DataSpec dataSpec) throws FileNotFoundException {
        String path = dataSpec.uri.getPath();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) throw new FileNotFoundException("no file at " + dataSpec.uri);
        uri = dataSpec.uri;
        return file.length();
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
