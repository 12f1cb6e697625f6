// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the items of a MediaSource one after the other, each with an android.media.MediaPlayer.
 * Loading an item tells the sources' event listeners (onLoadStarted); state changes go to the
 * Player.EventListeners: BUFFERING while an item prepares, READY once it can play, ENDED after
 * the last item, IDLE if an item cannot be played. Must be used on a thread with a Looper.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private static final String TAG = "SimpleExoPlayer";
    /** Duration while not known, as ExoPlayer's C.TIME_UNSET. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ExtractorMediaSource> items = new ArrayList<>();
    private MediaSource source;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean released;
    private int state = STATE_IDLE;
    private int window;
    private long pendingPositionMs;

    SimpleExoPlayer(Context context) {
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
    }

    /** Where video is shown (called by PlayerView); null for none. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null && (holder == null || hasSurface(holder))) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // resetState is ignored in this stub, unlike ExoPlayer, where passing true also clears the
        // old timeline and manifest before the new source is prepared.
        if (released) return;
        source = mediaSource;
        items.clear();
        mediaSource.collectItems(items);
        if (resetPosition) {
            window = 0;
            pendingPositionMs = 0;
        }
        if (items.isEmpty()) {
            releaseMediaPlayer();
            setState(STATE_ENDED);
        } else {
            load(Math.min(window, items.size() - 1));
        }
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (prepared && state == STATE_READY) {
            if (playWhenReady) mediaPlayer.start();
            else mediaPlayer.pause();
        }
        notifyState();
    }

    @Override
    public long getDuration() {
        long duration = prepared ? mediaPlayer.getDuration() : -1;
        return duration < 0 ? TIME_UNSET : duration;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPositionMs;
    }

    @Override
    public int getCurrentWindowIndex() {
        return window;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(window, positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (released) return;
        // An index outside a non-empty playlist is only stored here for the next prepare, whereas
        // ExoPlayer throws IllegalSeekPositionException when the timeline is non-empty and the
        // index is out of its bounds.
        if (windowIndex < 0 || windowIndex >= items.size()) {
            // Nothing prepared yet (or no such item): remembered for the next prepare.
            window = windowIndex;
            pendingPositionMs = positionMs;
        } else if (windowIndex != window || mediaPlayer == null) {
            pendingPositionMs = positionMs;
            load(windowIndex);
        } else if (!prepared) {
            pendingPositionMs = positionMs;
        } else {
            mediaPlayer.seekTo((int) positionMs);
            if (state == STATE_ENDED) {
                if (playWhenReady) mediaPlayer.start();
                setState(STATE_READY);
            }
        }
    }

    @Override
    public boolean hasPrevious() {
        return window > 0 && window < items.size();
    }

    @Override
    public void previous() {
        if (hasPrevious()) seekTo(window - 1, 0);
    }

    @Override
    public boolean hasNext() {
        return window + 1 < items.size();
    }

    @Override
    public void next() {
        if (hasNext()) seekTo(window + 1, 0);
    }

    @Override
    public void release() {
        released = true;
        releaseMediaPlayer();
        listeners.clear();
        items.clear();
        source = null;
    }

    private void load(int index) {
        releaseMediaPlayer();
        window = index;
        ExtractorMediaSource item = items.get(index);
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (pendingPositionMs > 0) mp.seekTo((int) pendingPositionMs);
            pendingPositionMs = 0;
            if (playWhenReady) mp.start();
            setState(STATE_READY);
        });
        // Moving on to the next item reaches the listeners here only as state changes, while
        // ExoPlayer also reports the move through onPositionDiscontinuity.
        player.setOnCompletionListener(mp -> {
            if (hasNext()) load(window + 1);
            else setState(STATE_ENDED);
        });
        // Errors are only logged here and turn the state to IDLE, while ExoPlayer also hands them
        // to each Player.EventListener through onPlayerError.
        player.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "cannot play item " + window + " (" + what + ", " + extra + ")");
            releaseMediaPlayer();
            setState(STATE_IDLE);
            return true;
        });
        try {
            Uri uri = item.open();
            player.setDataSource(context, uri);
            if (surfaceHolder != null && hasSurface(surfaceHolder)) player.setDisplay(surfaceHolder);
            setState(STATE_BUFFERING);
            source.dispatchLoadStarted(index, item, uri, pendingPositionMs);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot play item " + index, e);
            releaseMediaPlayer();
            setState(STATE_IDLE);
        }
    }

    private static boolean hasSurface(SurfaceHolder holder) {
        return holder.getSurface() != null && holder.getSurface().isValid();
    }

    private void releaseMediaPlayer() {
        prepared = false;
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        notifyState();
    }

    private void notifyState() {
        for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }
}
