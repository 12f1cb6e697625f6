// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.upstream;

/** Network media. MediaPlayer sends its own user agent. */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent) {
    }

    @Override
    public DataSource createDataSource() {
        return new StreamDataSource(false);
    }
}
