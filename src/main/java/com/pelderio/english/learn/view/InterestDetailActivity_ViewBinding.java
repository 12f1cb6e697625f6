/*
 * Each of two header views is found by id under a root view, stored, and given a debouncing click
 * listener that forwards the tapped view to back or share on the activity. unbind removes both
 * listeners and releases the views and the activity, and a second call throws.
 */
package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Binds the header back and share icons.
 */
public final class InterestDetailActivity_ViewBinding implements Unbinder {
  private InterestDetailActivity target;

  private View view2131296577;

  private View view2131296578;

  public InterestDetailActivity_ViewBinding(InterestDetailActivity target) {
    // Needs the activity's layout set first, since the decor view is the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  public InterestDetailActivity_ViewBinding(final InterestDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_header_back, "method 'back'");
    view2131296577 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_header_share, "method 'share'");
    view2131296578 = view;
    // Rapid taps are dropped until the debouncing listener re-enables, so one burst of taps does
    // not start several shares.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296577.setOnClickListener(null);
    view2131296577 = null;
    view2131296578.setOnClickListener(null);
    view2131296578 = null;
  }
}
