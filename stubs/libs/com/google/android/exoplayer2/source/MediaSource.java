// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import java.util.List;

/**
 * Media for the player: one item (ExtractorMediaSource) or a playlist of sources
 * (ConcatenatingMediaSource). The last two methods are how SimpleExoPlayer walks the sources.
 */
public interface MediaSource {

    /** Names the item a load is for. */
    final class MediaPeriodId {
        /** The ExtractorMediaSource being loaded. */
        public final Object periodUid;

        MediaPeriodId(Object periodUid) {
            this.periodUid = periodUid;
        }
    }

    /** The listener is called on the handler's thread. */
    void addEventListener(Handler handler, MediaSourceEventListener listener);

    void removeEventListener(MediaSourceEventListener listener);

    /** For the player: appends the playable items under this source, in play order. */
    void collectItems(List<ExtractorMediaSource> items);

    /**
     * For the player: if item is this source or under it, tells the listeners of this source and
     * of every source between it and item that item starts loading (from uri, as window
     * windowIndex, at positionMs), and returns true.
     */
    boolean dispatchLoadStarted(int windowIndex, ExtractorMediaSource item, Uri uri, long positionMs);
}
