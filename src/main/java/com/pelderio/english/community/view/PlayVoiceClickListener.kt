/*
 * Click listener that plays a comment row's voice. It first stops the slow and normal players' gif
 * animations, then passes the row's cvoide value to PlayVoiceUtils with the gif and play icon
 * found in rootView. A null row or value passes an empty string.
 */
package com.pelderio.english.community.view

import android.view.View
import android.widget.ImageView
import com.pelderio.english.R
import com.pelderio.english.community.entity.DayOneComment
import com.pelderio.english.utils.NormalPlayUtils
import com.pelderio.english.utils.PlayVoiceUtils
import com.pelderio.english.utils.SlowPlayUtils
import pl.droidsonroids.gif.GifImageView

class PlayVoiceClickListener(private val rootView: View, private val item: DayOneComment.RowsEntity?) : View.OnClickListener {

    override fun onClick(v: View?) {
        //1.首先停止其他gif播放
        SlowPlayUtils.stopGifImage()
        NormalPlayUtils.stopGifImage()
        //2.开启播放
        PlayVoiceUtils.setOnclickListener(item?.cvoide ?: "", rootView.findViewById<GifImageView>(R.id.gif_comment_voice_play), rootView.findViewById<ImageView>(R.id.iv_comment_voice_play))
    }

}
