/*
 * Assigns the dialog's bound view fields by looking up each id under a source view, and clears
 * them again on unbind. ButterKnife.bind(this) in the dialog resolves to this class.
 */
package com.prilaren.instories.widget.guide;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class AppGuideDialog_ViewBinding implements Unbinder {
  private AppGuideDialog target;

  @UiThread
  public AppGuideDialog_ViewBinding(AppGuideDialog target) {
    // Uses the window's decor view as the lookup root, so the dialog's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppGuideDialog_ViewBinding(AppGuideDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception that names the field if the id is missing or
    // the view has the wrong type.
    target.clRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'clRoot'", ConstraintLayout.class);
    target.vpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpContent'", ViewPager.class);
    target.tvSkip = Utils.findRequiredViewAsType(source, R.id.tv_skip, "field 'tvSkip'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.circleTabBar = Utils.findRequiredViewAsType(source, R.id.circle_tab_bar, "field 'circleTabBar'", CircleTabBar.class);
    target.tvContinue = Utils.findRequiredViewAsType(source, R.id.tv_continue, "field 'tvContinue'", TextView.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppGuideDialog target = this.target;
    // unbind works only once. A second call throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clRoot = null;
    target.vpContent = null;
    target.tvSkip = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.circleTabBar = null;
    target.tvContinue = null;
    target.llBottom = null;
  }
}
