// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.trackselection;

/** MediaPlayer picks the tracks itself, so there is nothing to choose here. */
public class DefaultTrackSelector {
}
