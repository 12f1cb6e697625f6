package com.pelderio.english.main.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class FragmentDownLoadDialog_ViewBinding implements Unbinder {
  private FragmentDownLoadDialog target;

  private View viewTvDownloadCancel;

  public FragmentDownLoadDialog_ViewBinding(final FragmentDownLoadDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_download_cancel, "method 'downloadCancel'");
    viewTvDownloadCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadCancel(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewTvDownloadCancel.setOnClickListener(null);
    viewTvDownloadCancel = null;
  }
}
