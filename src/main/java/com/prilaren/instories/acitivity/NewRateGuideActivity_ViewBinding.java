/*
 * Binds the rate guide screen's three controls, a RelativeLayout, a LinearLayout and an ImageView,
 * into fields of NewRateGuideActivity by view id, and clears them again on unbind. The
 * one-argument constructor searches the whole window, so it must run after the activity has set
 * its content view.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class NewRateGuideActivity_ViewBinding implements Unbinder {
  private NewRateGuideActivity target;

  @UiThread
  public NewRateGuideActivity_ViewBinding(NewRateGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewRateGuideActivity_ViewBinding(NewRateGuideActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception that names the field when the id is missing from the layout
    // or the view found there has another type.
    target.previewBtn = Utils.findRequiredViewAsType(source, R.id.review_btn, "field 'previewBtn'", RelativeLayout.class);
    target.subBtn = Utils.findRequiredViewAsType(source, R.id.sub_month_btn, "field 'subBtn'", LinearLayout.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewRateGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previewBtn = null;
    target.subBtn = null;
    target.backBtn = null;
  }
}
