/*
 * Wires title_back in the activity window to the activity's back method with a debouncing click
 * listener, and keeps the view so unbind can take the listener off.
 */
package com.pelderio.english.community.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Connects the back view of the daily sentence list to back().
 */
public final class OneDayListActivity_ViewBinding implements Unbinder {
  private OneDayListActivity target;

  private View viewTitleBack;

  public OneDayListActivity_ViewBinding(OneDayListActivity target) {
    // The decor view is the search root, so this works only once the content view is in place.
    this(target, target.getWindow().getDecorView());
  }

  public OneDayListActivity_ViewBinding(final OneDayListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.title_back, "method 'back'");
    viewTitleBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Throws if called again after a first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewTitleBack.setOnClickListener(null);
    viewTitleBack = null;
  }
}
