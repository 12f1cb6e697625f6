/*
 * Links the course screen's back button and title menu icon to the activity's back and
 * goToDownload handlers. Each view is looked up by id under the decor view or a supplied root,
 * stored, and given a debouncing click listener. unbind removes both listeners and nulls every
 * reference, so the binding no longer holds the activity or its views.
 */
package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class CourseActivity_ViewBinding implements Unbinder {
  private CourseActivity target;

  private View view2131296577;

  private View view2131296996;

  public CourseActivity_ViewBinding(CourseActivity target) {
    // Needs the content view already set, since the lookups search under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public CourseActivity_ViewBinding(final CourseActivity target, View source) {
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
    view = Utils.findRequiredView(source, R.id.iv_title_menu, "method 'goToDownload'");
    view2131296996 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToDownload(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Throws on a repeat call, since target is null after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296577.setOnClickListener(null);
    view2131296577 = null;
    view2131296996.setOnClickListener(null);
    view2131296996 = null;
  }
}
