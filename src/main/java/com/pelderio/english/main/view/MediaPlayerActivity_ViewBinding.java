package com.pelderio.english.main.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class MediaPlayerActivity_ViewBinding implements Unbinder {
  private MediaPlayerActivity target;

  private View viewExoPlay;

  private View viewIvMediaBack;

  private View viewIvMediaDownload;

  private View viewIvMediaShare;

  public MediaPlayerActivity_ViewBinding(MediaPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MediaPlayerActivity_ViewBinding(final MediaPlayerActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.exo_play, "method 'playVideo'");
    viewExoPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playVideo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_media_back, "method 'back'");
    viewIvMediaBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_media_download, "method 'downLoad'");
    viewIvMediaDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downLoad(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_media_share, "method 'share'");
    viewIvMediaShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewExoPlay.setOnClickListener(null);
    viewExoPlay = null;
    viewIvMediaBack.setOnClickListener(null);
    viewIvMediaBack = null;
    viewIvMediaDownload.setOnClickListener(null);
    viewIvMediaDownload = null;
    viewIvMediaShare.setOnClickListener(null);
    viewIvMediaShare = null;
  }
}
