/*
 * Shows toasts through one lazily created ToastUtils instance that reuses a single Toast. The
 * first showToast builds the Toast with the current duration, and later calls only replace its
 * text and gravity.
 */
package com.pelderio.english.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast

class ToastUtils private constructor() {
    companion object {
        //toast显示时长
        private var duration: Int = 0
        private var mToastUtils: ToastUtils? = null
        private var mToast: Toast? = null
        private var instance: ToastUtils? = null
            set(value) {
                field = value
            }
            get() {
                // The first read creates the instance through the setter, and later reads return
                // the same object.
                if (field == null)
                    instance = ToastUtils()
                return field
            }

        fun get(): ToastUtils? {
            return instance
        }
    }

    //显示时长
    fun setDuration(time: Int) {
        // Duration is only read when the Toast is first created, so later changes do not reach an
        // already built Toast.
        duration = time
    }

    //显示toast
    @JvmOverloads
    fun showToast(context: Context, msg: String, gravity: Int = Gravity.BOTTOM) {
        initToast(context, msg)
        mToast?.setGravity(gravity, 0, 0)
        mToast?.show()
    }

    private fun initToast(context: Context, msg: String) {
        // The Toast keeps the context from the first call. Later calls reuse it and only update
        // the message.
        if (mToast == null)
            mToast = Toast.makeText(context, msg, duration)
        else
            mToast?.setText(msg)
    }
}
