/*
 * Inflates the input_view2 layout as this view's children. It reads no attributes and exposes no
 * getters, so its content is fixed by that layout.
 */
package com.pelderio.english.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelderio.english.R

@SuppressLint("CustomViewStyleable")
class InputView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr){

    init {
        LayoutInflater.from(context).inflate(R.layout.input_view2, this)
    }


}
