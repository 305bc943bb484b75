/*
 * ButterKnife binding for BackgroundPopView. The constructor looks up thirteen views by resource
 * id in a source view and assigns them to the target's package-visible fields, casting each to its
 * declared widget type. unbind clears those same fields and detaches from the target. The target
 * must be bound before any bound field is used, and unbind may run only once.
 */
package com.prilaren.instories.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class BackgroundPopView_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind; that null is how a repeated unbind is detected.
   */
  private BackgroundPopView target;

  @UiThread
  public BackgroundPopView_ViewBinding(BackgroundPopView target) {
    // With one argument, the target view is also the root searched for child ids.
    this(target, target);
  }

  @UiThread
  public BackgroundPopView_ViewBinding(BackgroundPopView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception if the id is missing from the source
    // hierarchy or the view is not the given class; the quoted field name appears in that error.
    target.tvApply = Utils.findRequiredViewAsType(source, R.id.tv_apply, "field 'tvApply'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.vpBackground = Utils.findRequiredViewAsType(source, R.id.vp_background, "field 'vpBackground'", ViewPager.class);
    target.rlPreset = Utils.findRequiredViewAsType(source, R.id.rl_preset, "field 'rlPreset'", RelativeLayout.class);
    target.rlGallery = Utils.findRequiredViewAsType(source, R.id.rl_gallery, "field 'rlGallery'", RelativeLayout.class);
    target.rlFreePhotos = Utils.findRequiredViewAsType(source, R.id.rl_free_photos, "field 'rlFreePhotos'", LinearLayout.class);
    target.ivFreePhotos = Utils.findRequiredViewAsType(source, R.id.iv_free_photos, "field 'ivFreePhotos'", ImageView.class);
    target.tvFreePhotos = Utils.findRequiredViewAsType(source, R.id.tv_free_photos, "field 'tvFreePhotos'", TextView.class);
    target.ivPreset = Utils.findRequiredViewAsType(source, R.id.iv_preset, "field 'ivPreset'", ImageView.class);
    target.tvPreset = Utils.findRequiredViewAsType(source, R.id.tv_preset, "field 'tvPreset'", TextView.class);
    target.ivGallery = Utils.findRequiredViewAsType(source, R.id.iv_gallery, "field 'ivGallery'", ImageView.class);
    target.tvGallery = Utils.findRequiredViewAsType(source, R.id.tv_gallery, "field 'tvGallery'", TextView.class);
    target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local so the shared field can be cleared before the view fields
    // are nulled.
    BackgroundPopView target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the views be released even if the BackgroundPopView object
    // stays alive.
    target.tvApply = null;
    target.tvCancel = null;
    target.vpBackground = null;
    target.rlPreset = null;
    target.rlGallery = null;
    target.rlFreePhotos = null;
    target.ivFreePhotos = null;
    target.tvFreePhotos = null;
    target.ivPreset = null;
    target.tvPreset = null;
    target.ivGallery = null;
    target.tvGallery = null;
    target.rlBottom = null;
  }
}
