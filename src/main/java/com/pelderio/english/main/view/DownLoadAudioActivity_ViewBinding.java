package com.pelderio.english.main.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class DownLoadAudioActivity_ViewBinding implements Unbinder {
  private DownLoadAudioActivity target;

  private View viewIvBack;

  public DownLoadAudioActivity_ViewBinding(DownLoadAudioActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DownLoadAudioActivity_ViewBinding(final DownLoadAudioActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
