/*
 * Builds a title bar from header_view. It has a centred title, an optional left icon, an optional
 * right icon and optional right text, plus a background colour. Each part's content, colour and
 * visibility come from XML attributes with fixed defaults. Everything is applied once in the
 * constructor, and no getters or setters are exposed.
 */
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
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0)

        val headerView = LayoutInflater.from(context).inflate(R.layout.header_view, this)

        val title = typedArray.getString(R.styleable.HeaderView_headerTitle)
        // An unset title colour falls back to the app's white colour resource.
        val titleColor = typedArray.getColor(
            R.styleable.HeaderView_headerTitleColor,
            ContextCompat.getColor(context, R.color.white)
        )

        // By default the left icon is shown and the right icon is hidden.
        val leftArrow = typedArray.getBoolean(R.styleable.HeaderView_headerLeftArrow, true)
        val leftIconSrc = typedArray.getResourceId(R.styleable.HeaderView_headerLeftIcon, R.drawable.back_icon)

        val rightIcon = typedArray.getResourceId(R.styleable.HeaderView_headerRightIcon, R.drawable.forward_icon)
        val rightArrow = typedArray.getBoolean(R.styleable.HeaderView_headerRightArrow, false)
        val rightText = typedArray.getString(R.styleable.HeaderView_headerRightText)
        // The right text stays hidden unless headerRightTextEnable is true, even when
        // headerRightText is given.
        val rightTextEnable = typedArray.getBoolean(R.styleable.HeaderView_headerRightTextEnable, false)
        val rightTextColor = typedArray.getColor(
            R.styleable.HeaderView_headerRightTextColor,
            ContextCompat.getColor(context, R.color.light_black)
        )
        // The default of 0 is a fully transparent ARGB colour, so an unset background lets
        // whatever lies behind show through.
        val backgroundColor = typedArray.getColor(R.styleable.HeaderView_headerBackgroundColor, 0)

        // Each line looks the child up again with a non-null call, so header_view must contain all
        // five ids.
        headerView.findViewById<TextView>(R.id.tv_header_title).setText(title)
        headerView.findViewById<TextView>(R.id.tv_header_title).setTextColor(titleColor)
        // GONE removes the icon from layout, so it also takes no space.
        headerView.findViewById<ImageView>(R.id.iv_header_left).visibility = if(leftArrow) View.VISIBLE else View.GONE
        headerView.findViewById<ImageView>(R.id.iv_header_left).setImageResource(leftIconSrc)
        headerView.findViewById<TextView>(R.id.tv_header_right).setText(rightText)
        headerView.findViewById<TextView>(R.id.tv_header_right).visibility = if(rightTextEnable) View.VISIBLE else View.GONE
        headerView.findViewById<TextView>(R.id.tv_header_right).setTextColor(rightTextColor)
        headerView.findViewById<ImageView>(R.id.iv_header_right).visibility = if(rightArrow) View.VISIBLE else View.GONE
        headerView.findViewById<ImageView>(R.id.iv_header_right).setImageResource(rightIcon)
        // The colour goes on the inner header_lay, not on the HeaderView itself.
        headerView.findViewById<ConstraintLayout>(R.id.header_lay).setBackgroundColor(backgroundColor)

        typedArray.recycle()
    }
}
