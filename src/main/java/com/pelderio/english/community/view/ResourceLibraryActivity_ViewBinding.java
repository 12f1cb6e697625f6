/*
 * Binds iv_signup_back, found in the activity window, to the activity's back with a debouncing
 * click listener; the stored view lets unbind detach it again.
 */
package com.pelderio.english.community.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Connects the back view of the resource library screen to back().
 */
public final class ResourceLibraryActivity_ViewBinding implements Unbinder {
  private ResourceLibraryActivity target;

  private View viewSignupBack;

  public ResourceLibraryActivity_ViewBinding(ResourceLibraryActivity target) {
    // Searches from the decor view, so the layout must be set first; if iv_signup_back is missing,
    // findRequiredView throws.
    this(target, target.getWindow().getDecorView());
  }

  public ResourceLibraryActivity_ViewBinding(final ResourceLibraryActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_signup_back, "method 'back'");
    viewSignupBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Only one unbind is allowed; the next throws as target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewSignupBack.setOnClickListener(null);
    viewSignupBack = null;
  }
}
