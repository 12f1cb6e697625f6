// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/** A Player fed by a MediaSource. */
public interface ExoPlayer extends Player {

    void prepare(MediaSource mediaSource);

    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
