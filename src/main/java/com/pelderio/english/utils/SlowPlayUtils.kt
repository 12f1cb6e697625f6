package com.pelderio.english.utils

import android.content.Context
import android.widget.ImageView
import com.pelderio.english.R
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * 原声 : 原声录音播放
 */
object SlowPlayUtils {

    private var mGifDrawable: GifDrawable? = null //gif图片
    private var isPlaying = false //播放状态
    private var isFirstPlay = true //是否是第一次播放
    private var mVoicePath = "" //语音路径


    //初始化播放状态
    private fun initPlayStatus() {
        isPlaying = false
        isFirstPlay = true
    }

    /**
     * 开始播放
     */
    fun startPlayVoice(context: Context, gifImageView: GifImageView, iconId: Int = R.drawable.voice_playback_icon) {
        // Clears the state so the next setOnclickListener call takes the first-play branch and
        // starts the clip from the beginning.
        initPlayStatus()
        try {
            mGifDrawable = GifDrawable(context.resources, iconId)
            gifImageView.setFreezesAnimation(false)
            // Leaves the gif stopped and the player paused until the first click.
            stopGifImage()
        } catch (e: Exception) {
            LogManager.e(e.toString())
        }
    }

    /**
     * 播放/暂停切换
     */
    fun setOnclickListener(voiceUrl: String, gifImageView: GifImageView, imageView: ImageView) {
        // A different URL always restarts playback from the beginning, even while another clip is
        // playing.
        if (voiceUrl != mVoicePath) {
            isFirstPlay = true
            mVoicePath = voiceUrl
        }

        //播放
        if (isFirstPlay) {
            isFirstPlay = false
            imageView.setImageResource(R.drawable.voice_playback_bg)
            gifImageView.setImageDrawable(mGifDrawable)
            mGifDrawable?.reset()
            mGifDrawable?.start()
            RecordSlowVoiceUtils.get()?.playVoice(voiceUrl)
            RecordSlowVoiceUtils.get()?.mOnPlayListener = object : RecordSlowVoiceUtils.OnPlayListener {
                // Clears isPlaying, so the next click on the same clip goes to the restore branch.
                override fun playFinish() {
                    stopGifImage()
                }
            }
        }

        // A click while playing pauses. After the first-play branch isPlaying is false, so that
        // click falls through and keeps playing.
        if (isPlaying) {//暂停
            stopGifImage()
            isPlaying = false
            RecordSlowVoiceUtils.get()?.pause()
        } else {//播放
            isPlaying = true
            mGifDrawable?.start()
            RecordSlowVoiceUtils.get()?.restore()
        }
    }

    //停止
    fun stopGifImage() {
        RecordSlowVoiceUtils.get()?.pause()
        isPlaying = false
        mGifDrawable?.stop()
    }

    //结束播放
    fun recycleGifImage() {
        RecordSlowVoiceUtils.get()?.closeVoice()
        mGifDrawable?.recycle()
    }

}
