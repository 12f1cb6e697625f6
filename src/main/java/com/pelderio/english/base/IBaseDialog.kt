package com.pelderio.english.base

import android.view.View

/**
 * Used in onCreateDialog: the layout is inflated and bound, then initViews gets the root.
 */
interface IBaseDialog {

    //布局
    fun bindLayout(): Int

    //控件
    fun initViews(rootView: View?)

}
