/*
 * Finds four views in the activity's window and sets debouncing click listeners that pass each
 * click, with the clicked view, to the activity: back, two views sharing activityDetailShare, and
 * activityDetailSignUp. The view fields keep the references so unbind can clear the listeners and
 * drop the activity.
 */
package com.pelderio.english.community.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Wires the activity detail screen: back, the two share views and the sign-up button.
 */
public final class ActivityDetailActivity_ViewBinding implements Unbinder {
  private ActivityDetailActivity target;

  private View viewTopBack;

  private View viewShareIcon;

  private View viewShareText;

  private View viewCommit;

  public ActivityDetailActivity_ViewBinding(ActivityDetailActivity target) {
    // Binding against the decor view means the content view must already be set, or
    // findRequiredView throws because the id is missing.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityDetailActivity_ViewBinding(final ActivityDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the method in this string when the id
    // is not under source.
    view = Utils.findRequiredView(source, R.id.iv_top_back, "method 'back'");
    viewTopBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_activity_detail_share, "method 'activityDetailShare'");
    viewShareIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activityDetailShare(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_activity_detail_share, "method 'activityDetailShare'");
    viewShareText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activityDetailShare(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_activity_detail_commit, "method 'activityDetailSignUp'");
    viewCommit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activityDetailSignUp(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed so the views stop holding the activity through the click callbacks.
    viewTopBack.setOnClickListener(null);
    viewTopBack = null;
    viewShareIcon.setOnClickListener(null);
    viewShareIcon = null;
    viewShareText.setOnClickListener(null);
    viewShareText = null;
    viewCommit.setOnClickListener(null);
    viewCommit = null;
  }
}
