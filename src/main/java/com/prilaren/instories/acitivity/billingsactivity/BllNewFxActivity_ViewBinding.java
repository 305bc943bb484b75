/*
 * Assigns the activity's three bound view fields from a layout root and clears them on unbind. The
 * one-argument constructor roots the lookup at the decor view. Each lookup throws if the id is
 * missing or has another type, and a second unbind throws because the target is cleared first.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class BllNewFxActivity_ViewBinding implements Unbinder {
  private BllNewFxActivity target;

  @UiThread
  public BllNewFxActivity_ViewBinding(BllNewFxActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BllNewFxActivity_ViewBinding(BllNewFxActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.unlockBtn = Utils.findRequiredViewAsType(source, R.id.unlock_btn, "field 'unlockBtn'", RelativeLayout.class);
    target.subBtn = Utils.findRequiredViewAsType(source, R.id.sub_btn, "field 'subBtn'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BllNewFxActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.unlockBtn = null;
    target.subBtn = null;
  }
}
