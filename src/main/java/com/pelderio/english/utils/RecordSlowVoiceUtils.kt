/*
 * Plays one voice at a time from a path or URL through a shared MediaPlayer and tells a single
 * listener when playback ends. playVoice first closes the old player, then builds a new one and
 * prepares it in the background. onPrepared starts it only if mStartWhenPrepared is still true, so
 * a pause or restore that arrives while loading is stored in that flag and applied then.
 * Completion, an error, a failed setup and closeVoice each call playFinish, so closing before a
 * new voice also reports the old one as finished.
 */
package com.pelderio.english.utils

import android.content.Context
import android.media.MediaPlayer

class RecordSlowVoiceUtils private constructor() : MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /***************音频相关  */
    private var mPlayer: MediaPlayer? = null
    // While a voice loads: whether it starts once loaded (pause and restore set it).
    private var mStartWhenPrepared: Boolean? = null


    companion object {
        private val TAG = RecordSlowVoiceUtils::class.java.simpleName

        /**
         * The getter fills the backing field on first read, so get() never returns null and every
         * caller shares one instance.
         */
        private var instance: RecordSlowVoiceUtils? = null
            get() {
                field = field ?: RecordSlowVoiceUtils()
                return field
            }

        fun get(): RecordSlowVoiceUtils? {
            return instance
        }
    }


    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        mOnPlayListener?.playFinish()
        return true
    }

    override fun onCompletion(mp: MediaPlayer) {
        mOnPlayListener?.playFinish()
    }

    override fun onPrepared(mp: MediaPlayer) {
        if (mStartWhenPrepared == true) mp.start()
        // Clearing the flag after loading makes later pause and restore act on the player
        // directly.
        mStartWhenPrepared = null
    }

    fun pause() {
        if (mStartWhenPrepared != null) mStartWhenPrepared = false else mPlayer?.pause()
    }


    fun restore() {
        if (mStartWhenPrepared != null) mStartWhenPrepared = true else mPlayer?.start()
    }

    fun playVoice(voiceUrl: String) {
        closeVoice()
        mPlayer = MediaPlayer()
        try {
            mPlayer?.apply {
                setDataSource(voiceUrl)
                setOnCompletionListener(this@RecordSlowVoiceUtils)
                setOnErrorListener(this@RecordSlowVoiceUtils)
                setOnPreparedListener(this@RecordSlowVoiceUtils)
                // The source loads in the background, so the calling (main) thread is not held
                // while a network URL downloads; onPrepared starts it. A bad URL throws here or
                // reaches onError; both report playFinish.
                mStartWhenPrepared = true
                prepareAsync()
            }
        } catch (e: Exception) {
            mOnPlayListener?.playFinish()
            LogManager.e(TAG, "播放出错--" + e.message)
        }
    }


    fun closeVoice() {
        mOnPlayListener?.playFinish()
        // With both the flag and mPlayer null, a pause or restore after closing does nothing.
        mStartWhenPrepared = null
        if (mPlayer != null) {
            mPlayer?.stop()
            mPlayer?.release()
            mPlayer = null
        }
    }

    var mOnPlayListener: OnPlayListener? = null

    interface OnPlayListener {
        fun playFinish()
    }

    protected fun showToast(context: Context, toastStr: String) {
        ToastUtils.get()?.showToast(context, toastStr)
    }
}
