package com.pelderio.english.main.view;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelderio.english.R;

public final class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewRbTabMainLearn;

  private View viewRbTabMainFind;

  private View viewRbTabMainCommunity;

  private View viewRbTabMainMe;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rb_tab_main_learn, "method 'onCheckedChangeListener'");
    viewRbTabMainLearn = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangeListener(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_tab_main_find, "method 'onCheckedChangeListener'");
    viewRbTabMainFind = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangeListener(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_tab_main_community, "method 'onCheckedChangeListener'");
    viewRbTabMainCommunity = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangeListener(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_tab_main_me, "method 'onCheckedChangeListener'");
    viewRbTabMainMe = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangeListener(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((CompoundButton) viewRbTabMainLearn).setOnCheckedChangeListener(null);
    viewRbTabMainLearn = null;
    ((CompoundButton) viewRbTabMainFind).setOnCheckedChangeListener(null);
    viewRbTabMainFind = null;
    ((CompoundButton) viewRbTabMainCommunity).setOnCheckedChangeListener(null);
    viewRbTabMainCommunity = null;
    ((CompoundButton) viewRbTabMainMe).setOnCheckedChangeListener(null);
    viewRbTabMainMe = null;
  }
}
