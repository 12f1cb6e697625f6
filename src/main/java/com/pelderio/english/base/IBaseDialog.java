package com.pelderio.english.base;

import android.view.View;

/**
 * Used in onCreateDialog: the layout is inflated and bound, then initViews gets the root.
 */
public interface IBaseDialog {

    //布局
    int bindLayout();

    //控件
    void initViews(View rootView);

}
