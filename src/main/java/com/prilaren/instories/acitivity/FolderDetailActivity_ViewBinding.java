/*
 * Fills and clears FolderDetailActivity's view fields. The constructor looks up each field by id
 * and assigns it, and unbind sets every field back to null.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class FolderDetailActivity_ViewBinding implements Unbinder {
  private FolderDetailActivity target;

  @UiThread
  public FolderDetailActivity_ViewBinding(FolderDetailActivity target) {
    // With no source view given, lookups search the window's decor view, so setContentView must
    // already have run, as it does in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FolderDetailActivity_ViewBinding(FolderDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or has another type, and the quoted field
    // name identifies which field caused it.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.dirName = Utils.findRequiredViewAsType(source, R.id.dir_name, "field 'dirName'", TextView.class);
    target.manageBtn = Utils.findRequiredViewAsType(source, R.id.manage_btn, "field 'manageBtn'", ImageView.class);
    target.manageNavView = Utils.findRequiredViewAsType(source, R.id.manage_nav_view, "field 'manageNavView'", RelativeLayout.class);
    target.manageCancelBtn = Utils.findRequiredViewAsType(source, R.id.manage_cancel_btn, "field 'manageCancelBtn'", TextView.class);
    target.selectCountTip = Utils.findRequiredViewAsType(source, R.id.select_count_tip, "field 'selectCountTip'", TextView.class);
    target.storyList = Utils.findRequiredViewAsType(source, R.id.story_list, "field 'storyList'", RecyclerView.class);
    target.manageView = Utils.findRequiredViewAsType(source, R.id.manage_view, "field 'manageView'", RelativeLayout.class);
    target.addToBtn = Utils.findRequiredViewAsType(source, R.id.add_to_btn, "field 'addToBtn'", LinearLayout.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_btn, "field 'deleteBtn'", LinearLayout.class);
    target.dirNameInput = Utils.findRequiredViewAsType(source, R.id.dir_name_input, "field 'dirNameInput'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FolderDetailActivity target = this.target;
    // Clearing target makes unbind one-shot: a second call throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.dirName = null;
    target.manageBtn = null;
    target.manageNavView = null;
    target.manageCancelBtn = null;
    target.selectCountTip = null;
    target.storyList = null;
    target.manageView = null;
    target.addToBtn = null;
    target.deleteBtn = null;
    target.dirNameInput = null;
  }
}
