/*
 * Wires three controls of a FragmentHeaderSelect's view tree to its cancel, takePic and album
 * methods, and takes the listeners off again in unbind. There is no window-based constructor, so
 * the caller must pass the fragment's own root view as source and call unbind at most once, before
 * that view is discarded.
 */
package com.pelderio.english.me.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class FragmentHeaderSelect_ViewBinding implements Unbinder {
  private FragmentHeaderSelect target;

  private View view7f0902e3;

  private View view7f0902e5;

  private View view7f0902e2;

  public FragmentHeaderSelect_ViewBinding(final FragmentHeaderSelect target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_header_cancle, "method 'cancel'");
    view7f0902e3 = view;
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives before the main thread
    // has re-enabled clicks after the last one, so a double tap calls cancel only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_header_takepic, "method 'takePic'");
    view7f0902e5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.takePic(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_header_album, "method 'album'");
    view7f0902e2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.album(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0902e3.setOnClickListener(null);
    view7f0902e3 = null;
    view7f0902e5.setOnClickListener(null);
    view7f0902e5 = null;
    view7f0902e2.setOnClickListener(null);
    view7f0902e2 = null;
  }
}
