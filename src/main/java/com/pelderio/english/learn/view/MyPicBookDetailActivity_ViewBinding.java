/*
 * Finds five views from the activity's window and gives each a debouncing click listener that
 * passes the clicked view to one handler: back, share, originalSound, recordSound and reVoice, one
 * handler per view. The stored views let unbind remove every listener and drop the activity
 * reference.
 */
package com.pelderio.english.learn.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

/**
 * Binds the title back and share frames and the three bottom buttons: original voice, own
 * recording and re-dub.
 */
public final class MyPicBookDetailActivity_ViewBinding implements Unbinder {
  private MyPicBookDetailActivity target;

  private View view2131297178;

  private View view2131297180;

  private View view2131297189;

  private View view2131297190;

  private View view2131297191;

  /**
   * Lookups run against the window decor view, so the content view has to be set before this is
   * built.
   */
  public MyPicBookDetailActivity_ViewBinding(MyPicBookDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any missing id stops binding with an IllegalStateException from findRequiredView that quotes
   * the handler name; views bound before it keep their listeners.
   */
  public MyPicBookDetailActivity_ViewBinding(final MyPicBookDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.id_fragment_back, "method 'back'");
    view2131297178 = view;
    // Debouncing drops clicks until the main thread runs the re-enable step from the previous
    // accepted click, so a quick double tap calls back once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_fragment_share, "method 'share'");
    view2131297180 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share(p0);
      }
    });
    // The origin view calls originalSound and the record view calls recordSound, so each handler
    // receives only its own view.
    view = Utils.findRequiredView(source, R.id.iv_my_picbook_detail_left_origin, "method 'originalSound'");
    view2131297189 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.originalSound(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_my_picbook_detail_left_record, "method 'recordSound'");
    view2131297190 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recordSound(p0);
      }
    });
    // reVoice is bound to iv_my_picbook_detail_reVoice only; no other view reaches it.
    view = Utils.findRequiredView(source, R.id.iv_my_picbook_detail_reVoice, "method 'reVoice'");
    view2131297191 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reVoice(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind() may run only once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners come off before the fields are nulled, so none of the views can call the activity
    // after unbinding.
    view2131297178.setOnClickListener(null);
    view2131297178 = null;
    view2131297180.setOnClickListener(null);
    view2131297180 = null;
    view2131297189.setOnClickListener(null);
    view2131297189 = null;
    view2131297190.setOnClickListener(null);
    view2131297190 = null;
    view2131297191.setOnClickListener(null);
    view2131297191 = null;
  }
}
