package com.pelderio.english.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.pelderio.english.R

@SuppressLint("CustomViewStyleable")
class HeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?){
        // Indices 0 to 9 are positions in the generated R.styleable.HeaderView array, not the
        // order of the reads here.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0)

        val headerView = LayoutInflater.from(context).inflate(R.layout.header_view, this)

        val title = typedArray.getString(0)
        val titleColor = typedArray.getColor(
            1,
            ContextCompat.getColor(context, R.color.white)
        )

        // By default the left back arrow shows, while the right arrow and right text stay hidden.
        val leftArrow = typedArray.getBoolean(4, true)
        val leftIconSrc = typedArray.getResourceId(3, R.drawable.back_icon)

        val rightIcon = typedArray.getResourceId(6, R.drawable.forward_icon)
        val rightArrow = typedArray.getBoolean(7, false)
        val rightText = typedArray.getString(9)
        val rightTextEnable = typedArray.getBoolean(8, false)
        val rightTextColor = typedArray.getColor(
            5,
            ContextCompat.getColor(context, R.color.light_black)
        )
        // Default 0 is a fully transparent ARGB colour, so an unset background lets the parent
        // show through.
        val backgroundColor = typedArray.getColor(2, 0)

        headerView.findViewById<TextView>(R.id.tv_header_title).setText(title)
        headerView.findViewById<TextView>(R.id.tv_header_title).setTextColor(titleColor)
        headerView.findViewById<ImageView>(R.id.iv_header_left).visibility = if(leftArrow) View.VISIBLE else View.GONE
        headerView.findViewById<ImageView>(R.id.iv_header_left).setImageResource(leftIconSrc)
        // The right text is set even when hidden, so making it visible later needs no
        // reassignment. An unset text gives null, which shows as empty.
        headerView.findViewById<TextView>(R.id.tv_header_right).setText(rightText)
        headerView.findViewById<TextView>(R.id.tv_header_right).visibility = if(rightTextEnable) View.VISIBLE else View.GONE
        headerView.findViewById<TextView>(R.id.tv_header_right).setTextColor(rightTextColor)
        headerView.findViewById<ImageView>(R.id.iv_header_right).visibility = if(rightArrow) View.VISIBLE else View.GONE
        headerView.findViewById<ImageView>(R.id.iv_header_right).setImageResource(rightIcon)
        headerView.findViewById<ConstraintLayout>(R.id.header_lay).setBackgroundColor(backgroundColor)

        typedArray.recycle()
    }
}
