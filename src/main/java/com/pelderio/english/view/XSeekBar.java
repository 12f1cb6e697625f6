/*
 * Horizontal seek bar view that draws a bar centred in its padded area, places a thumb along it in
 * proportion to progress over max, and lets a touch set or drag that progress. onSizeChanged
 * builds the bar rectangle that onDraw and onTouchEvent both read, so a layout pass must come
 * before the first draw or touch. onDraw fills mThumbRectF, which ACTION_DOWN then hit-tests.
 * Progress always passes through setProgress(int, boolean), which clamps it to 0..max and tells
 * the listener only when the value changes.
 */
package com.pelderio.english.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.pelderio.english.R;
import com.pelderio.english.utils.LogManager;

public class XSeekBar extends View {
    private static final String TAG = "RXZSeekBar";
    private static final boolean DEBUG = true;

    /**
     * 最小刻度高度
     */
    private static final int BAR_MIN_HEIGHT = 4;
    /**
     * 滑块最小高度
     */
    private static final int THUMB_MIN_HEIGHT = 8;

    private static final int HOURS_24 = 24 * 60 * 60;

    /**
     * 背景颜色
     */
    private int progressBackGround = Color.argb(0xFF, 0x26, 0x38, 0x6E);

    /**
     * 刻度高度
     */
    private int mBarHeight;
    /**
     * 滑块高度
     */
    private int mThumbHeight;
    /**
     * 当前进度值
     */
    private int mProgress;
    /**
     * 最大值
     */
    private int mMaxProgress = 100;

    /**
     * 画笔
     */
    private Paint defaultPaint;
    /**
     * Used only for the blue oval thumb drawn when no thumb drawable is set; defaultPaint is
     * shared by the background and finished segment, so its colour is set again before each of
     * those draws.
     */
    private Paint fillPaint;

    // 内容区域（去除内边距），用于判断触摸位置
    private Rect mContent = new Rect();

    // 刻度条
    private Rect mAxis;
    /**
     * When present it replaces the plain background rectangle and is stretched to mAxis.
     */
    private Drawable progressBackgroundDrawable;

    // 已完成部分
    private Rect mFillAxis = new Rect();

    /**
     * Recomputed on every onDraw, so ACTION_DOWN hit-tests the thumb where it was last drawn.
     */
    private RectF mThumbRectF = new RectF();
    /**
     * When null, a blue oval stands in for the thumb and no finished segment is drawn.
     */
    private Drawable mThumbDrawable;
    /**
     * 刻度线文本大小
     */
    private float mTextSize = 12;
    /**
     * 刻度线文本颜色
     */
    private int mTextColor = Color.argb(0xFF,0xFF,0xFF,0xFF);
    /**
     * 完成颜色
     */
    private int mFinishColor = 0xFFFF0000;
    /**
     * 上一次触摸的X坐标
     */
    private float mPreX;
    /**
     * Set by an ACTION_DOWN inside the thumb or content area; only then do moves change progress
     * and ACTION_UP report onStopTrackingTouch.
     */
    private boolean mIsDrag;

    public XSeekBar(Context context) {
        super(context);
        init(null, 0);
    }

