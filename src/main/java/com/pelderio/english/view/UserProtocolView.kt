/*
 * Custom ConstraintLayout that shows a fixed layout and reads no attributes.
 */
package com.pelderio.english.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelderio.english.R

class UserProtocolView : ConstraintLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        // Because the root is this, the inflated children join this view directly.
        LayoutInflater.from(context).inflate(R.layout.user_protocol_view, this)
    }
}
