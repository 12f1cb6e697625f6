package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Binds the back icon of the comment list (iv_back, inside title_back_fl).
 */
public final class ThemeCommentActivity_ViewBinding implements Unbinder {
  private ThemeCommentActivity target;

  private View view2131297140;

  /**
   * Lookups run against the window decor view, so the content view has to be set before this is
   * built.
   */
  public ThemeCommentActivity_ViewBinding(ThemeCommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ThemeCommentActivity_ViewBinding(final ThemeCommentActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    view2131297140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind() may run only once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131297140.setOnClickListener(null);
    view2131297140 = null;
  }
}
