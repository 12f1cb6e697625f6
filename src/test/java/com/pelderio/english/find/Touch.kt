package com.pelderio.english.find

import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The user's finger on the middle of a view: scrolled into sight, then a touch through its window. */
fun touch(v: View, action: Int) {
    val looper = shadowOf(Looper.getMainLooper())
    looper.idleFor(Duration.ofMillis(50))
    v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
    looper.idleFor(Duration.ofMillis(50))
    val at = IntArray(2).also { v.getLocationInWindow(it) }
    val t = SystemClock.uptimeMillis()
    val e = MotionEvent.obtain(t, t, action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0)
    v.rootView.dispatchTouchEvent(e)
    e.recycle()
    looper.idleFor(Duration.ofMillis(if (action == MotionEvent.ACTION_UP) 300 else 50))
}

/** A press and release, as a user taps. */
fun tap(v: View) {
    touch(v, MotionEvent.ACTION_DOWN)
    touch(v, MotionEvent.ACTION_UP)
}
