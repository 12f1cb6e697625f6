/*
 * Builds a card with one rounded image and two text lines, one Chinese and one English, from the
 * dubbing_view layout. All three values come from XML attributes, read once during construction.
 */
package com.pelderio.english.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelderio.english.R
import com.makeramen.roundedimageview.RoundedImageView

@SuppressLint("CustomViewStyleable")
class DubbingShowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?){
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DubbingShowView, 0, 0)

        // Inflating into this attaches the layout's children and returns this, so the lookups
        // below search this view's own subtree.
        val dubbingView = LayoutInflater.from(context).inflate(R.layout.dubbing_view, this)

        val imgSrc = typedArray.getResourceId(R.styleable.DubbingShowView_dubbingImageSrc, R.drawable.user)
        // Either string is null when its attribute is unset, and assigning null to a TextView
        // shows empty text.
        val chineseType = typedArray.getString(R.styleable.DubbingShowView_dubbingChineseText)
        val englishType = typedArray.getString(R.styleable.DubbingShowView_dubbingEnglishText)

        // These lookups have no safe calls, so the layout must contain all three ids or
        // construction fails with a NullPointerException.
        dubbingView.findViewById<RoundedImageView>(R.id.iv_dubbing_show).setImageResource(imgSrc)

        val tvChinese = dubbingView.findViewById<TextView>(R.id.tv_dubbing_view_chinese)
        tvChinese.text = chineseType

        val tvEnglish = dubbingView.findViewById<TextView>(R.id.tv_dubbing_view_english)
        tvEnglish.text = englishType

        // Recycled only after every attribute has been read.
        typedArray.recycle()
    }
}
