/*
 * Gives btn_reserve_success_ok a debouncing click listener that calls the dialog's sure with the
 * clicked view, and keeps the view so unbind can detach it.
 */
package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Dialog binding with no window-based constructor: source is the dialog_reserve_success root.
 */
public final class ReserveSuccessDialog_ViewBinding implements Unbinder {
  private ReserveSuccessDialog target;

  private View view2131297229;

  /**
   * Runs after the dialog layout is inflated; if btn_reserve_success_ok is absent,
   * findRequiredView throws IllegalStateException naming sure.
   */
  public ReserveSuccessDialog_ViewBinding(final ReserveSuccessDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_reserve_success_ok, "method 'sure'");
    view2131297229 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sure(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind() may run only once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener stops a late click from calling sure after unbind.
    view2131297229.setOnClickListener(null);
    view2131297229 = null;
  }
}
