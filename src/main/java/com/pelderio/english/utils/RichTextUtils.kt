package com.pelderio.english.utils

import android.content.Context
import android.widget.TextView

import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText

object RichTextUtils{
    /**
     * Run before setText so that images it loads have a cache directory.
     */
    fun init(context: Context?){
        RichText.initCacheDir(context)
    }

    /**
     * Images fill the view's width and keep their aspect ratio through a wrap-content height. The
     * text is bound to the view's context (the screen), which clear(context) releases.
     */
    fun setText(string: String?,textView: TextView?){
        RichText.from(string)
                .bind(textView?.context)
                .showBorder(false)
                .size(ImageHolder.MATCH_PARENT, ImageHolder.WRAP_CONTENT)
                .into(textView)
    }

    fun clear(context: Context?){
        RichText.clear(context)
    }

}
