/*
 * Finds five views in the activity's window and attaches debouncing click listeners that go to
 * back, oneSentenceLearn (three views) and lookOverAllComment, each getting the clicked view. The
 * view fields hold the references that unbind needs to remove the listeners and release the
 * activity.
 */
package com.pelderio.english.community.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Wires the daily sentence detail screen: back, the three share views and look-over-all, the same
 * views as on the community tab.
 */
public final class OneDayDetailActivity_ViewBinding implements Unbinder {
  private OneDayDetailActivity target;

  private View viewBack;

  private View view7f090049;

  private View view7f090318;

  private View view7f090164;

  private View view7f090325;

  public OneDayDetailActivity_ViewBinding(OneDayDetailActivity target) {
    // Lookups start at the window's decor view, so the content layout must be set before this runs
    // or the required views are not found.
    this(target, target.getWindow().getDecorView());
  }

  public OneDayDetailActivity_ViewBinding(final OneDayDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    // btn_library_study, tv_one_sentence_share and iv_one_sentence_share all call
    // oneSentenceLearn, so that handler receives any of the three as its argument.
    view = Utils.findRequiredView(source, R.id.btn_library_study, "method 'oneSentenceLearn'");
    view7f090049 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oneSentenceLearn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_one_sentence_share, "method 'oneSentenceLearn'");
    view7f090318 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oneSentenceLearn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_one_sentence_share, "method 'oneSentenceLearn'");
    view7f090164 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oneSentenceLearn(p0);
      }
    });
    // findRequiredView throws IllegalStateException, quoting lookOverAllComment, if this id is
    // absent from the layout.
    view = Utils.findRequiredView(source, R.id.tv_reply_loockover_all, "method 'lookOverAllComment'");
    view7f090325 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lookOverAllComment(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners stops the views from calling into the activity after unbinding.
    viewBack.setOnClickListener(null);
    viewBack = null;
    view7f090049.setOnClickListener(null);
    view7f090049 = null;
    view7f090318.setOnClickListener(null);
    view7f090318 = null;
    view7f090164.setOnClickListener(null);
    view7f090164 = null;
    view7f090325.setOnClickListener(null);
    view7f090325 = null;
  }
}
