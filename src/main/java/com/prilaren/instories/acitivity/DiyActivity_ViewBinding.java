/*
 * Wires the views of a DiyActivity layout into that activity's fields and clears them again. The
 * constructor looks up each view by resource ID under one source view, checks its type and assigns
 * it to the matching field on the target. unbind sets those same fields back to null and drops the
 * target. Construction must come first, and unbind may run only once per instance.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.instories.R;
import com.prilaren.instories.widget.CircleMaskView;

public class DiyActivity_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind; a null here marks the bindings as already cleared.
   */
  private DiyActivity target;

  @UiThread
  public DiyActivity_ViewBinding(DiyActivity target) {
    // With no explicit source, views are searched under the window's decor view, so the activity's
    // content view must already be set when this runs or the lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiyActivity_ViewBinding(DiyActivity target, View source) {
    this.target = target;

    // Each lookup throws if the ID has no view under source or the view is not of the given class;
    // the quoted string names the field in that error.
    target.mainView = Utils.findRequiredViewAsType(source, R.id.main_view, "field 'mainView'", RelativeLayout.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", RelativeLayout.class);
    target.resultContainer = Utils.findRequiredViewAsType(source, R.id.resutlt_container, "field 'resultContainer'", FrameLayout.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.edit_back, "field 'backBtn'", ImageView.class);
    target.diyAdd = Utils.findRequiredViewAsType(source, R.id.diy_add, "field 'diyAdd'", ImageView.class);
    target.saveBtn = Utils.findRequiredViewAsType(source, R.id.edit_save, "field 'saveBtn'", ImageView.class);
    target.diyPanelContainer = Utils.findRequiredViewAsType(source, R.id.diy_container, "field 'diyPanelContainer'", RelativeLayout.class);
    target.previewBtn = Utils.findRequiredViewAsType(source, R.id.preview_btn, "field 'previewBtn'", ImageView.class);
    target.favoriteBtn = Utils.findRequiredViewAsType(source, R.id.favorite_btn, "field 'favoriteBtn'", ImageView.class);
    target.previewImageView = Utils.findRequiredViewAsType(source, R.id.preview_imageview, "field 'previewImageView'", ImageView.class);
    // previewMask is taken as a plain View, so any view type is accepted for preview_mask.
    target.previewMask = Utils.findRequiredView(source, R.id.preview_mask, "field 'previewMask'");
    target.previewGroup = Utils.findRequiredViewAsType(source, R.id.preview_group, "field 'previewGroup'", RelativeLayout.class);
    target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingIndicatorView'", LottieAnimationView.class);
    target.lockFlag = Utils.findRequiredViewAsType(source, R.id.lock_flag, "field 'lockFlag'", ImageView.class);
    target.circleMaskView = Utils.findRequiredViewAsType(source, R.id.preview_circle_view, "field 'circleMaskView'", CircleMaskView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiyActivity target = this.target;
    // A second unbind reaches this throw because the first call nulled target just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainView = null;
    target.contentView = null;
    target.resultContainer = null;
    target.backBtn = null;
    target.diyAdd = null;
    target.saveBtn = null;
    target.diyPanelContainer = null;
    target.previewBtn = null;
    target.favoriteBtn = null;
    target.previewImageView = null;
    target.previewMask = null;
    target.previewGroup = null;
    target.loadingIndicatorView = null;
    target.lockFlag = null;
    target.circleMaskView = null;
  }
}
