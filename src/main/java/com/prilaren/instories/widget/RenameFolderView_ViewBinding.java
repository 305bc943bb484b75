/*
 * Connects RenameFolderView's six annotated fields to views in the inflated layout by id, and
 * releases them on unbind. All lookups happen in the constructor in one pass. unbind drops the
 * target reference first and then nulls each field, and a second call is rejected.
 */
package com.prilaren.instories.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class RenameFolderView_ViewBinding implements Unbinder {
  private RenameFolderView target;

  @UiThread
  public RenameFolderView_ViewBinding(RenameFolderView target) {
    // Searches the target's own children, using the target as the source.
    this(target, target);
  }

  @UiThread
  public RenameFolderView_ViewBinding(RenameFolderView target, View source) {
    this.target = target;

    // Throws if the id is missing under source or the view has another class, naming the field in
    // the message.
    target.clRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'clRoot'", ConstraintLayout.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvDone = Utils.findRequiredViewAsType(source, R.id.tv_done, "field 'tvDone'", TextView.class);
    target.rlCreateFolder = Utils.findRequiredViewAsType(source, R.id.rl_create_folder, "field 'rlCreateFolder'", RelativeLayout.class);
    target.etFolderName = Utils.findRequiredViewAsType(source, R.id.et_folder_name, "field 'etFolderName'", EditText.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RenameFolderView target = this.target;
    // After the first unbind, target is null, so repeating the call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the view's bound fields are null, so RenameFolderView's methods that use them
    // must not run afterwards.
    target.clRoot = null;
    target.tvCancel = null;
    target.tvDone = null;
    target.rlCreateFolder = null;
    target.etFolderName = null;
    target.tvTitle = null;
  }
}
