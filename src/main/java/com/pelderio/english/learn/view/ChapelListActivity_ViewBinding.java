/*
 * Binds the back button and the title menu icon of the chapel list screen to the activity's back
 * and goToDownload handlers through debouncing click listeners. The constructor must run after the
 * layout exists. unbind detaches both listeners and releases the views and the activity, and it
 * may run only once.
 */
package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class ChapelListActivity_ViewBinding implements Unbinder {
  private ChapelListActivity target;

  private View view2131296577;

  private View view2131296996;

  public ChapelListActivity_ViewBinding(ChapelListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChapelListActivity_ViewBinding(final ChapelListActivity target, View source) {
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
    // If this id is missing, the lookup throws after the back button's listener is already
    // attached.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296577.setOnClickListener(null);
    view2131296577 = null;
    view2131296996.setOnClickListener(null);
    view2131296996 = null;
  }
}
