/*
 * Connects seven views of a dubbing screen to six handler methods of its activity. Each view is
 * found by id under a root view, kept in its own field, and given a debouncing click listener that
 * forwards the clicked view to its handler. unbind clears the seven listeners in the order they
 * were attached and drops every reference, and it may run only once.
 */
package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class DubbingActivity_ViewBinding implements Unbinder {
  private DubbingActivity target;

  private View view2131296323;

  private View view2131296577;

  private View view2131296309;

  private View view2131296311;

  private View view2131296569;

  private View view2131296568;

  private View view2131296646;

  public DubbingActivity_ViewBinding(DubbingActivity target) {
    // Uses the decor view as the root, so the layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public DubbingActivity_ViewBinding(final DubbingActivity target, View source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw, and any views bound before it keep their
    // listeners.
    view = Utils.findRequiredView(source, R.id.btn_title_back, "method 'back'");
    view2131296577 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_again_dubbing, "method 'againDubbing'");
    view2131296309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.againDubbing(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_completed_dubbing, "method 'completedDubbing'");
    view2131296311 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.completedDubbing(p0);
      }
    });
    // iWillDubbing is bound after the back, again and completed buttons even though its field is
    // declared first; the order of the fields has no effect on the binding.
    view = Utils.findRequiredView(source, R.id.btn_i_will_dubbing, "method 'iWillDubbing'");
    view2131296323 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.iWillDubbing(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_dubbing_play_record, "method 'playRecord'");
    view2131296569 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playRecord(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_dubbing_play_origvoice, "method 'playOriginalVoice'");
    view2131296568 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playOriginalVoice(p0);
      }
    });
    // The whole linearLayout also calls playOriginalVoice, so tapping either the icon or this
    // layout has the same effect, and p0 tells the handler which of the two was clicked.
    view = Utils.findRequiredView(source, R.id.linearLayout, "method 'playOriginalVoice'");
    view2131296646 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playOriginalVoice(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws here, before it touches the fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296577.setOnClickListener(null);
    view2131296577 = null;
    view2131296309.setOnClickListener(null);
    view2131296309 = null;
    view2131296311.setOnClickListener(null);
    view2131296311 = null;
    view2131296323.setOnClickListener(null);
    view2131296323 = null;
    view2131296569.setOnClickListener(null);
    view2131296569 = null;
    view2131296568.setOnClickListener(null);
    view2131296568 = null;
    view2131296646.setOnClickListener(null);
    view2131296646 = null;
  }
}
