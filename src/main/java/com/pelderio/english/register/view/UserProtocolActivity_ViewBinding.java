/*
 * Attaches the user-protocol screen's header back view to the activity's back method through a
 * debouncing click listener. unbind detaches it again and throws if it is called a second time.
 */
package com.pelderio.english.register.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class UserProtocolActivity_ViewBinding implements Unbinder {
  private UserProtocolActivity target;

  private View viewBack;

  /**
   * Looks up the view under the window decor view, so the content view must already be set.
   */
  public UserProtocolActivity_ViewBinding(UserProtocolActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserProtocolActivity_ViewBinding(final UserProtocolActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_header_left, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
