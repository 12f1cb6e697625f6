/*
 * Gives the icon and the label of two rows in a PersonalCenterFragment's view the same action:
 * both setting views call gotoSetting and both customer-service views call gotoCustomerService.
 * Each listener passes the tapped view, so the target can tell icon from label if it needs to.
 */
package com.pelderio.english.me.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class PersonalCenterFragment_ViewBinding implements Unbinder {
  private PersonalCenterFragment target;

  private View view7f090158;

  private View view7f090306;

  private View view7f090157;

  private View view7f090304;

  public PersonalCenterFragment_ViewBinding(final PersonalCenterFragment target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredView throws IllegalStateException when the id is not under source; views
    // are found in this order, so a missing view stops the constructor with the earlier listeners
    // already attached.
    view = Utils.findRequiredView(source, R.id.iv_me_setting, "method 'gotoSetting'");
    view7f090158 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoSetting(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_me_setting, "method 'gotoSetting'");
    view7f090306 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoSetting(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_me_customer_service, "method 'gotoCustomerService'");
    view7f090157 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoCustomerService(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_me_customer_service, "method 'gotoCustomerService'");
    view7f090304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoCustomerService(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener captured the constructor's target parameter, not the field, so detaching the
    // listeners is what stops these views from keeping the fragment reachable.
    view7f090158.setOnClickListener(null);
    view7f090158 = null;
    view7f090306.setOnClickListener(null);
    view7f090306 = null;
    view7f090157.setOnClickListener(null);
    view7f090157 = null;
    view7f090304.setOnClickListener(null);
    view7f090304 = null;
  }
}
