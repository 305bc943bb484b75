/*
 * ButterKnife binding for BackgroundPresetView. The constructor finds rvPreset by id in the source
 * view and assigns it to the target. unbind clears it, and a second unbind throws
 * IllegalStateException.
 */
package com.prilaren.instories.widget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class BackgroundPresetView_ViewBinding implements Unbinder {
  private BackgroundPresetView target;

  @UiThread
  public BackgroundPresetView_ViewBinding(BackgroundPresetView target) {
    this(target, target);
  }

  @UiThread
  public BackgroundPresetView_ViewBinding(BackgroundPresetView target, View source) {
    this.target = target;

    // Fails with an exception if rv_preset is missing from the source or is not a RecyclerView.
    target.rvPreset = Utils.findRequiredViewAsType(source, R.id.rv_preset, "field 'rvPreset'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BackgroundPresetView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPreset = null;
  }
}
