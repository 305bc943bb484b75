/*
 * Connects the activity's annotated view fields to views in a layout, and disconnects them again.
 * The one-argument constructor uses the window's decor view as the root and delegates to the
 * two-argument one, which looks up each id and casts it to the field's type. unbind nulls every
 * field and the stored target, so a second call throws.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.instories.R;

public class BllAddMostoryActivity_ViewBinding implements Unbinder {
  private BllAddMostoryActivity target;

  @UiThread
  public BllAddMostoryActivity_ViewBinding(BllAddMostoryActivity target) {
    // The decor view holds the content only after setContentView has run, so binding must follow
    // it, as it does in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BllAddMostoryActivity_ViewBinding(BllAddMostoryActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is absent or the view has
    // another type, so the layout must contain all ten ids.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.banner_image, "field 'bannerImage'", ImageView.class);
    target.subMonthBtn = Utils.findRequiredViewAsType(source, R.id.sub_month_btn, "field 'subMonthBtn'", RelativeLayout.class);
    target.subYearBtn = Utils.findRequiredViewAsType(source, R.id.sub_year_btn, "field 'subYearBtn'", RelativeLayout.class);
    target.subMonthPrice = Utils.findRequiredViewAsType(source, R.id.sub_month_price, "field 'subMonthPrice'", TextView.class);
    target.subYearPrice = Utils.findRequiredViewAsType(source, R.id.sub_year_price, "field 'subYearPrice'", TextView.class);
    target.oldPrice = Utils.findRequiredViewAsType(source, R.id.old_price, "field 'oldPrice'", TextView.class);
    target.feedbackBtn = Utils.findRequiredViewAsType(source, R.id.feedback_text, "field 'feedbackBtn'", TextView.class);
    target.loadingGroup = Utils.findRequiredViewAsType(source, R.id.loading_group, "field 'loadingGroup'", RelativeLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BllAddMostoryActivity target = this.target;
    // The target is cleared before the fields so that a repeated unbind throws instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views once they are no longer
    // needed.
    target.backBtn = null;
    target.bannerImage = null;
    target.subMonthBtn = null;
    target.subYearBtn = null;
    target.subMonthPrice = null;
    target.subYearPrice = null;
    target.oldPrice = null;
    target.feedbackBtn = null;
    target.loadingGroup = null;
    target.loadingView = null;
  }
}
