/*
 * Connects a BllV1Activity to its layout by finding eleven views under a root view and writing
 * them into the activity's fields, including its three shadowed cover images and its loading
 * animation. unbind reverses this by setting every field back to null. Only the first unbind
 * succeeds.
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
import com.prilaren.instories.widget.ShadowImageView;

public class BllV1Activity_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until the first unbind; null afterwards marks the binding
   * as spent.
   */
  private BllV1Activity target;

  @UiThread
  public BllV1Activity_ViewBinding(BllV1Activity target) {
    // Uses the decor view as the root, so setContentView must have run first, as
    // BllV1Activity.onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BllV1Activity_ViewBinding(BllV1Activity target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is not under the root or the view
    // has a different class, so a layout change that drops or retypes any of these ids fails at
    // bind time.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.billingTitle = Utils.findRequiredViewAsType(source, R.id.billing_title, "field 'billingTitle'", TextView.class);
    target.unlockBtn = Utils.findRequiredViewAsType(source, R.id.unlock_btn, "field 'unlockBtn'", RelativeLayout.class);
    target.subBtn = Utils.findRequiredViewAsType(source, R.id.sub_btn, "field 'subBtn'", RelativeLayout.class);
    target.unlockTitle = Utils.findRequiredViewAsType(source, R.id.unlock_btn_title, "field 'unlockTitle'", TextView.class);
    target.unlockPrice = Utils.findRequiredViewAsType(source, R.id.unlock_btn_price, "field 'unlockPrice'", TextView.class);
    // The three covers must be ShadowImageView instances, matching the field types that
    // setupCoverImages and showCoverImages rely on.
    target.coverImage1 = Utils.findRequiredViewAsType(source, R.id.cover_image1, "field 'coverImage1'", ShadowImageView.class);
    target.coverImage2 = Utils.findRequiredViewAsType(source, R.id.cover_image2, "field 'coverImage2'", ShadowImageView.class);
    target.coverImage3 = Utils.findRequiredViewAsType(source, R.id.cover_image3, "field 'coverImage3'", ShadowImageView.class);
    target.showImage = Utils.findRequiredViewAsType(source, R.id.show_image, "field 'showImage'", ImageView.class);
    target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingIndicatorView'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BllV1Activity target = this.target;
    // Calling unbind twice throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared, so the binding keeps no reference to the activity
    // afterwards.
    this.target = null;

    // Nulling the view fields after onDestroy lets the layout be released while the activity
    // object still exists.
    target.backBtn = null;
    target.billingTitle = null;
    target.unlockBtn = null;
    target.subBtn = null;
    target.unlockTitle = null;
    target.unlockPrice = null;
    target.coverImage1 = null;
    target.coverImage2 = null;
    target.coverImage3 = null;
    target.showImage = null;
    target.loadingIndicatorView = null;
  }
}
