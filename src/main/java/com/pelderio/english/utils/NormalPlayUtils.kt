/*
 * Drives a voice-play button from one shared GIF drawable and the shared RecordNormalVoiceUtils
 * player. startPlayVoice must run first to build the drawable. Each setOnclickListener call then
 * either starts a new URL or flips play and pause on the current one. The player's playFinish
 * callback stops the animation through stopGifImage, and recycleGifImage closes the player and
 * frees the drawable.
 */
package com.pelderio.english.utils

import android.content.Context
import android.widget.ImageView
import com.pelderio.english.R
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

object NormalPlayUtils {

    /**
     * Every caller shares this state, so it tracks one voice at a time.
     */
    private  var isPlaying = false
    private var mGifDrawable: GifDrawable?=null
    /**
     * True until the current URL has been started once; a click with a different URL sets it back
     * to true.
     */
    private var isFirstPlay:Boolean = true
    private var mVoicePath = ""

    private fun  initPlayStatus(){
        isPlaying = false
        isFirstPlay = true
    }

    /**开始播放语音
     */
    fun startPlayVoice(context: Context, gifImageView: GifImageView,iconId:Int = R.drawable.voice_playback_icon){
        // Clears both flags, so the next click starts its URL from the beginning even if it equals
        // mVoicePath.
        initPlayStatus()
        try {
            mGifDrawable = GifDrawable(context.resources,
                    iconId)
            gifImageView.setFreezesAnimation(false)
            stopGifImage()
        } catch (e: Exception) {
            LogManager.e(e.toString())
        }
    }

    /**
     * 点击播放语音
     */
    fun setOnclickListener(voiceUrl:String,gifImageView: GifImageView,imageView: ImageView){
        if( voiceUrl != mVoicePath){
            isFirstPlay = true
            mVoicePath = voiceUrl
        }
        if(isFirstPlay){
            isFirstPlay = false
            imageView.setImageResource(R.drawable.voice_playback_bg)
            gifImageView.setImageDrawable(mGifDrawable)
            mGifDrawable?.reset()
            mGifDrawable?.start()
            // The new listener is assigned only after playVoice, whose closeVoice sends playFinish
            // to the listener left from the previous voice.
            RecordNormalVoiceUtils.get()?.playVoice(voiceUrl)
            RecordNormalVoiceUtils.get()?.mOnPlayListener = object : RecordNormalVoiceUtils.OnPlayListener{
                override fun playFinish() {
                    stopGifImage()
                }
            }
        }
        // Right after a first play isPlaying is false, so this falls to the else branch and leaves
        // isPlaying true.
        if (isPlaying){
            stopGifImage()
            isPlaying = false
            RecordNormalVoiceUtils.get()?.pause()
        }else{
            isPlaying = true
            mGifDrawable?.start()
            RecordNormalVoiceUtils.get()?.restore()
        }
    }

    /**
     * 停止动画
     */
    fun stopGifImage(){
        RecordNormalVoiceUtils.get()?.pause()
        isPlaying = false
        mGifDrawable?.stop()
    }

    fun recycleGifImage(){
        RecordNormalVoiceUtils.get()?.closeVoice()
        // mGifDrawable keeps pointing at the recycled drawable until startPlayVoice builds a new
        // one.
        mGifDrawable?.recycle()
    }

}
