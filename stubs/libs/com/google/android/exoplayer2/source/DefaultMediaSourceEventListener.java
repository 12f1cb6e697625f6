// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.source;

/** A MediaSourceEventListener that ignores every event it does not override. */
public abstract class DefaultMediaSourceEventListener implements MediaSourceEventListener {

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }
}
