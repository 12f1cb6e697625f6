/*
 * Attaches a debouncing click listener to one view found by id under a root view, forwards taps on
 * it to the activity's back handler, and removes the listener again in unbind.
 */
package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Binds only the header back button.
 */
public final class DubbingDetailActivity_ViewBinding implements Unbinder {
  private DubbingDetailActivity target;

  private View view2131296577;

  public DubbingDetailActivity_ViewBinding(DubbingDetailActivity target) {
    // Roots the lookup at the decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public DubbingDetailActivity_ViewBinding(final DubbingDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_header_back, "method 'back'");
    view2131296577 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind can run only once, and the next call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296577.setOnClickListener(null);
    view2131296577 = null;
  }
}
