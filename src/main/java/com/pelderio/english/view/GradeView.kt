/*
 * Shows a grade marker made of a top image, a level label and a line image, all inflated from
 * grade_view. The constructor applies the attribute values. The inflated root is kept so the two
 * image getters can hand those ImageViews to callers, who can then swap the pictures later.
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

import com.pelderio.english.R

@SuppressLint("CustomViewStyleable")
class GradeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr){

    /**
     * Set once in init to the return of inflate, which is this view, and read by the getters at
     * the bottom.
     */
    private var gradeView: View? = null

    init {
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradeView, 0, 0)
        // Unset attributes fall back to the uncompleted top image and the grade icon.
        val gradeTopImageSrc = typedArray.getResourceId(R.styleable.GradeView_gradeTopImageSrc, R.drawable.grade_top_uncompleted)
        // Null when gradeLevel is unset, which leaves the label empty.
        val gradeLevel = typedArray.getString(R.styleable.GradeView_gradeLevel)

        val gradeLineImageSrc = typedArray.getResourceId(R.styleable.GradeView_gradeLineImageSrc, R.drawable.grade_icon)

        // Inflate must run before the lookups below, because the child views only exist once they
        // are attached here.
        gradeView = LayoutInflater.from(context).inflate(R.layout.grade_view, this)
        gradeView?.run {
            findViewById<ImageView>(R.id.iv_grade)?.setImageResource(gradeTopImageSrc)
        }
        gradeView?.run {
            findViewById<TextView>(R.id.tv_grade_level)?.setText(gradeLevel)
        }
        gradeView?.run {
            findViewById<ImageView>(R.id.iv_grade_view)?.setImageResource(gradeLineImageSrc)
        }

        typedArray.recycle()
    }

    /**
     * Looks up the view on every access rather than caching it, so the result is null only if the
     * layout lacks the id.
     */
    val gradeTopImage get() = gradeView?.findViewById<ImageView>(R.id.iv_grade)
    val gradeLineImage get() = gradeView?.findViewById<ImageView>(R.id.iv_grade_view)
}
