/*
 * Records microphone audio into an m4a file and plays either that file or a voice URL, telling a
 * listener when recording or playback ends. startRecordVoice stamps mStartTime and names and
 * creates the file. It then stops any running recorder on an io thread before building and
 * starting a new MediaRecorder on the main thread. stopRecordVoice stamps mEndTime, and
 * recordTimeLen subtracts the two. playVoice() loads the recorded file synchronously, while
 * playVoice(url) loads in the background and uses mStartWhenPrepared so that a pause or restore
 * during loading takes effect in onPrepared.
 */
package com.pelderio.english.utils

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Looper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException


class RecordVoiceUtils : MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    //开始录音时间
    var mStartTime: Long = 0
    /**
     * Set by startRecordVoice to Global.AUDIO_PATH followed by the start time in milliseconds and
     * ".m4a", e.g. a start time of 12345 gives AUDIO_PATH then "12345.m4a". playVoice() reads it,
     * and it is empty until the first recording.
     */
    var mRecordVoiceFilePath: String = ""
    //结束录音时间
    var mEndTime: Long = 0

    /***************音频相关  */
    private var mPlayer: MediaPlayer? = null
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Holds the chain started by startRecordVoice; a newer start, or a stop on the main thread,
     * disposes it so no recorder is built once it is no longer wanted.
     */
    var mStartRecordDisposable: Disposable? = null
    // While a voice from a URL loads: whether it starts once loaded (pause and restore set it).
    private var mStartWhenPrepared: Boolean? = null

    companion object {
        private val TAG = RecordVoiceUtils::class.java.simpleName

        /**
         * Created on first read, so get() never returns null; the public constructor still allows
         * separate instances.
         */
        private var instance: RecordVoiceUtils? = null
            get() {
                field = field ?: RecordVoiceUtils()
                return field
            }

        fun get(): RecordVoiceUtils? {
            return instance
        }
    }


    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        mOnPlayListener?.playFinish()
        LogManager.e("onError","onError err is "+what)
        // True marks the error as handled, so onCompletion is not called as well.
        return true
    }

    override fun onCompletion(mp: MediaPlayer) {
        mOnPlayListener?.playFinish()
    }

    override fun onPrepared(mp: MediaPlayer) {
        if (mStartWhenPrepared == true) mp.start()
        mStartWhenPrepared = null
    }

    private fun dispose(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    fun startRecordVoice(context:Context){
        //开始录音时间
        mStartTime= System.currentTimeMillis()
        LogManager.e(TAG,"mStartTime is "+mStartTime)
        //新建一个录音文件先
        mRecordVoiceFilePath=String.format("%s%s.m4a", Global.AUDIO_PATH, mStartTime)
        LogManager.e(TAG,"startRecordVoice mRecordVoiceFilePath is "+mRecordVoiceFilePath)
        FileUtils.createFile(context,mRecordVoiceFilePath)
        // Drops an earlier start whose recorder is not built yet, so only the latest start creates
        // one.
        dispose(mStartRecordDisposable)
        mStartRecordDisposable = Observable.fromCallable {
            // Stopping any earlier recorder runs on an io thread and also stamps mEndTime just
            // after mStartTime; the subscriber below then runs on the main thread.
            stopRecordVoice()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mediaRecorder=MediaRecorder()
                    mediaRecorder?.apply {
                        try {
                            reset()
                            // MediaRecorder needs this order: source, then output format, then
                            // file and encoder settings, then prepare and start. A call made in
                            // the wrong state throws IllegalStateException, which is caught below.
                            setAudioSource(MediaRecorder.AudioSource.DEFAULT)
                            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                            // Records at 44100 Hz and encodes AAC at 96000 bit/s.
                            setAudioSamplingRate(44100)
                            //                path是具体的音频文件地址
                            setOutputFile(mRecordVoiceFilePath)
                            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                            setAudioEncodingBitRate(96000)
                            //                录音就准备好了，start（）就开始录音了，stop（）就停止录音
                            prepare()
                            start()
                        } catch (e: IllegalStateException) {
                            // The recorder may not have started, so stop() inside stopRecordVoice
                            // throws, and its catch releases the recorder without reporting
                            // playFinish.
                            stopRecordVoice()
                            LogManager.e(TAG, "录音出错了--IllegalStateException")
                        } catch (e: IOException) {
                            stopRecordVoice()
                            LogManager.e(TAG, "录音出错了--IOException")
                        }

                    }

                }

    }

    /**
     * stop() throws if no audio was captured, e.g. when called right after start. The catch then
     * releases without reset. finally always stamps mEndTime, even when no recorder existed. A stop
     * on the main thread (the user's) also drops a start still on its way; the start's own stop
     * runs on the io thread.
     */
    fun stopRecordVoice() {
        if (Looper.myLooper() == Looper.getMainLooper()) dispose(mStartRecordDisposable)
        try{
            //                置空所有的监听
            mediaRecorder?.setOnErrorListener(null)
            mediaRecorder?.setOnInfoListener(null)
            mediaRecorder?.setPreviewDisplay(null)
            mediaRecorder?.stop()
            mediaRecorder?.reset()
            mediaRecorder?.release()
            mediaRecorder = null
            // Also reached when no recorder exists, since every call above is null-safe, so a stop
            // with nothing recording still reports playFinish.
            mOnPlayListener?.playFinish()
        }catch (e:Exception){
            mediaRecorder?.release()
            mediaRecorder=null
            LogManager.e(TAG, "停止出错了--Exception")
        }finally {
            mEndTime= System.currentTimeMillis()
            LogManager.e(TAG,"mEndTime is "+mEndTime)
        }



    }


    fun playVoice() {
        closeVoice()
        mPlayer = MediaPlayer()
        try {
            mPlayer?.apply {
                // Blocks in prepare() until the local file is loaded. No listeners are attached
                // here, so the end of this playback does not call playFinish and errors are only
                // logged.
                setDataSource(mRecordVoiceFilePath)
                prepare()
                start()
            }
        } catch (e: Exception) {
            LogManager.e(TAG, "播放出错--" + e.message)
        }
    }

    val currentPosition: Int? get() {
        return mPlayer?.currentPosition
    }

    fun seekTo(position: Int) {
        mPlayer?.seekTo(position)
    }

    fun pause() {
        if (mStartWhenPrepared != null) mStartWhenPrepared = false else mPlayer?.pause()
    }


    fun restore() {
        if (mStartWhenPrepared != null) mStartWhenPrepared = true else mPlayer?.start()
    }

    /**
     * The voice loads in the background (a network URL would hold the calling thread) and
     * onPrepared starts it.
     */
    fun playVoice(voiceUrl: String) {
        closeVoice()
        mPlayer = MediaPlayer()
        try {
            mPlayer?.apply {
                setDataSource(voiceUrl)
                setOnCompletionListener(this@RecordVoiceUtils)
                setOnErrorListener(this@RecordVoiceUtils)
                setOnPreparedListener(this@RecordVoiceUtils)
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
    fun recordTimeLen():Long{
        // Gives the milliseconds between the start and the latest stop, e.g. a start at 1000 and a
        // stop at 4500 give 3500. The stop inside startRecordVoice also stamps mEndTime, so the
        // value covers the recording only after the user's stop.
        return mEndTime-mStartTime
    }
    protected fun showToast(context: Context, toastStr: String) {
        ToastUtils.get()?.showToast(context, toastStr)
    }
}
