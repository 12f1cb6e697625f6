/*
 * Attaches a debouncing click listener to title_back_fl that calls the activity's back with the
 * clicked view, and keeps the view so unbind can remove the listener.
 */
package com.pelderio.english.community.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Connects the back view of the all-comments screen to back().
 */
public final class DayOneCommentActivity_ViewBinding implements Unbinder {
  private DayOneCommentActivity target;

  private View viewTitleBackFl;

  public DayOneCommentActivity_ViewBinding(DayOneCommentActivity target) {
    // Looks up against the window's decor view, so setContentView has to come first or
    // findRequiredView throws.
    this(target, target.getWindow().getDecorView());
  }

  public DayOneCommentActivity_ViewBinding(final DayOneCommentActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.title_back_fl, "method 'back'");
    viewTitleBackFl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Throws on a second call, since the first clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewTitleBackFl.setOnClickListener(null);
    viewTitleBackFl = null;
  }
}
