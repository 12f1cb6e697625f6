/*
 * Connects three views on the customer service screen to handler methods of its activity. The
 * constructor finds each view by id under a root view, keeps a reference to it and attaches a
 * debouncing click listener that passes the clicked view to the matching handler. unbind undoes
 * this work, and until it runs the binding holds the activity and all three views.
 */
package com.pelderio.english.customer_service.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class CustomerServiceActivity_ViewBinding implements Unbinder {
  private CustomerServiceActivity target;

  private View view2131296577;

  private View view2131296559;

  private View view2131296968;

  public CustomerServiceActivity_ViewBinding(CustomerServiceActivity target) {
    // Roots the lookups at the window's decor view, so the activity's layout must already be set
    // or the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public CustomerServiceActivity_ViewBinding(final CustomerServiceActivity target, View source) {
    this.target = target;

    View view;
    // Throws if no view with this id exists under source, and the error names the handler from
    // this description.
    view = Utils.findRequiredView(source, R.id.btn_title_back, "method 'back'");
    view2131296577 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_customer_service_control, "method 'customerServiceControl'");
    view2131296559 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.customerServiceControl(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_customer_service_send, "method 'sendTextMessage'");
    view2131296968 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendTextMessage(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call throws here, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296577.setOnClickListener(null);
    view2131296577 = null;
    view2131296559.setOnClickListener(null);
    view2131296559 = null;
    view2131296968.setOnClickListener(null);
    view2131296968 = null;
  }
}
