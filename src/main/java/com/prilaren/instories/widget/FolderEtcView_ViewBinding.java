/*
 * Binds FolderEtcView's four fields to views found by ID under a source view, failing with an
 * exception if any is missing or of the wrong type. unbind clears them again.
 */
package com.prilaren.instories.widget;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class FolderEtcView_ViewBinding implements Unbinder {
  private FolderEtcView target;

  @UiThread
  public FolderEtcView_ViewBinding(FolderEtcView target) {
    // The view is its own source because it inflates its layout into itself.
    this(target, target);
  }

  @UiThread
  public FolderEtcView_ViewBinding(FolderEtcView target, View source) {
    this.target = target;

    target.tvSelect = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'tvSelect'", TextView.class);
    target.tvRename = Utils.findRequiredViewAsType(source, R.id.tv_rename, "field 'tvRename'", TextView.class);
    target.clRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'clRoot'", ConstraintLayout.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rlContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FolderEtcView target = this.target;
    // Only the first unbind succeeds; a later call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fields so the view no longer holds references to its child views.
    target.tvSelect = null;
    target.tvRename = null;
    target.clRoot = null;
    target.rlContainer = null;
  }
}
