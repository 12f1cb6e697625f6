/*
 * Static shortcuts to android.util.Log: the one-argument d and e use a fixed tag, and a null
 * message is logged as the text null.
 */
package com.pelderio.english.utils

import android.util.Log

class LogManager {
    companion object {
        private const val TAG = "kathy"

        fun d(msg: String?) = d(TAG, msg)
        fun d(tag: String?, msg: String?) { Log.d(tag, msg.toString()) }
        fun e(msg: String?) = e(TAG, msg)
        fun e(tag: String?, msg: String?) { Log.e(tag, msg.toString()) }
        fun i(tag: String?, msg: String?) { Log.i(tag, msg.toString()) }
    }
}
