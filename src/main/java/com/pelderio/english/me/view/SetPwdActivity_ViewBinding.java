/*
 * Binds three controls of a SetPwdActivity, the back control to back and the set-password cancel
 * and ok controls to cancel and setPwdOk, each through a debounced click listener that passes the
 * tapped view.
 */
package com.pelderio.english.me.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class SetPwdActivity_ViewBinding implements Unbinder {
  private SetPwdActivity target;

  private View view7f090141;

  private View view7f09004f;

  private View view7f090050;

  public SetPwdActivity_ViewBinding(SetPwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Pass the activity's content root or any view that contains all three ids; the one-argument
   * constructor uses the window decor view instead.
   */
  public SetPwdActivity_ViewBinding(final SetPwdActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_setting_back, "method 'back'");
    view7f090141 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_dialog_set_pwd_cancel, "method 'cancel'");
    view7f09004f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_dialog_set_pwd_ok, "method 'setPwdOk'");
    view7f090050 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setPwdOk(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling target first marks the binding cleared, so a second call throws here before it
    // reaches the view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f090141.setOnClickListener(null);
    view7f090141 = null;
    view7f09004f.setOnClickListener(null);
    view7f09004f = null;
    view7f090050.setOnClickListener(null);
    view7f090050 = null;
  }
}
