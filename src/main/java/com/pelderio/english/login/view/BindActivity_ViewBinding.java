package com.pelderio.english.login.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class BindActivity_ViewBinding implements Unbinder {
  private BindActivity target;

  private View viewBind;

  private View viewSendCode;

  public BindActivity_ViewBinding(BindActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BindActivity_ViewBinding(final BindActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_tv_bind, "method 'bindPhoneOk'");
    viewBind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bindPhoneOk(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send_verification_code, "method 'sendVerificationCode'");
    viewSendCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendVerificationCode(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewBind.setOnClickListener(null);
    viewBind = null;
    viewSendCode.setOnClickListener(null);
    viewSendCode = null;
  }
}
