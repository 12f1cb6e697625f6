/*
 * Hooks the title_back view to the activity's back through a debouncing click listener and holds
 * the view reference until unbind clears the listener.
 */
package com.pelderio.english.community.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Connects the back view of the resource detail screen to back().
 */
public final class LibraryDetailActivity_ViewBinding implements Unbinder {
  private LibraryDetailActivity target;

  private View viewTitleBack;

  public LibraryDetailActivity_ViewBinding(LibraryDetailActivity target) {
    // Uses the decor view as source, so the layout must be set on the window beforehand; a missing
    // title_back makes findRequiredView throw.
    this(target, target.getWindow().getDecorView());
  }

  public LibraryDetailActivity_ViewBinding(final LibraryDetailActivity target, View source) {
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
    // Unbinding twice throws, since target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewTitleBack.setOnClickListener(null);
    viewTitleBack = null;
  }
}
