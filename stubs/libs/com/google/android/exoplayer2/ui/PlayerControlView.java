// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.ui;

/** Holds the listener type PlayerView reports its controls' showing and hiding to. */
public final class PlayerControlView {

    public interface VisibilityListener {
        /** visibility is View.VISIBLE or View.GONE. */
        void onVisibilityChange(int visibility);
    }

    private PlayerControlView() {
    }
}
