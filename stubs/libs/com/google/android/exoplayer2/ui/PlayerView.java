// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Shows a player's video on a SurfaceView, with an overlay frame above it. The views written
 * inside it in XML are its controls: a tap on the video shows or hides them (reported to the
 * visibility listener), and its DefaultTimeBars follow the player's position every half second.
 */
public class PlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private final FrameLayout overlayFrameLayout;
    private final Runnable updateTimeBars = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            updateTimeBars(PlayerView.this, player.getCurrentPosition(), player.getDuration());
            postDelayed(this, 500);
        }
    };
    private Player player;
    private PlayerControlView.VisibilityListener visibilityListener;
    private boolean controlsVisible = true;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player instanceof SimpleExoPlayer) ((SimpleExoPlayer) player).setVideoSurfaceHolder(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player instanceof SimpleExoPlayer) ((SimpleExoPlayer) player).setVideoSurfaceHolder(null);
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayFrameLayout = new FrameLayout(context);
        addView(overlayFrameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Only a SimpleExoPlayer is given the SurfaceView's surface here, while ExoPlayer's PlayerView
     * can also render to a TextureView, chosen by its surface_type attribute.
     */
    public void setPlayer(Player player) {
        if (this.player instanceof SimpleExoPlayer) ((SimpleExoPlayer) this.player).setVideoSurfaceHolder(null);
        this.player = player;
        SurfaceHolder holder = surfaceView.getHolder();
        if (player instanceof SimpleExoPlayer && holder.getSurface() != null && holder.getSurface().isValid()) {
            ((SimpleExoPlayer) player).setVideoSurfaceHolder(holder);
        }
        removeCallbacks(updateTimeBars);
        if (player != null && isAttachedToWindow()) post(updateTimeBars);
    }

    public FrameLayout getOverlayFrameLayout() {
        return overlayFrameLayout;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        controlsVisible = !controlsVisible;
        // Controls change only on a tap in this stub, while ExoPlayer's PlayerView also hides them
        // by itself after a timeout during playback, five seconds by default.
        int visibility = controlsVisible ? VISIBLE : GONE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != surfaceView && child != overlayFrameLayout) child.setVisibility(visibility);
        }
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (player != null) post(updateTimeBars);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updateTimeBars);
        super.onDetachedFromWindow();
    }

    private static void updateTimeBars(ViewGroup group, long position, long duration) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DefaultTimeBar) {
                ((DefaultTimeBar) child).setDuration(Math.max(0, duration));
                ((DefaultTimeBar) child).setPosition(position);
            } else if (child instanceof ViewGroup) {
                updateTimeBars((ViewGroup) child, position, duration);
            }
        }
    }
}
