/*
 * Changes GridView's height measurement so that all rows are measured, for a grid placed inside a
 * scrolling parent.
 */
package com.pelderio.english.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

class GridViewForScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridView(context, attrs, defStyleAttr){

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //让 GridView 在 ScrollView 中展开全部内容的高度
        val expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)

        // MeasureSpec keeps its mode in the top two bits, so MAX_VALUE shr 2 (536870911) is a huge
        // size that still fits. AT_MOST then lets the grid report the full height of every row.
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
