package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Binds the header back icon of one work paper.
 */
public final class WorkPaperDetailActivity_ViewBinding implements Unbinder {
  private WorkPaperDetailActivity target;

  private View view2131297179;

  /**
   * Lookups run against the window decor view, so the content view has to be set before this is
   * built.
   */
  public WorkPaperDetailActivity_ViewBinding(WorkPaperDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WorkPaperDetailActivity_ViewBinding(final WorkPaperDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_header_back, "method 'back'");
    view2131297179 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind() may run only once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131297179.setOnClickListener(null);
    view2131297179 = null;
  }
}
