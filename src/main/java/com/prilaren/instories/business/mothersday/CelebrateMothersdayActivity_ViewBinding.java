/*
 * Connects the activity's @BindView fields to its views: the constructor looks up each id under a
 * root view and assigns it, and unbind sets every field back to null. Each lookup fails with an
 * exception naming the field when the view is missing or has another type. Unbind may run only
 * once; a second call throws because the target has already been cleared.
 */
package com.prilaren.instories.business.mothersday;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class CelebrateMothersdayActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the binding as already released.
   */
  private CelebrateMothersdayActivity target;

  @UiThread
  public CelebrateMothersdayActivity_ViewBinding(CelebrateMothersdayActivity target) {
    // With only the activity given, lookups start at the window decor view, which holds the
    // content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CelebrateMothersdayActivity_ViewBinding(CelebrateMothersdayActivity target, View source) {
    this.target = target;

    // The ids and types here must match the layout and the activity's field types; the string
    // names the field in the exception.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.topBanner = Utils.findRequiredViewAsType(source, R.id.top_banner, "field 'topBanner'", ImageView.class);
    target.mothersTemplate = Utils.findRequiredViewAsType(source, R.id.mothers_template, "field 'mothersTemplate'", RelativeLayout.class);
    target.watercolorTemplate = Utils.findRequiredViewAsType(source, R.id.watercolor_pro_template, "field 'watercolorTemplate'", RelativeLayout.class);
    target.tipImage = Utils.findRequiredViewAsType(source, R.id.tip_image, "field 'tipImage'", ImageView.class);
    target.motherImage1 = Utils.findRequiredViewAsType(source, R.id.mother_image1, "field 'motherImage1'", ImageView.class);
    target.motherImage2 = Utils.findRequiredViewAsType(source, R.id.mother_image2, "field 'motherImage2'", ImageView.class);
    target.lockFlag1 = Utils.findRequiredViewAsType(source, R.id.lock_flag1, "field 'lockFlag1'", ImageView.class);
    target.lockFlag2 = Utils.findRequiredViewAsType(source, R.id.lock_flag2, "field 'lockFlag2'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CelebrateMothersdayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind call fails the check above.
    this.target = null;

    target.backBtn = null;
    target.topBanner = null;
    target.mothersTemplate = null;
    target.watercolorTemplate = null;
    target.tipImage = null;
    target.motherImage1 = null;
    target.motherImage2 = null;
    target.lockFlag1 = null;
    target.lockFlag2 = null;
  }
}
