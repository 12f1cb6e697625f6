package com.pelderio.english.main.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class AudioPlayerActivity_ViewBinding implements Unbinder {
  private AudioPlayerActivity target;

  private View viewIvBack;

  private View viewFbAudioPlayerPlay;

  private View viewFbAudioPlayerPrevious;

  private View viewFbAudioPlayerNext;

  private View viewIvShare;

  public AudioPlayerActivity_ViewBinding(AudioPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AudioPlayerActivity_ViewBinding(final AudioPlayerActivity target, View source) {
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
    view = Utils.findRequiredView(source, R.id.fb_audio_player_play, "method 'playAudio'");
    viewFbAudioPlayerPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAudio(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fb_audio_player_previous, "method 'previous'");
    viewFbAudioPlayerPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previous(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fb_audio_player_next, "method 'next'");
    viewFbAudioPlayerNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "method 'share'");
    viewIvShare = view;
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

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewFbAudioPlayerPlay.setOnClickListener(null);
    viewFbAudioPlayerPlay = null;
    viewFbAudioPlayerPrevious.setOnClickListener(null);
    viewFbAudioPlayerPrevious = null;
    viewFbAudioPlayerNext.setOnClickListener(null);
    viewFbAudioPlayerNext = null;
    viewIvShare.setOnClickListener(null);
    viewIvShare = null;
  }
}
