package com.pelderio.english.base;

import android.content.Context;
import android.view.View;

/**
 * The activity passes its content root to initViews, while the fragment passes its inflated root;
 * doBusiness runs after it.
 */
public interface IBaseView {

    //布局
    int bindLayout();

    //控件
    void initViews(View rootView);

    //业务
    void doBusiness(Context context);

}
