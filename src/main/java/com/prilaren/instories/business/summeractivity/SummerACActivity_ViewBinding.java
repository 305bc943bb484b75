/*
 * Connects SummerACActivity's annotated view fields to views found by id, and later disconnects
 * them. The one-argument constructor searches the activity's decor view, and the two-argument one
 * fills all seven fields from the given root. unbind nulls those fields and the target so the
 * activity no longer holds the views.
 */
package com.prilaren.instories.business.summeractivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class SummerACActivity_ViewBinding implements Unbinder {
  private SummerACActivity target;

  @UiThread
  public SummerACActivity_ViewBinding(SummerACActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SummerACActivity_ViewBinding(SummerACActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the quoted
    // field in the message. A broken layout therefore fails at bind time rather than as a later
    // null field.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.topBanner = Utils.findRequiredViewAsType(source, R.id.top_banner, "field 'topBanner'", ImageView.class);
    target.image1 = Utils.findRequiredViewAsType(source, R.id.image1, "field 'image1'", ImageView.class);
    target.image2 = Utils.findRequiredViewAsType(source, R.id.image2, "field 'image2'", ImageView.class);
    target.image3 = Utils.findRequiredViewAsType(source, R.id.image3, "field 'image3'", ImageView.class);
    target.followInsBtn = Utils.findRequiredViewAsType(source, R.id.follow_ins_btn, "field 'followInsBtn'", LinearLayout.class);
    target.previewBtn = Utils.findRequiredViewAsType(source, R.id.full_preview, "field 'previewBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SummerACActivity target = this.target;
    // A second unbind throws, because target is cleared before the fields are nulled.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.backBtn = null;
    target.topBanner = null;
    target.image1 = null;
    target.image2 = null;
    target.image3 = null;
    target.followInsBtn = null;
    target.previewBtn = null;
  }
}
