/*
 * Custom ConstraintLayout that inflates a card into itself and sets its image, name and browse
 * text from XML attributes during construction. It keeps the inflated root, so the three getters
 * can hand out the child views for later changes.
 */
package com.pelderio.english.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelderio.english.R
import com.makeramen.roundedimageview.RoundedImageView

class WatchAnimationView : ConstraintLayout {

    /**
     * Property initializers run before the constructor body, so this is null until initViews
     * stores the inflate result, which is this view itself.
     */
    private var mWatchAnimationView: View? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?) {
        //获取属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WatchAnimationView, 0, 0)
        mWatchAnimationView = LayoutInflater.from(context).inflate(R.layout.watch_animation_view, this)
        // An absent image falls back to the default drawable.
        val resAnimation = typedArray.getResourceId(R.styleable.WatchAnimationView_watchAnimationImageSrc, R.drawable.musician_and_wolf_icon)
        val strName = typedArray.getString(R.styleable.WatchAnimationView_watchAnimationName)
        val strBrowse = typedArray.getString(R.styleable.WatchAnimationView_watchAnimationBrowse)
        mWatchAnimationView?.apply {
            // Unlike ReplyView's header, the drawable here is set as the image, not the
            // background.
            findViewById<RoundedImageView>(R.id.iv_watch_animation_bg).setImageResource(resAnimation)
            // A missing name or browse attribute gives null, which shows as empty text.
            findViewById<TextView>(R.id.tv_watch_animation_name).text = strName
            findViewById<TextView>(R.id.tv_watch_animation_browse).text = strBrowse
        }
        typedArray.recycle()
    }

    /**
     * Each getter calls findViewById on every access and returns null only before initViews has
     * run.
     */
    val watchAnimationImage: ImageView? get() {
        return if (mWatchAnimationView != null) {
            mWatchAnimationView!!.findViewById<RoundedImageView>(R.id.iv_watch_animation_bg)
        } else {
            null
        }
    }

    val watchAnimationName: TextView? get() {
        return if (mWatchAnimationView != null) {
            mWatchAnimationView!!.findViewById<TextView>(R.id.tv_watch_animation_name)
        } else {
            null
        }
    }

    val watchAnimationBrowse: TextView? get() {
        return if (mWatchAnimationView != null) {
            mWatchAnimationView!!.findViewById<TextView>(R.id.tv_watch_animation_browse)
        } else {
            null
        }
    }
}
