// Stand-in for the ExoPlayer 2 library (com.google.android.exoplayer2), old API, playing through android.media.MediaPlayer: only the members this app calls; own code.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A horizontal bar showing the played part of the item, with a round scrubber. Dragging it (once
 * the duration is known) reports the position under the finger to the scrub listeners. A
 * PlayerView keeps the position and duration of the time bars inside it up to date.
 */
public class DefaultTimeBar extends View implements TimeBar {

    private final List<OnScrubListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint played = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private long position;
    private long duration;
    private boolean scrubbing;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        track.setColor(0x33FFFFFF);
        played.setColor(0xFFFFFFFF);
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    /**
     * These setters are package-private in this stub, so only PlayerView can move the bar, whereas
     * in ExoPlayer setPosition and setDuration are public members of the TimeBar interface.
     */
    void setPosition(long position) {
        if (scrubbing || this.position == position) return;
        this.position = position;
        invalidate();
    }

    void setDuration(long duration) {
        if (this.duration == duration) return;
        this.duration = duration;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (26 * density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    /**
     * Draws no buffered section, unlike ExoPlayer's DefaultTimeBar, which paints the buffered
     * position after the played part.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + 6 * density;
        float right = getWidth() - getPaddingRight() - 6 * density;
        float centerY = getHeight() / 2f;
        float half = 2 * density;
        canvas.drawRect(left, centerY - half, right, centerY + half, track);
        float x = left + (right - left) * fraction();
        canvas.drawRect(left, centerY - half, x, centerY + half, played);
        canvas.drawCircle(x, centerY, (scrubbing ? 8 : 6) * density, played);
    }

    /**
     * Only touch scrubs here, while ExoPlayer's DefaultTimeBar also seeks with the D-pad left and
     * right keys when it has focus.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || duration <= 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                position = positionAt(event.getX());
                for (OnScrubListener listener : listeners) listener.onScrubStart(this, position);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrubbing) return false;
                position = positionAt(event.getX());
                for (OnScrubListener listener : listeners) listener.onScrubMove(this, position);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!scrubbing) return false;
                scrubbing = false;
                boolean canceled = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                if (!canceled) position = positionAt(event.getX());
                for (OnScrubListener listener : listeners) listener.onScrubStop(this, position, canceled);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private float fraction() {
        return duration <= 0 ? 0 : Math.max(0, Math.min(1, position / (float) duration));
    }

    private long positionAt(float x) {
        float left = getPaddingLeft() + 6 * density;
        float width = getWidth() - getPaddingRight() - 6 * density - left;
        float fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - left) / width));
        return (long) (fraction * duration);
    }
}
