// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/** A playlist: the items of its sources one after the other, nested playlists flattened. */
public class ConcatenatingMediaSource implements MediaSource {

    private final List<MediaSource> sources = new ArrayList<>();
    private final EventListeners listeners = new EventListeners();

    public void addMediaSource(MediaSource mediaSource) {
        sources.add(mediaSource);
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
        for (MediaSource source : sources) source.collectItems(items);
    }

    @Override
    public boolean dispatchLoadStarted(int windowIndex, ExtractorMediaSource item, Uri uri, long positionMs) {
        for (MediaSource source : sources) {
            if (source.dispatchLoadStarted(windowIndex, item, uri, positionMs)) {
                listeners.loadStarted(windowIndex, item, uri, positionMs);
                return true;
            }
        }
        return false;
    }
}
