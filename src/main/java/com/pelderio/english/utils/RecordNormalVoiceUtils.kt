/*
 * Plays one voice URL at a time through a single MediaPlayer held by a shared instance. playVoice
 * closes any earlier player, builds a new one and loads it asynchronously. onPrepared starts it
 * unless pause came in meanwhile, and completion or error report playFinish to the single
 * listener. While a voice loads, pause and restore only change the start flag; after that they act
 * on the player. closeVoice stops and releases the player and also reports playFinish.
 */
package com.pelderio.english.utils

import android.content.Context
import android.media.MediaPlayer

class RecordNormalVoiceUtils private constructor() : MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private var mPlayer: MediaPlayer? = null
    // While a voice loads: whether it starts once loaded (pause and restore set it).
    private var mStartWhenPrepared: Boolean? = null
    var mOnPlayListener: OnPlayListener? = null

    companion object {

        private val TAG = RecordNormalVoiceUtils::class.java.simpleName

        /**
         * get creates it on the first call and returns it, so get's result is not null despite its
         * nullable type.
         */
        private var instance: RecordNormalVoiceUtils? = null

        private fun setInstance(instance: RecordNormalVoiceUtils) {
            Companion.instance = instance
        }

        /**
         * 单例获取实例
         *
         * @return 本类实例
         */
        fun get(): RecordNormalVoiceUtils? {
            if (getInstance() == null) {
                setInstance(RecordNormalVoiceUtils())
            }
            return getInstance()
        }

        private fun getInstance(): RecordNormalVoiceUtils? {
            return instance
        }
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        mOnPlayListener?.playFinish()
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true
    }

    override fun onCompletion(mp: MediaPlayer?) {
        mOnPlayListener?.playFinish()
    }

    override fun onPrepared(mp: MediaPlayer?) {
        if (mStartWhenPrepared == true) mp?.start()
        // Cleared once loaded, so pause and restore from now on act on the player directly.
        mStartWhenPrepared = null
    }

    fun pause() {
        // Example: pause during loading sets the flag to false, so onPrepared skips start; a later
        // restore then calls start on the ready player.
        if (mStartWhenPrepared != null) {
            mStartWhenPrepared = false
        } else if (mPlayer != null) {
            mPlayer!!.pause()
        }
    }

    fun restore() {
        if (mStartWhenPrepared != null) {
            mStartWhenPrepared = true
        } else if (mPlayer != null) {
            mPlayer!!.start()
        }
    }

    /**
     * 播放语音
     *
     */
    fun playVoice(voiceUrl: String) {
        // Closing first releases any earlier player and sends playFinish to whichever listener is
        // set at that moment.
        closeVoice()
        mPlayer = MediaPlayer()
        try {
            if (null != mPlayer) {
                mPlayer!!.setDataSource(voiceUrl)
                mPlayer!!.setOnCompletionListener(this)
                mPlayer!!.setOnErrorListener(this)
                mPlayer!!.setOnPreparedListener(this)
                // prepareAsync() loads in the background, so a network URL does not block the
                // calling thread; onPrepared starts it.
                mStartWhenPrepared = true
                mPlayer!!.prepareAsync()
            }
        } catch (e: Exception) {
            // setDataSource can throw on a bad path; reporting playFinish lets the listener stop
            // its playing state.
            mOnPlayListener?.playFinish()
            LogManager.e(TAG, "播放出错--" + e.message)
        }

    }

    /**
     * 关闭语音
     */
    fun closeVoice() {
        // Fires even when there is no player, so every call reports a finish to the listener.
        mOnPlayListener?.playFinish()
        mStartWhenPrepared = null
        if (null != mPlayer) {
            mPlayer!!.stop()
            mPlayer!!.release()
            mPlayer = null
        }
    }

    /**
     * 弹出Toast
     *
     * @param context
     * @param toastStr
     */
    protected fun showToast(context: Context, toastStr: String) {
        ToastUtils.get()?.showToast(context, toastStr)
    }

    /**
     * 录音播放回调
     *
     */
    interface OnPlayListener {
        fun playFinish()
    }

}
