// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.extractor;

/** MediaPlayer picks the container extractor itself, so there is nothing to make here. */
public class DefaultExtractorsFactory {
}
