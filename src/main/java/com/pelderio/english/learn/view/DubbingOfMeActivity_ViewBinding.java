/*
 * Routes clicks on the title back button to the activity's back handler through a debouncing
 * listener. It keeps the view so that unbind can detach the listener and release both references,
 * once only.
 */
package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class DubbingOfMeActivity_ViewBinding implements Unbinder {
  private DubbingOfMeActivity target;

  private View view2131296577;

  public DubbingOfMeActivity_ViewBinding(DubbingOfMeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DubbingOfMeActivity_ViewBinding(final DubbingOfMeActivity target, View source) {
    this.target = target;

    View view;
    // Throws if btn_title_back is absent, so any layout used with this activity must contain that
    // id.
    view = Utils.findRequiredView(source, R.id.btn_title_back, "method 'back'");
    view2131296577 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296577.setOnClickListener(null);
    view2131296577 = null;
  }
}
