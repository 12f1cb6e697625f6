/*
 * Looks up nine views under the fragment's root and attaches debouncing click listeners that call
 * the fragment's handlers, passing the clicked view, so a handler can tell which of several views
 * was tapped. The mapping is many-to-one: lookOverAllComment, moreResource and
 * oneSentencePerDayLike each have one view, while oneSentenceLearn and gotoOneSentence each have
 * three. Each view reference is kept so unbind can clear its listener.
 */
package com.pelderio.english.community.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Wires the community tab's clickable views to their handlers. The fragment binds against its
 * inflated root, so every id below must stand in community_fragment.
 */
public final class CommunityFragment_ViewBinding implements Unbinder {
  private CommunityFragment target;

  private View viewReplyLookOverAll;

  private View viewOneSentenceShareIcon;

  private View viewOneSentenceShareText;

  private View viewLibraryStudy;

  private View viewMoreResource;

  private View viewOneSentenceLike;

  private View viewLastesMore;

  private View viewLastesLeft;

  private View viewLastesRight;

  /**
   * There is no window-based constructor; the caller supplies the inflated root as source, so this
   * runs after inflation and before the views are used.
   */
  public CommunityFragment_ViewBinding(final CommunityFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException quoting this method name if the id is not
    // found under source, so a layout change that drops a view fails at bind time rather than on
    // click.
    view = Utils.findRequiredView(source, R.id.tv_reply_loockover_all, "method 'lookOverAllComment'");
    viewReplyLookOverAll = view;
    // DebouncingOnClickListener drops further clicks until the main thread has run the re-enable
    // step posted by the last accepted one, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lookOverAllComment(p0);
      }
    });
    // Three views open the share dialog for the daily sentence.
    view = Utils.findRequiredView(source, R.id.iv_one_sentence_share, "method 'oneSentenceLearn'");
    viewOneSentenceShareIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oneSentenceLearn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_one_sentence_share, "method 'oneSentenceLearn'");
    viewOneSentenceShareText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oneSentenceLearn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_library_study, "method 'oneSentenceLearn'");
    viewLibraryStudy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oneSentenceLearn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_resource, "method 'moreResource'");
    viewMoreResource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreResource(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_one_sentence_like, "method 'oneSentencePerDayLike'");
    viewOneSentenceLike = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oneSentencePerDayLike(p0);
      }
    });
    // Three views open the list of daily sentences.
    view = Utils.findRequiredView(source, R.id.lastes_more, "method 'gotoOneSentence'");
    viewLastesMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoOneSentence(p0);
      }
    });
    // lastes_left and lastes_right go to the same handler as lastes_more, not to separate actions
    // of their own.
    view = Utils.findRequiredView(source, R.id.lastes_left, "method 'gotoOneSentence'");
    viewLastesLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoOneSentence(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lastes_right, "method 'gotoOneSentence'");
    viewLastesRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoOneSentence(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Calling unbind twice throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Every stored view loses its listener and its reference, so none of the views keeps the
    // fragment alive through a click callback.
    viewReplyLookOverAll.setOnClickListener(null);
    viewReplyLookOverAll = null;
    viewOneSentenceShareIcon.setOnClickListener(null);
    viewOneSentenceShareIcon = null;
    viewOneSentenceShareText.setOnClickListener(null);
    viewOneSentenceShareText = null;
    viewLibraryStudy.setOnClickListener(null);
    viewLibraryStudy = null;
    viewMoreResource.setOnClickListener(null);
    viewMoreResource = null;
    viewOneSentenceLike.setOnClickListener(null);
    viewOneSentenceLike = null;
    viewLastesMore.setOnClickListener(null);
    viewLastesMore = null;
    viewLastesLeft.setOnClickListener(null);
    viewLastesLeft = null;
    viewLastesRight.setOnClickListener(null);
    viewLastesRight = null;
  }
}
