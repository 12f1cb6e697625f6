package com.pelderio.english.base

import android.content.Context
import android.view.View

/**
 * The activity passes null to initViews, while the fragment passes its inflated root; doBusiness
 * runs after it.
 */
interface IBaseView {

    //布局
    fun bindLayout(): Int

    //控件
    fun initViews(rootView: View?)

    //业务
    fun doBusiness(context: Context)

}
