package com.pelderio.english.main.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class VideoFinishDialogFragment_ViewBinding implements Unbinder {
  private VideoFinishDialogFragment target;

  private View viewTvQuit;

  private View viewTvQuitNotLast;

  private View viewBtnNextPlay;

  private View viewBtnNextPlayNotLast;

  public VideoFinishDialogFragment_ViewBinding(final VideoFinishDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_quit, "method 'quit'");
    viewTvQuit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_quit_not_last, "method 'quit'");
    viewTvQuitNotLast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_play, "method 'nextVideoPlay'");
    viewBtnNextPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextVideoPlay(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_play_not_last, "method 'nextVideoPlay'");
    viewBtnNextPlayNotLast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextVideoPlay(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewTvQuit.setOnClickListener(null);
    viewTvQuit = null;
    viewTvQuitNotLast.setOnClickListener(null);
    viewTvQuitNotLast = null;
    viewBtnNextPlay.setOnClickListener(null);
    viewBtnNextPlay = null;
    viewBtnNextPlayNotLast.setOnClickListener(null);
    viewBtnNextPlayNotLast = null;
  }
}
