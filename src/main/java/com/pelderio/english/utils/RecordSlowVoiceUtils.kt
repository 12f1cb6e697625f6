package com.pelderio.english.utils

import android.content.Context
import android.media.MediaPlayer

class RecordSlowVoiceUtils private constructor() : MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /***************音频相关  */
    private var mPlayer: MediaPlayer? = null


    companion object {
        private val TAG = RecordSlowVoiceUtils::class.java.simpleName

        /**
         * The getter builds the instance on first read, so get() never returns null despite its
         * nullable type.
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


    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion
     * and the listener hears playFinish once.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        mOnPlayListener?.playFinish()
        return true
    }

    override fun onCompletion(mp: MediaPlayer) {
        mOnPlayListener?.playFinish()
    }

    fun pause() {
        mPlayer?.pause()
    }


    fun restore() {
        mPlayer?.start()
    }

    fun playVoice(voiceUrl: String) {
        // closeVoice reports playFinish even when nothing was playing, so the listener is told
        // before every new playback.
        closeVoice()
        mPlayer = MediaPlayer()
        try {
            mPlayer?.apply {
                setDataSource(voiceUrl)
                setOnCompletionListener(this@RecordSlowVoiceUtils)
                setOnErrorListener(this@RecordSlowVoiceUtils)
                // prepare() blocks until the source is ready; a bad URL throws here and the catch
                // still reports playFinish.
                prepare()
                start()
            }
        } catch (e: Exception) {
            mOnPlayListener?.playFinish()
            LogManager.e(TAG, "播放出错--" + e.message)
        }
    }


    fun closeVoice() {
        mOnPlayListener?.playFinish()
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
