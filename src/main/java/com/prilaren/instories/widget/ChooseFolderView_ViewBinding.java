/*
 * Assigns the ButterKnife-annotated view fields of ChooseFolderView from a root view and later
 * clears them. ButterKnife.bind in ChooseFolderView finds this class by its name and calls the
 * two-argument constructor with the inflated layout as source. The constructor and unbind must run
 * in that order, and unbind only once.
 */
package com.prilaren.instories.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class ChooseFolderView_ViewBinding implements Unbinder {
  private ChooseFolderView target;

  @UiThread
  public ChooseFolderView_ViewBinding(ChooseFolderView target) {
    // The single-argument form searches the target view itself for the ids.
    this(target, target);
  }

  @UiThread
  public ChooseFolderView_ViewBinding(ChooseFolderView target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the found view is not of the stated
    // class; the quoted field name goes into that error message.
    target.clRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'clRoot'", ConstraintLayout.class);
    target.rvFolder = Utils.findRequiredViewAsType(source, R.id.rv_folder, "field 'rvFolder'", RecyclerView.class);
    target.rlChooseFolder = Utils.findRequiredViewAsType(source, R.id.rl_choose_folder, "field 'rlChooseFolder'", RelativeLayout.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvDone = Utils.findRequiredViewAsType(source, R.id.tv_done, "field 'tvDone'", TextView.class);
    target.rlCreateFolder = Utils.findRequiredViewAsType(source, R.id.rl_create_folder, "field 'rlCreateFolder'", RelativeLayout.class);
    target.etFolderName = Utils.findRequiredViewAsType(source, R.id.et_folder_name, "field 'etFolderName'", EditText.class);
    target.llCopy = Utils.findRequiredViewAsType(source, R.id.ll_copy, "field 'llCopy'", LinearLayout.class);
    target.llMove = Utils.findRequiredViewAsType(source, R.id.ll_move, "field 'llMove'", LinearLayout.class);
    target.tvCancelAdd = Utils.findRequiredViewAsType(source, R.id.tv_cancel_add, "field 'tvCancelAdd'", TextView.class);
    target.rlAdding = Utils.findRequiredViewAsType(source, R.id.rl_adding, "field 'rlAdding'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseFolderView target = this.target;
    // A second unbind throws here, because the first one nulls target before clearing fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the references to the inflated views while the ChooseFolderView
    // object itself may still be held.
    target.clRoot = null;
    target.rvFolder = null;
    target.rlChooseFolder = null;
    target.tvCancel = null;
    target.tvDone = null;
    target.rlCreateFolder = null;
    target.etFolderName = null;
    target.llCopy = null;
    target.llMove = null;
    target.tvCancelAdd = null;
    target.rlAdding = null;
  }
}
