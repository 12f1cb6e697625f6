// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;

/** One media item: a Uri read through a DataSource. */
public class ExtractorMediaSource implements MediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), null, null);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final EventListeners listeners = new EventListeners();

    /** eventListener, if given with a handler, is registered as by addEventListener. */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, Handler eventHandler, MediaSourceEventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        if (eventHandler != null && eventListener != null) listeners.add(eventHandler, eventListener);
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener listener) {
        listeners.add(handler, listener);
    }

    @Override
    public void removeEventListener(MediaSourceEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void collectItems(List<ExtractorMediaSource> items) {
        items.add(this);
    }

    @Override
    public boolean dispatchLoadStarted(int windowIndex, ExtractorMediaSource item, Uri playedUri, long positionMs) {
        if (item != this) return false;
        listeners.loadStarted(windowIndex, this, playedUri, positionMs);
        return true;
    }

    /** For the player: opens the item through its data source; returns the Uri to play. */
    public Uri open() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        dataSource.open(new DataSpec(uri));
        return dataSource.getUri() != null ? dataSource.getUri() : uri;
    }
}
