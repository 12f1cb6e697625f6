/*
 * Builds a song card from childsong_view, with a rounded cover image, a title and a browse line,
 * all taken from XML attributes. These are set once in the constructor, and nothing is exposed
 * afterwards.
 */
package com.pelderio.english.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelderio.english.R
import com.makeramen.roundedimageview.RoundedImageView

class LearnChildSongView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr){

    init {
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?){
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LearnChildSongView, 0, 0)

        // Inflate attaches the layout to this and returns this, so songView searches this card's
        // own children.
        val songView = LayoutInflater.from(context).inflate(R.layout.childsong_view, this)

        // An unset cover falls back to R.drawable.user.
        val imgSrc = typedArray.getResourceId(R.styleable.LearnChildSongView_childSongImageSrc, R.drawable.user)
        // Unset title or browse text gives null, which shows as empty.
        val songTitle = typedArray.getString(R.styleable.LearnChildSongView_childSongTitle)
        val watchBrowse = typedArray.getString(R.styleable.LearnChildSongView_childSongBrowse)

        // These lookups have no safe calls, so the layout must contain all three ids.
        songView.findViewById<RoundedImageView>(R.id.iv_childsong_roundImage).setImageResource(imgSrc)
        songView.findViewById<TextView>(R.id.tv_childsong_title).text = songTitle
        songView.findViewById<TextView>(R.id.tv_watch_animation_browse).text = watchBrowse

        // Recycled only after the last attribute read.
        typedArray.recycle()
    }
}
