// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** Told when the player starts loading an item of the source it is registered on. */
public interface MediaSourceEventListener {

    /** What is loaded: the item's Uri, and when the load began. */
    final class LoadEventInfo {
        public final Uri uri;
        public final long elapsedRealtimeMs;

        LoadEventInfo(Uri uri, long elapsedRealtimeMs) {
            this.uri = uri;
            this.elapsedRealtimeMs = elapsedRealtimeMs;
        }
    }

    /** Where in the item playback will begin. */
    final class MediaLoadData {
        public final long mediaStartTimeMs;

        MediaLoadData(long mediaStartTimeMs) {
            this.mediaStartTimeMs = mediaStartTimeMs;
        }
    }

    void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);
}
