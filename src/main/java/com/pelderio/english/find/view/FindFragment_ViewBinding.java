/*
 * Connects two image views of a fragment to its two watch handlers through debouncing click
 * listeners, and keeps each view so unbind can detach the listeners. There is no single-argument
 * constructor, so the caller must supply the inflated layout as source. unbind may run only once.
 */
package com.pelderio.english.find.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class FindFragment_ViewBinding implements Unbinder {
  private FindFragment target;

  private View view2131297107;

  private View view2131297108;

  public FindFragment_ViewBinding(final FindFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_watch_animation_view, "method 'watchAnimationView'");
    view2131297107 = view;
    // The debouncing listener drops clicks that arrive before it re-enables after a handled click,
    // so a rapid burst of taps does not call watchAnimationView once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.watchAnimationView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_watch_animation_view2, "method 'watchAnimationView2'");
    view2131297108 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.watchAnimationView2(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A repeat call throws here, so it never reaches the view fields that were already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131297107.setOnClickListener(null);
    view2131297107 = null;
    view2131297108.setOnClickListener(null);
    view2131297108 = null;
  }
}
