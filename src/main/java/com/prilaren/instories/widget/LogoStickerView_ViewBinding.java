/*
 * Binds LogoStickerView's six view fields to children found by id in a source view, and sets them
 * back to null on unbind.
 */
package com.prilaren.instories.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class LogoStickerView_ViewBinding implements Unbinder {
  private LogoStickerView target;

  @UiThread
  public LogoStickerView_ViewBinding(LogoStickerView target) {
    // The sticker serves as its own search root.
    this(target, target);
  }

  @UiThread
  public LogoStickerView_ViewBinding(LogoStickerView target, View source) {
    this.target = target;

    // Butter Knife's required lookups throw when an id is missing or has the wrong type.
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    target.ivBorder = Utils.findRequiredView(source, R.id.iv_border, "field 'ivBorder'");
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    target.ivRotation = Utils.findRequiredViewAsType(source, R.id.iv_rotation, "field 'ivRotation'", ImageView.class);
    target.ivScale = Utils.findRequiredViewAsType(source, R.id.iv_scale, "field 'ivScale'", ImageView.class);
    target.flLogoContainer = Utils.findRequiredViewAsType(source, R.id.fl_logo_container, "field 'flLogoContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogoStickerView target = this.target;
    // A second unbind throws because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLogo = null;
    target.ivBorder = null;
    target.ivDelete = null;
    target.ivRotation = null;
    target.ivScale = null;
    target.flLogoContainer = null;
  }
}
