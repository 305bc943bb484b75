/*
 * Binds the twelve view fields of BllV3Activity to views looked up by id and clears them again on
 * unbind. ButterKnife.bind in the activity's onCreate creates this object, and onDestroy calls the
 * Unbinder it returns.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class BllV3Activity_ViewBinding implements Unbinder {
  private BllV3Activity activity;

  @UiThread
  public BllV3Activity_ViewBinding(BllV3Activity target) {
    // With no explicit root, the window's decor view is searched, so setContentView must run
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BllV3Activity_ViewBinding(BllV3Activity target, View source) {
    this.activity = target;

    // Each lookup throws an exception naming the field if the id is absent or the view is of
    // another class. A layout change that drops one of these ids therefore breaks binding at
    // startup.
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.banner_image, "field 'bannerImage'", ImageView.class);
    target.itemUnlockView = Utils.findRequiredViewAsType(source, R.id.item_unlock_view, "field 'itemUnlockView'", LinearLayout.class);
    target.itemPriceText = Utils.findRequiredViewAsType(source, R.id.price_text, "field 'itemPriceText'", TextView.class);
    target.itemTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'itemTitleText'", TextView.class);
    target.subMonthBtn = Utils.findRequiredViewAsType(source, R.id.sub_month_btn, "field 'subMonthBtn'", RelativeLayout.class);
    target.subYearBtn = Utils.findRequiredViewAsType(source, R.id.sub_year_btn, "field 'subYearBtn'", RelativeLayout.class);
    target.oldPrice = Utils.findRequiredViewAsType(source, R.id.old_price, "field 'oldPrice'", TextView.class);
    target.subMonthPriceTv = Utils.findRequiredViewAsType(source, R.id.sub_month_title, "field 'subMonthPriceTv'", TextView.class);
    target.subYearPriceTv = Utils.findRequiredViewAsType(source, R.id.sub_year_price, "field 'subYearPriceTv'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.off50_text_view = Utils.findRequiredViewAsType(source, R.id.off50_text_view, "field 'off50_text_view'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BllV3Activity target = this.activity;
    // A second unbind throws instead of passing silently. The activity reference is cleared first,
    // so each instance can unbind only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    // Nulling the fields releases the activity's references to its views after destroy.
    target.bannerImage = null;
    target.itemUnlockView = null;
    target.itemPriceText = null;
    target.itemTitleText = null;
    target.subMonthBtn = null;
    target.subYearBtn = null;
    target.oldPrice = null;
    target.subMonthPriceTv = null;
    target.subYearPriceTv = null;
    target.backBtn = null;
    target.off50_text_view = null;
    target.scrollView = null;
  }
}
