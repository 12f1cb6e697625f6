/*
 * Routes taps on the back and save controls of a NickNameActivity to its back and save methods,
 * resolving both views in the constructor and releasing them in unbind.
 */
package com.pelderio.english.me.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class NickNameActivity_ViewBinding implements Unbinder {
  private NickNameActivity target;

  private View view7f090141;

  private View view7f0902e4;

  public NickNameActivity_ViewBinding(NickNameActivity target) {
    // Uses the window's decor view so the lookups cover the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public NickNameActivity_ViewBinding(final NickNameActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_about_back, "method 'back'");
    view7f090141 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_nick_name_save, "method 'save'");
    view7f0902e4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target field doubles as the bound flag; checking it first makes a second unbind fail
    // with this message rather than with a NullPointerException on the already-cleared view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f090141.setOnClickListener(null);
    view7f090141 = null;
    view7f0902e4.setOnClickListener(null);
    view7f0902e4 = null;
  }
}
