/*
 * Binds the title back button and the title menu icon to the activity's back and dubbingOfMe
 * handlers through debouncing click listeners. The views are looked up by id under a root view and
 * kept, so unbind can detach both listeners and release them along with the activity, once only.
 */
package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class InterestDubbingActivity_ViewBinding implements Unbinder {
  private InterestDubbingActivity target;

  private View view2131296577;

  private View view2131296996;

  public InterestDubbingActivity_ViewBinding(InterestDubbingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InterestDubbingActivity_ViewBinding(final InterestDubbingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_title_back, "method 'back'");
    view2131296577 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    // Here the iv_title_menu id opens dubbingOfMe, unlike the screens where it calls goToDownload,
    // because the action comes from this binding rather than from the layout.
    view = Utils.findRequiredView(source, R.id.iv_title_menu, "method 'dubbingOfMe'");
    view2131296996 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dubbingOfMe(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296577.setOnClickListener(null);
    view2131296577 = null;
    view2131296996.setOnClickListener(null);
    view2131296996 = null;
  }
}
