/*
 * Wires four views of the forgotten-password screen to handler methods of its activity: confirm,
 * back, send verification code and the user protocol link. Each view is found by id under a root
 * view, stored, and given a debouncing click listener that forwards the clicked view. unbind
 * removes all four listeners and drops the stored views and the activity.
 */
package com.pelderio.english.forget.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class ForgetPwdActivity_ViewBinding implements Unbinder {
  private ForgetPwdActivity target;

  private View view2131296322;

  private View view2131296577;

  private View view2131296334;

  private View view2131297084;

  public ForgetPwdActivity_ViewBinding(ForgetPwdActivity target) {
    // The decor view is used as the root, so this form works only after the activity's content
    // view is set.
    this(target, target.getWindow().getDecorView());
  }

  public ForgetPwdActivity_ViewBinding(final ForgetPwdActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_forget_pwd_ok, "method 'forgetPwdOk'");
    view2131296322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPwdOk(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_title_back, "method 'back'");
    view2131296577 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    // Clicks that arrive before the debouncing listener re-enables after a handled click are
    // dropped, so taps landing in that window do not reach sendVerificationCode again.
    view = Utils.findRequiredView(source, R.id.btn_forget_pwd_send_verification_code, "method 'sendVerificationCode'");
    view2131296334 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendVerificationCode(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_protocol_center, "method 'readUserProtocol'");
    view2131297084 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.readUserProtocol(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes any second unbind call throw here, before it reaches the view
    // fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296322.setOnClickListener(null);
    view2131296322 = null;
    view2131296577.setOnClickListener(null);
    view2131296577 = null;
    view2131296334.setOnClickListener(null);
    view2131296334 = null;
    view2131297084.setOnClickListener(null);
    view2131297084 = null;
  }
}
