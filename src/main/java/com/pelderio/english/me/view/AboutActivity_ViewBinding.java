/*
 * Connects the back control in an AboutActivity's layout to its back method and detaches it again
 * in unbind; build the binding only after the layout is inflated, since the lookup needs that view
 * to exist.
 */
package com.pelderio.english.me.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View view7f090141;

  /**
   * Uses the window's decor view as the search root, so the lookup covers the whole activity.
   */
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ic_back, "method 'back'");
    view7f090141 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f090141.setOnClickListener(null);
    view7f090141 = null;
  }
}
