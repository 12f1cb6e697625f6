// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners of one source, each with its handler. Not part of the app's API. */
final class EventListeners {

    private static final class Entry {
        final Handler handler;
        final MediaSourceEventListener listener;

        Entry(Handler handler, MediaSourceEventListener listener) {
            this.handler = handler;
            this.listener = listener;
        }
    }

    private final List<Entry> entries = new CopyOnWriteArrayList<>();

    void add(Handler handler, MediaSourceEventListener listener) {
        entries.add(new Entry(handler, listener));
    }

    void remove(MediaSourceEventListener listener) {
        for (Entry entry : entries) if (entry.listener == listener) entries.remove(entry);
    }

    void loadStarted(final int windowIndex, ExtractorMediaSource item, Uri uri, long positionMs) {
        final MediaSource.MediaPeriodId id = new MediaSource.MediaPeriodId(item);
        final MediaSourceEventListener.LoadEventInfo info =
                new MediaSourceEventListener.LoadEventInfo(uri, SystemClock.elapsedRealtime());
        final MediaSourceEventListener.MediaLoadData data = new MediaSourceEventListener.MediaLoadData(positionMs);
        for (final Entry entry : entries) {
            entry.handler.post(() -> entry.listener.onLoadStarted(windowIndex, id, info, data));
        }
    }
}
