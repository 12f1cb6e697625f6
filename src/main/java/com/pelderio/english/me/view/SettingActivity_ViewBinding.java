/*
 * Connects seventeen views of a SettingActivity to eight handler methods, so most actions can be
 * reached from several views: three views each for popHeaderSelectPwn, setNickName, setLoginPwd
 * and detectNewVersion, two for clearCache, and one each for logout, back and aboutPlatform. The
 * constructor looks up each view and attaches its listener in one pass, and unbind detaches every
 * listener in the same order and nulls each field. Clicks reach the activity only between
 * construction and unbind.
 */
package com.pelderio.english.me.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * One field per bound view, kept only so unbind can reach each view and detach its listener;
   * match a field to its view by the assignment in the constructor, not by its name.
   */
  private View view7f090051;

  private View view7f090141;

  private View view7f09033b;

  private View view7f090177;

  private View view7f090172;

  private View view7f09016f;

  private View view7f09032e;

  private View view7f09032c;

  private View view7f090170;

  private View view7f09032f;

  private View view7f09032b;

  private View view7f090329;

  private View view7f09032a;

  private View view7f09032d;

  private View view7f090330;

  private View view7f090171;

  private View view7f090331;

  /**
   * Uses the window's decor view as the search root, so every id below can be found anywhere in
   * the activity's layout.
   */
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup must succeed: if findRequiredView throws for a later id, the listeners already
   * attached to earlier views stay in place and no binding is returned that could remove them.
   */
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_setting_logout, "method 'logout'");
    view7f090051 = view;
    // All these listeners share DebouncingOnClickListener's single enabled flag, so a tap on one
    // view blocks taps on every other bound view until the main thread re-enables clicks; tapping
    // logout and then back in quick succession runs only logout.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logout(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_about_back, "method 'back'");
    view7f090141 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
    // Three views call popHeaderSelectPwn; each passes itself as v, so the method can tell them
    // apart but does not have to.
    view = Utils.findRequiredView(source, R.id.tv_user_header, "method 'popHeaderSelectPwn'");
    view7f09033b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popHeaderSelectPwn(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_user_header_next, "method 'popHeaderSelectPwn'");
    view7f090177 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popHeaderSelectPwn(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.riv_user_header_other, "method 'popHeaderSelectPwn'");
    view7f090172 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popHeaderSelectPwn(v);
      }
    });
    // setNickName is reached from three views and setLoginPwd below from three more; adding a view
    // to such a group means adding a field, a lookup here and a matching pair of lines in unbind.
    view = Utils.findRequiredView(source, R.id.iv_setting_set_nickname, "method 'setNickName'");
    view7f09016f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setNickName(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting_next_nickname, "method 'setNickName'");
    view7f09032e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setNickName(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setting_nickname, "method 'setNickName'");
    view7f09032c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setNickName(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting_set_pwd, "method 'setLoginPwd'");
    view7f090170 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setLoginPwd(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setting_set_pwd, "method 'setLoginPwd'");
    view7f09032f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setLoginPwd(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setting_login_pwd, "method 'setLoginPwd'");
    view7f09032b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setLoginPwd(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setting_about, "method 'aboutPlatform'");
    view7f090329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.aboutPlatform(v);
      }
    });
    // clearCache is the only action with exactly two entry views.
    view = Utils.findRequiredView(source, R.id.tv_setting_clear_cache, "method 'clearCache'");
    view7f09032a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearCache(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting_cache_size, "method 'clearCache'");
    view7f09032d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearCache(v);
      }
    });
    // detectNewVersion is bound to three views; removing one means deleting its field, this block
    // and its two unbind lines together.
    view = Utils.findRequiredView(source, R.id.tv_setting_update_version, "method 'detectNewVersion'");
    view7f090330 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.detectNewVersion(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting_update_version, "method 'detectNewVersion'");
    view7f090171 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.detectNewVersion(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting_new_version, "method 'detectNewVersion'");
    view7f090331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.detectNewVersion(v);
      }
    });
  }

  /**
   * Releases the activity: each anonymous listener holds the constructor's final target parameter,
   * so clearing the field alone would not free it, while setting every listener to null does.
   */
  @Override
  public void unbind() {
    // Checked before any view field is touched, so a repeat call fails with this message instead
    // of a NullPointerException on the already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed in binding order; each of the seventeen fields must appear here, or
    // its view keeps a listener that still calls into the activity after unbind.
    view7f090051.setOnClickListener(null);
    view7f090051 = null;
    view7f090141.setOnClickListener(null);
    view7f090141 = null;
    view7f09033b.setOnClickListener(null);
    view7f09033b = null;
    view7f090177.setOnClickListener(null);
    view7f090177 = null;
    view7f090172.setOnClickListener(null);
    view7f090172 = null;
    view7f09016f.setOnClickListener(null);
    view7f09016f = null;
    view7f09032e.setOnClickListener(null);
    view7f09032e = null;
    view7f09032c.setOnClickListener(null);
    view7f09032c = null;
    view7f090170.setOnClickListener(null);
    view7f090170 = null;
    view7f09032f.setOnClickListener(null);
    view7f09032f = null;
    view7f09032b.setOnClickListener(null);
    view7f09032b = null;
    view7f090329.setOnClickListener(null);
    view7f090329 = null;
    view7f09032a.setOnClickListener(null);
    view7f09032a = null;
    view7f09032d.setOnClickListener(null);
    view7f09032d = null;
    view7f090330.setOnClickListener(null);
    view7f090330 = null;
    view7f090171.setOnClickListener(null);
    view7f090171 = null;
    view7f090331.setOnClickListener(null);
    view7f090331 = null;
  }
}
