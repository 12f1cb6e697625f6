/*
 * Sums the measured height of every row the adapter builds, adds the dividers between rows, and
 * sets the total as the ListView's layout height.
 */
package com.pelderio.english.utils

import android.view.View
import android.widget.ListView

object ListViewUtils {

    /** Gives a ListView inside a scrolling parent the height of all its rows. */
    fun setListViewHeightBasedOnChildren(listView: ListView) {
        val adapter = listView.adapter ?: return
        var height = 0
        val widthSpec = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.AT_MOST)
        for (i in 0 until adapter.count) {
            val item = adapter.getView(i, null, listView)
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED)
            height += item.measuredHeight
        }
        val params = listView.layoutParams
        // Dividers only sit between rows, so 3 rows of 40 px with a 2 px divider give 120 + 2 × 2
        // = 124; an empty adapter gives 0 because the coerce stops the divider count going
        // negative.
        params.height = height + listView.dividerHeight * (adapter.count - 1).coerceAtLeast(0)
        listView.layoutParams = params
    }
}
