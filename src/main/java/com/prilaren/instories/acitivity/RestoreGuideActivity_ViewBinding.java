/*
 * Binds RestoreGuideActivity's back ImageView by id and clears it on unbind, which may be called
 * only once.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class RestoreGuideActivity_ViewBinding implements Unbinder {
  private RestoreGuideActivity target;

  @UiThread
  public RestoreGuideActivity_ViewBinding(RestoreGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RestoreGuideActivity_ViewBinding(RestoreGuideActivity target, View source) {
    this.target = target;

    // Throws, naming the field, when the layout has no iv_back view or that view is not an
    // ImageView.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RestoreGuideActivity target = this.target;
    // A second call finds no target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
  }
}
