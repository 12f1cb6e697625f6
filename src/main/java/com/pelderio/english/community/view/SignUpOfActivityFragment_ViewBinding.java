/*
 * Attaches debouncing click listeners to the cancel and ok views of the sign-up dialog, sending
 * clicks to signUpCancel and signUpOk with the clicked view, and keeps both views so unbind can
 * detach them.
 */
package com.pelderio.english.community.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * A dialog fragment binding with no single-argument constructor: BaseDialogFragment passes the
 * inflated dialog view as source.
 */
public final class SignUpOfActivityFragment_ViewBinding implements Unbinder {
  private SignUpOfActivityFragment target;

  private View viewSignupCancel;

  private View viewSignupOk;

  /**
   * source must be the view that holds both tv_signup_cancel and tv_signup_ok; if either is
   * missing, findRequiredView throws IllegalStateException.
   */
  public SignUpOfActivityFragment_ViewBinding(final SignUpOfActivityFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_signup_cancel, "method 'signUpCancel'");
    viewSignupCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpCancel(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_signup_ok, "method 'signUpOk'");
    viewSignupOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpOk(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewSignupCancel.setOnClickListener(null);
    viewSignupCancel = null;
    viewSignupOk.setOnClickListener(null);
    viewSignupOk = null;
  }
}
