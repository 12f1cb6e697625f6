/*
 * Custom ConstraintLayout that inflates a reply row into itself and fills it once, in the
 * constructor, from XML attributes: a header drawable, a name, a time, a like count and a play
 * length. Later changes to the attributes do not refresh the row.
 */
package com.pelderio.english.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelderio.english.R
import com.makeramen.roundedimageview.RoundedImageView

class ReplyView : ConstraintLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The shorter constructors pass null attrs and a zero style attribute, so every constructor
     * ends here and runs initViews.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?) {
        //获取属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReplyView, 0, 0)
        // When the attribute is absent, the header falls back to R.drawable.user, and it is set as
        // the background rather than the image.
        val resHeader = typedArray.getResourceId(R.styleable.ReplyView_replyHeaderSrc, R.drawable.user)
        val strName = typedArray.getString(R.styleable.ReplyView_replyName)
        val strTime = typedArray.getString(R.styleable.ReplyView_replyTime)
        // Missing counts default to 0, so the row shows "0" likes and a play length of 0''.
        val nLikes = typedArray.getInt(R.styleable.ReplyView_replyLikes, 0)
        val nPlayLen = typedArray.getInt(R.styleable.ReplyView_replyPlayLen, 0)

        // Inflating with this as the root attaches the layout's children directly to this view,
        // and the call returns this view.
        val replyView = LayoutInflater.from(context).inflate(R.layout.reply_view, this)

        replyView.findViewById<RoundedImageView>(R.id.iv_reply_header).setBackgroundResource(resHeader)
        replyView.findViewById<TextView>(R.id.tv_reply_name).text = strName
        replyView.findViewById<TextView>(R.id.tv_comment_time).text = strTime
        replyView.findViewById<TextView>(R.id.tv_like_nums).text = nLikes.toString()
        // For example, a play length of 12 is shown as 12''.
        replyView.findViewById<TextView>(R.id.tv_reply_playlen).text = String.format("%s''", nPlayLen)

        // The typed array must not be read after recycle, so every attribute is read above first.
        typedArray.recycle()
    }
}
