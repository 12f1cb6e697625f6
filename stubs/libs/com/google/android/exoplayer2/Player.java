// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2;

/** A playlist player: windows are the playlist items, positions are in milliseconds. */
public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }

    void addListener(EventListener listener);

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    long getDuration();

    long getCurrentPosition();

    int getCurrentWindowIndex();

    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    boolean hasPrevious();

    void previous();

    boolean hasNext();

    void next();

    void release();
}
