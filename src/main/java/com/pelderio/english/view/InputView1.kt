/*
 * Builds an input row from input_view1, with a left icon and an EditText whose icon and hint come
 * from XML attributes. The inflated root is kept so that editText can give callers the field to
 * read or change its text.
 */
package com.pelderio.english.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelderio.english.R

@SuppressLint("CustomViewStyleable")
class InputView1 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr){

    private var mInputViews: View? = null

    init {
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?){
        // An unset hint gives null, so no hint shows.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputView1, 0, 0)
        // An unset icon falls back to R.drawable.user.
        val imgSrc = typedArray.getResourceId(R.styleable.InputView1_inputIconSrc, R.drawable.user)

        val hintText = typedArray.getString(R.styleable.InputView1_inputHint)

        // Inflate returns this, and it is stored so that editText can search the same subtree
        // later.
        mInputViews = LayoutInflater.from(context).inflate(R.layout.input_view1, this)
        mInputViews?.run {
            findViewById<ImageView>(R.id.iv_input1_left)?.setImageResource(imgSrc)
        }

        mInputViews?.run {
            // Only the hint is set, so the field starts empty.
            findViewById<EditText>(R.id.et_input1_value)?.hint = hintText
        }

        typedArray.recycle()
    }

    /**
     * Looked up on every access; returns null only if the layout has no et_input1_value.
     */
    val editText: EditText? get() = mInputViews?.findViewById(R.id.et_input1_value)
}
