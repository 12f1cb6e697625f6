/*
 * Connects twelve views in the fragment's layout to eleven handlers with debouncing click
 * listeners: course switching, the four member learning buttons, work paper and its detail, more
 * records, more dubbing, playing the class record and tourist sign-up. Each listener passes the
 * clicked view on. The twelve view fields are used only so unbind can remove the listeners and
 * drop both the views and the fragment.
 */
package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Fragment binding with no window-based constructor: source is the inflated learn_fragment root,
 * which holds both the member part and the tourist sign-up form, so every view is found whichever
 * part is shown. The play button and the play icon both call learnClassRecord.
 */
public final class LearnFragment_ViewBinding implements Unbinder {
  private LearnFragment target;

  private View view2131297262;

  private View view2131297263;

  private View view2131297264;

  private View view2131297265;

  private View view2131297266;

  private View view2131297267;

  private View view2131297269;

  private View view2131297275;

  private View view2131297294;

  private View view2131297273;

  private View view2131297272;

  private View view2131297288;

  /**
   * Lookups go in a fixed order and stop at the first missing id, which throws
   * IllegalStateException naming that handler; listeners set before it remain attached.
   */
  public LearnFragment_ViewBinding(final LearnFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_learn_swithc_course, "method 'goToAllCourse'");
    view2131297262 = view;
    // The debouncing listener ignores clicks until the main thread has run the re-enable step
    // posted by the last accepted click, so a fast double tap calls the handler once, not twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToAllCourse(p0);
      }
    });
    // The four btn_member_learn_ views each go to their own method: goToTheme, goToPicBook,
    // goToAnimation and goToSinging.
    view = Utils.findRequiredView(source, R.id.btn_member_learn_theme, "method 'goToTheme'");
    view2131297263 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToTheme(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_member_learn_picbook, "method 'goToPicBook'");
    view2131297264 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToPicBook(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_member_learn_animation, "method 'goToAnimation'");
    view2131297265 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToAnimation(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_member_learn_sing, "method 'goToSinging'");
    view2131297266 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSinging(p0);
      }
    });
    // Two separate handlers serve the work paper views, goToWorkPaper here and gotoWorkPaperDetail
    // next.
    view = Utils.findRequiredView(source, R.id.tv_learn_work_paper, "method 'goToWorkPaper'");
    view2131297267 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToWorkPaper(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_member_learn_workpaper_detail, "method 'gotoWorkPaperDetail'");
    view2131297269 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoWorkPaperDetail(p0);
      }
    });
    // tv_learn_all_course calls moreRecordOfRoom, not goToAllCourse; the course switch view above
    // is the one that calls goToAllCourse.
    view = Utils.findRequiredView(source, R.id.tv_learn_all_course, "method 'moreRecordOfRoom'");
    view2131297275 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreRecordOfRoom(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_learn_all_dubbing, "method 'moreDubbing'");
    view2131297294 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreDubbing(p0);
      }
    });
    // Since btn_member_learn_play and iv_play share learnClassRecord, that handler gets either
    // view as its argument.
    view = Utils.findRequiredView(source, R.id.btn_member_learn_play, "method 'learnClassRecord'");
    view2131297273 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.learnClassRecord(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "method 'learnClassRecord'");
    view2131297272 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.learnClassRecord(p0);
      }
    });
    // The tourist sign-up view is bound alongside the member views, so signUpNow can fire whenever
    // that view is visible and clickable.
    view = Utils.findRequiredView(source, R.id.tv_tourist_learn_signup_now, "method 'signUpNow'");
    view2131297288 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpNow(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind() may run only once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each view loses its listener and then its reference, so no view keeps the fragment alive
    // through a click callback after unbinding.
    view2131297262.setOnClickListener(null);
    view2131297262 = null;
    view2131297263.setOnClickListener(null);
    view2131297263 = null;
    view2131297264.setOnClickListener(null);
    view2131297264 = null;
    view2131297265.setOnClickListener(null);
    view2131297265 = null;
    view2131297266.setOnClickListener(null);
    view2131297266 = null;
    view2131297267.setOnClickListener(null);
    view2131297267 = null;
    view2131297269.setOnClickListener(null);
    view2131297269 = null;
    view2131297275.setOnClickListener(null);
    view2131297275 = null;
    view2131297294.setOnClickListener(null);
    view2131297294 = null;
    view2131297273.setOnClickListener(null);
    view2131297273 = null;
    view2131297272.setOnClickListener(null);
    view2131297272 = null;
    view2131297288.setOnClickListener(null);
    view2131297288 = null;
  }
}
