/*
 * Connects TemplateSelectActivity's view fields to its layout and clears them on unbind. The
 * fields cover the back button, title, sort button, tab strip and its horizontal scroll, selection
 * flag, view pager and loading views. Each lookup throws an exception naming the field when the id
 * is missing or the view has another type. unbind nulls every field and the back-reference.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.instories.R;

public class TemplateSelectActivity_ViewBinding implements Unbinder {
  private TemplateSelectActivity activity;

  @UiThread
  public TemplateSelectActivity_ViewBinding(TemplateSelectActivity activity) {
    // With no root given, lookups start at the window's decor view, so the layout must be set
    // before binding.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public TemplateSelectActivity_ViewBinding(TemplateSelectActivity activity, View source) {
    this.activity = activity;

    activity.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    activity.frameTitle = Utils.findRequiredViewAsType(source, R.id.select_title, "field 'frameTitle'", TextView.class);
    activity.sortBtn = Utils.findRequiredViewAsType(source, R.id.manage_sort_btn, "field 'sortBtn'", ImageView.class);
    activity.flagScroll = Utils.findRequiredViewAsType(source, R.id.flag_scroll, "field 'flagScroll'", HorizontalScrollView.class);
    activity.tabContainer = Utils.findRequiredViewAsType(source, R.id.tab_container, "field 'tabContainer'", LinearLayout.class);
    activity.selectFlag = Utils.findRequiredViewAsType(source, R.id.select_flag, "field 'selectFlag'", ImageView.class);
    activity.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    activity.topLoadingGroup = Utils.findRequiredViewAsType(source, R.id.top_loading_group, "field 'topLoadingGroup'", RelativeLayout.class);
    activity.topLoadingView = Utils.findRequiredViewAsType(source, R.id.top_loading_view, "field 'topLoadingView'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateSelectActivity activity = this.activity;
    // A second unbind throws IllegalStateException because the back-reference has already been
    // cleared.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.backBtn = null;
    activity.frameTitle = null;
    activity.sortBtn = null;
    activity.flagScroll = null;
    activity.tabContainer = null;
    activity.selectFlag = null;
    activity.viewPager = null;
    activity.topLoadingGroup = null;
    activity.topLoadingView = null;
  }
}
