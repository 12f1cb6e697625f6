package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Binds the back and share icons of the theme lesson title bar.
 */
public final class ThemeDetailActivity_ViewBinding implements Unbinder {
  private ThemeDetailActivity target;

  private View view2131297194;

  private View view2131297195;

  /**
   * Lookups run against the window decor view, so the content view has to be set before this is
   * built.
   */
  public ThemeDetailActivity_ViewBinding(ThemeDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ThemeDetailActivity_ViewBinding(final ThemeDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_theme_detail_back, "method 'back'");
    view2131297194 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_theme_detail_share, "method 'share'");
    view2131297195 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind() may run only once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131297194.setOnClickListener(null);
    view2131297194 = null;
    view2131297195.setOnClickListener(null);
    view2131297195 = null;
  }
}
