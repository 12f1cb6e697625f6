/*
 * Wires six views of a fragment shown after dubbing to its share, viewWork and back handlers. The
 * text label and the icon for each share target are bound in pairs to the same handler, so either
 * one starts the share. There is no single-argument form: the caller passes the inflated root, and
 * each view found under it gets a debouncing click listener that unbind later removes.
 */
package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class DubbingCompletedFragment_ViewBinding implements Unbinder {
  private DubbingCompletedFragment target;

  private View view2131296989;

  private View view2131296571;

  private View view2131296988;

  private View view2131296570;

  private View view2131296321;

  private View view2131296319;

  public DubbingCompletedFragment_ViewBinding(final DubbingCompletedFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_dubbing_share_wechat, "method 'shareWeChat'");
    view2131296989 = view;
    // The debouncing listener ignores clicks that arrive before it re-enables after a handled
    // click, so rapid taps on a share view do not each start a share.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareWeChat(p0);
      }
    });
    // The icon repeats the label's handler, so shareWeChat runs for a tap on either one, with p0
    // set to the view that was tapped.
    view = Utils.findRequiredView(source, R.id.iv_dubbing_share_wechat, "method 'shareWeChat'");
    view2131296571 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareWeChat(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_dubbing_share_friends, "method 'shareWeFriends'");
    view2131296988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareWeFriends(p0);
      }
    });
    // The same label-and-icon pairing as above, here for shareWeFriends.
    view = Utils.findRequiredView(source, R.id.iv_dubbing_share_friends, "method 'shareWeFriends'");
    view2131296570 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareWeFriends(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dubbing_view_work, "method 'viewWork'");
    view2131296321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewWork(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dubbing_back, "method 'back'");
    view2131296319 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Throws if unbind already ran; after it completes, none of the six views keeps a listener
    // that points to the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296989.setOnClickListener(null);
    view2131296989 = null;
    view2131296571.setOnClickListener(null);
    view2131296571 = null;
    view2131296988.setOnClickListener(null);
    view2131296988 = null;
    view2131296570.setOnClickListener(null);
    view2131296570 = null;
    view2131296321.setOnClickListener(null);
    view2131296321 = null;
    view2131296319.setOnClickListener(null);
    view2131296319 = null;
  }
}
