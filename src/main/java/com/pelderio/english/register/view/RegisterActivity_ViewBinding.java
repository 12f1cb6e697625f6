/*
 * Connects four views of the register screen to the activity's handler methods: the register
 * button, the header back text, the user-protocol text and the send-code button. The constructor
 * looks up each view by id and attaches a debouncing click listener that passes the clicked view
 * to the matching method. The views are kept in fields so that unbind can detach every listener
 * and drop the references to the activity.
 */
package com.pelderio.english.register.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View viewRegister;

  private View viewBack;

  private View viewUserProtocol;

  private View viewSendCode;

  /**
   * Uses the window's decor view as the root, so it must run after the activity's content view is
   * set or the lookups fail.
   */
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found under source, and its message names the
    // handler that needed the view.
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'register'");
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.register(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_header_left, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_protocol_center, "method 'readUserProtocol'");
    viewUserProtocol = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.readUserProtocol(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send_code, "method 'sendVerificationCode'");
    viewSendCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendVerificationCode(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws instead of doing nothing, because target is already null.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewUserProtocol.setOnClickListener(null);
    viewUserProtocol = null;
    viewSendCode.setOnClickListener(null);
    viewSendCode = null;
  }
}
