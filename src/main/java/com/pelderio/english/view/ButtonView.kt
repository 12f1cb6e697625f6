/*
 * Builds a compound button from the button_view layout. It reads an image and a label from the XML
 * attributes, then sets them on the image and text children. This happens once, in the
 * constructor, and no later setter is offered.
 */
package com.pelderio.english.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelderio.english.R

@SuppressLint("CustomViewStyleable")
class ButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr){

    init {
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?){
        // A missing image falls back to R.drawable.user, and a missing text gives null, which shows
        // as empty.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonView, 0, 0)
        val imgSrc = typedArray.getResourceId(R.styleable.ButtonView_btnImageSrc, R.drawable.user)

        val btnType = typedArray.getString(R.styleable.ButtonView_btnText)

        // With a non-null root and the default attachToRoot, inflate adds the layout's views as
        // children of this and returns this, so buttonView is the ButtonView itself.
        val buttonView = LayoutInflater.from(context).inflate(R.layout.button_view, this)
        buttonView?.run {
            // The safe call skips setting the image if the layout has no iv_btn_view, and does not
            // throw.
            findViewById<ImageView>(R.id.iv_btn_view)?.setImageResource(imgSrc)
        }

        buttonView?.run {
            findViewById<TextView>(R.id.tv_btn_view)?.setText(btnType)
        }

        // All attribute reads come before recycle, which hands the TypedArray back for reuse.
        typedArray.recycle()
    }
}
