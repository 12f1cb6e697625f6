/*
 * Routes clicks in the share dialog to the fragment. The WeChat text and icon both call
 * shareWeChat, the friends text and icon both call shareFriends, and the cancel view calls
 * shareCancel. Each view is looked up by id in source and gets its own debouncing listener, and
 * unbind clears all five listeners and references.
 */
package com.pelderio.english.share.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class ShareDialogFragment_ViewBinding implements Unbinder {
  private ShareDialogFragment target;

  private View viewWeChatText;

  private View viewWeChatIcon;

  private View viewFriendsText;

  private View viewFriendsIcon;

  private View viewCancel;

  /**
   * This is the only constructor, so the caller must pass the fragment's inflated root as source;
   * unlike the activity bindings, it has no window-based lookup.
   */
  public ShareDialogFragment_ViewBinding(final ShareDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.wx_share_btn, "method 'shareWeChat'");
    viewWeChatText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareWeChat(v);
      }
    });
    // Each view needs its own field because unbind must clear the listener on the icon as well as
    // on the text.
    view = Utils.findRequiredView(source, R.id.wx_share_icon, "method 'shareWeChat'");
    viewWeChatIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareWeChat(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_friends_btn, "method 'shareFriends'");
    viewFriendsText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareFriends(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_friends_icon, "method 'shareFriends'");
    viewFriendsIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareFriends(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'shareCancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareCancel(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Calling unbind twice throws, since target is already null.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewWeChatText.setOnClickListener(null);
    viewWeChatText = null;
    viewWeChatIcon.setOnClickListener(null);
    viewWeChatIcon = null;
    viewFriendsText.setOnClickListener(null);
    viewFriendsText = null;
    viewFriendsIcon.setOnClickListener(null);
    viewFriendsIcon = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