    public XSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public XSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    /**
     * May be null; every callback site checks it first.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    /**
     * setMax runs before setProgress so the attribute progress is clamped against the attribute
     * max, e.g. max 50 and progress 80 give 50. The listener is still null here, so no callback
     * fires. Heights are raised to 4 and 8 px after reading.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.XSeekBar, defStyle, 0);
        // With no attribute the fallback -1 is the ARGB int for opaque white.
        progressBackGround = a.getColor(R.styleable.XSeekBar_progressBackGround, -1);
        mThumbDrawable = a.getDrawable(R.styleable.XSeekBar_thumb);
        progressBackgroundDrawable = a.getDrawable(R.styleable.XSeekBar_progressBackgroundDrawable);
        setBarHeight(a.getDimensionPixelSize(R.styleable.XSeekBar_barHeight, BAR_MIN_HEIGHT));
        setThumbHeight(a.getDimensionPixelSize(R.styleable.XSeekBar_thumbHeight, THUMB_MIN_HEIGHT));

        setMax(a.getInt(R.styleable.XSeekBar_max, mMaxProgress));
        setProgress(a.getInt(R.styleable.XSeekBar_progress, 0));
        mTextSize = a.getDimension(R.styleable.XSeekBar_android_textSize, mTextSize);
        mTextColor = a.getColor(R.styleable.XSeekBar_android_textColor, mTextColor);
        mFinishColor = a.getColor(R.styleable.XSeekBar_android_progressBackgroundTint, mFinishColor);
        a.recycle();

        if (mBarHeight < BAR_MIN_HEIGHT) {
            mBarHeight = BAR_MIN_HEIGHT;
        }
        if (mThumbHeight < THUMB_MIN_HEIGHT) {
            mThumbHeight = THUMB_MIN_HEIGHT;
        }

        initPaint();
    }

    private void initPaint() {
        defaultPaint = new Paint();
        defaultPaint.setAntiAlias(true);
        defaultPaint.setStrokeWidth(5);
        defaultPaint.setStyle(Paint.Style.FILL);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(5);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * mAxis is created only here, so drawing or touching before the first size change would find
     * it null.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mContent.set(getPaddingLeft(),
                getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());

        // The bar spans the padded width and is centred in the content height, e.g. height 100,
        // padding 10 top and bottom gives content 80, centre 50, and a 4 px bar from 48 to 52; an
        // odd bar height loses a pixel to integer halving.
        mAxis = new Rect(getPaddingLeft(),
                getPaddingTop() + mContent.height() / 2 - mBarHeight / 2,
                getWidth() - getPaddingRight(),
                getPaddingTop() + mContent.height() / 2 + mBarHeight / 2);
        mFillAxis.set(mAxis.left,mAxis.top,mAxis.right,mAxis.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw background
        if (progressBackgroundDrawable != null) {
            progressBackgroundDrawable.setBounds(mAxis);
            progressBackgroundDrawable.draw(canvas);
        }else{
            defaultPaint.setColor(progressBackGround);
            canvas.drawRect(mAxis, defaultPaint);
        }

        canvas.save();
        // The 1.0f forces float division so a progress below max does not collapse to 0. E.g. axis
        // left 20, width 200, progress 25 of 100 gives offset 50; with an 8 px thumb the left edge
        // is 66 and the right edge 74.
        mThumbRectF.left = mAxis.left - mThumbHeight / 2 + Math.round(mProgress * 1.0f / mMaxProgress * mAxis.width());
        // Thumb is centred vertically on the bar, using the same thumb height for both axes, so it
        // is square.
        mThumbRectF.top = mAxis.top + mAxis.height() / 2 - mThumbHeight / 2;
        mThumbRectF.right = mAxis.left + mThumbHeight / 2 + Math.round(mProgress * 1.0f / mMaxProgress * mAxis.width());
        mThumbRectF.bottom = mAxis.top + mAxis.height() / 2 + mThumbHeight / 2;

          // draw thumb.
        if (mThumbDrawable != null) {
            mThumbDrawable.setBounds((int) mThumbRectF.left,
                    (int) mThumbRectF.top,
                    (int) mThumbRectF.right,
                    (int) mThumbRectF.bottom);
            // The finished segment runs from the left padding to the thumb's right edge, less the
            // right padding, plus half the bar height. It is drawn only when a thumb drawable
            // exists, and before the thumb, which stays on top of it.
            Rect finishRect = new Rect(getPaddingLeft(),
                    getPaddingTop() + mContent.height() / 2 - mBarHeight / 2,
                    (int) (mThumbRectF.right - getPaddingRight()) + mBarHeight / 2,
                    getPaddingTop() + mContent.height() / 2 + mBarHeight / 2);
            defaultPaint.setColor(mFinishColor);
            canvas.drawRect(finishRect, defaultPaint);
            mThumbDrawable.draw(canvas);
        }else{
            fillPaint.setColor(Color.BLUE);
            canvas.drawOval(mThumbRectF,fillPaint);
        }

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masked action strips the pointer index, so secondary-pointer events fall through the
        // switch untouched.
        final int action = event.getActionMasked();
        switch (action) {
            // 按下
            case MotionEvent.ACTION_DOWN: {
                float touchX = event.getX();
                float touchY = event.getY();
                // The thumb is tested first because it reaches half its height past each end of
                // the bar; a press there starts a drag without moving progress.
                if (mThumbRectF.contains(touchX, touchY)) {
                    disallowInterceptTouchEventByViewParent();
                    mPreX = touchX;
                    mIsDrag = true;
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onStartTrackingTouch(this);
                    }
                } else if (mContent.contains((int) touchX, (int) touchY)) {
                    disallowInterceptTouchEventByViewParent();
                    mPreX = touchX;
                    mIsDrag = true;
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onStartTrackingTouch(this);
                    }
                    setProgress(Math.round((touchX - mAxis.left) * mMaxProgress / mAxis.width()), true);
                    invalidate();
                }
                break;
            }
            // 移动
            case MotionEvent.ACTION_MOVE: {
                float moveX = event.getX();
                float moveY = event.getY();
                if (mIsDrag) {
                    // Each move adds its rounded delta, and mPreX advances only by the distance that
                    // delta stands for, so a slow drag adds up until it makes a whole unit.
                    int delta = Math.round((moveX - mPreX) * mMaxProgress / mAxis.width());
                    // E.g. width 200 and max 100 make 2 px per unit; a 3 px move rounds 1.5 to 2
                    // units and mPreX advances 4 px, carrying the extra pixel into the next move.
                    setProgress(mProgress + delta, true);
                    mPreX += delta * (float) mAxis.width() / mMaxProgress;
                    invalidate();
                }
                break;
            }
            // 放开
            case MotionEvent.ACTION_UP:
                // Stop is reported only for a drag that started; the flag and parent interception
                // are reset on every ACTION_UP.
                if (mIsDrag) {
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onStopTrackingTouch(this);
                    }
                }
                mIsDrag = false;
                allowInterceptTouchEventByViewParent();
                break;
        }

        // Returning true for all events keeps this view receiving the whole gesture, even after a
        // press outside the content area.
        return true;
    }

    public void setBarHeight(int barHeight) {
        this.mBarHeight = barHeight;
    }

    public void setThumbHeight(int thumbHeight) {
        this.mThumbHeight = thumbHeight;
    }

    /**
     * Clamps to 0..mMaxProgress and calls onProgressChanged only on a real change, e.g. 130 with
     * max 100 becomes 100 and, if progress was already 100, nothing is reported. It does not
     * redraw; callers invalidate.
     */
    public void setProgress(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > mMaxProgress) {
            progress = mMaxProgress;
        }
        if (mProgress != progress) {
            mProgress = progress;
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onProgressChanged(this, mProgress, fromUser);
            }
        }
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Reports the change with fromUser false; postInvalidate lets this be called from threads
     * other than the UI thread.
     */
    public void setProgress(int progress) {
        LogManager.Companion.d(TAG, "setProgress(" + progress + ")");
        setProgress(progress, false);
        postInvalidate();
    }

    // 设置最大值
    public void setMax(int max) {
        // Does not re-clamp the current progress or redraw; the new max takes effect at the next
        // setProgress or draw.
        mMaxProgress = max;
    }

    // 获取最大值
    public int getMax() {
        return mMaxProgress;
    }

    // 请求父组件不要拦截View的事件
    public void disallowInterceptTouchEventByViewParent() {
        final ViewParent viewParent = getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
            final ViewParent superViewParent = viewParent.getParent();
            if (superViewParent != null) {
                superViewParent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    // 允许父组件拦截View的事件
    public void allowInterceptTouchEventByViewParent() {
        final ViewParent viewParent = getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(false);
            final ViewParent superViewParent = viewParent.getParent();
            if (superViewParent != null) {
                superViewParent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    /**
     * 最小秒数
     */
    private int mMinSeconds;

    /**
     * 最大秒数
     */
    private int mMaxSeconds;

    public int getMinSeconds() {
        return mMinSeconds;
    }

    public int getMaxSeconds() {
        return mMaxSeconds;
    }

    /**
     * During a touch, onStartTrackingTouch comes on press, onProgressChanged on each value change,
     * and onStopTrackingTouch on lift; setProgress(int) also calls onProgressChanged, with
     * fromUser false.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(XSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(XSeekBar seekBar);

        void onStopTrackingTouch(XSeekBar seekBar);
    }
}
