/*
 * Toggles voice playback on click, using one shared GIF drawable and the RecordVoiceUtils player.
 * It has three click entry points that differ only in the background image they set.
 * startPlayVoice must build the drawable first. A click with a new URL attaches the drawable to
 * the given view and starts loading that voice, while a repeat click on the same URL pauses or
 * resumes it. The player's playFinish callback runs stopGifImage, which stops the animation.
 */
package com.pelderio.english.utils

import android.content.Context
import android.widget.ImageView
import com.pelderio.english.R
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

object PlayVoiceUtils {

    /**
     * All three click handlers share this state, so the same URL clicked through any of them
     * counts as one voice.
     */
    private var isPlaying = false
    /**
     * Built by startPlayVoice and null until then, so a click before it clears the GIF view
     * instead of animating.
     */
    private var mGifDrawable: GifDrawable?=null
    private var isFirstPlay:Boolean = true
    private var mVoicePath = ""

    private fun  initPlayStatus(){
        isPlaying = false
        isFirstPlay = true
    }

    /**开始播放语音
     */
    fun startPlayVoice(context: Context, gifImageView: GifImageView,iconId:Int = R.drawable.voice_playback_icon){
        // Resets both flags, so the next click plays from the start even for the last URL used.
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
            // Example: A is playing and B is clicked; both flags reset, B is loaded, and the
            // toggle below ends with isPlaying true. A second click on B then pauses it.
            isPlaying = false
            mVoicePath = voiceUrl
        }
        if(isFirstPlay){
            isFirstPlay = false
            // Only the first click on a URL changes the background; later clicks only pause and
            // resume.
            imageView.setImageResource(R.drawable.voice_playback_bg)
            gifImageView.setImageDrawable(mGifDrawable)
            mGifDrawable?.reset()
            mGifDrawable?.start()
            RecordVoiceUtils.get()?.playVoice(voiceUrl)
            // Replaced on every new URL, so only the voice started last drives stopGifImage on
            // finish.
            RecordVoiceUtils.get()?.mOnPlayListener = object : RecordVoiceUtils.OnPlayListener{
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
            // stopGifImage has already paused the player, so this repeats the pause.
            RecordVoiceUtils.get()?.pause()
        }else{
            isPlaying = true
            mGifDrawable?.start()
            RecordVoiceUtils.get()?.restore()
        }
    }
    fun setChatLeftOnclickListener(voiceUrl:String,gifImageView: GifImageView,imageView: ImageView){
        if( voiceUrl != mVoicePath){
            isFirstPlay = true
            isPlaying = false
            mVoicePath = voiceUrl
        }
        if(isFirstPlay){
            isFirstPlay = false
            // Uses the left chat background; everything else matches setOnclickListener.
            imageView.setImageResource(R.drawable.iv_item_chat_left)
            gifImageView.setImageDrawable(mGifDrawable)
            mGifDrawable?.reset()
            mGifDrawable?.start()
            RecordVoiceUtils.get()?.playVoice(voiceUrl)
            RecordVoiceUtils.get()?.mOnPlayListener = object : RecordVoiceUtils.OnPlayListener{
                override fun playFinish() {
                    stopGifImage()
                }
            }
        }
        if (isPlaying){
            stopGifImage()
            isPlaying = false
            RecordVoiceUtils.get()?.pause()
        }else{
            isPlaying = true
            mGifDrawable?.start()
            RecordVoiceUtils.get()?.restore()
        }
    }
    fun setChatRightOnclickListener(voiceUrl:String,gifImageView: GifImageView,imageView: ImageView){
        if( voiceUrl != mVoicePath){
            isFirstPlay = true
            isPlaying = false
            mVoicePath = voiceUrl
        }
        if(isFirstPlay){
            isFirstPlay = false
            // Uses the right chat background; everything else matches setOnclickListener.
            imageView.setImageResource(R.drawable.iv_item_chat_right)
            gifImageView.setImageDrawable(mGifDrawable)
            mGifDrawable?.reset()
            mGifDrawable?.start()
            RecordVoiceUtils.get()?.playVoice(voiceUrl)
            RecordVoiceUtils.get()?.mOnPlayListener = object : RecordVoiceUtils.OnPlayListener{
                override fun playFinish() {
                    stopGifImage()
                }
            }
        }
        if (isPlaying){
            stopGifImage()
            isPlaying = false
            RecordVoiceUtils.get()?.pause()
        }else{
            isPlaying = true
            mGifDrawable?.start()
            RecordVoiceUtils.get()?.restore()
        }
    }

    /**
     * 停止动画
     */
    fun stopGifImage(){
        // isPlaying is cleared, so after playFinish the next click on the same voice plays it again.
        RecordVoiceUtils.get()?.pause()
        isPlaying = false
        mGifDrawable?.stop()
    }

    fun recycleGifImage(){
        // mGifDrawable still points at the recycled drawable until startPlayVoice builds a new
        // one.
        RecordVoiceUtils.get()?.closeVoice()
        mGifDrawable?.recycle()
    }



}
