/*
 * Connects the four bound fields of FolderSelectActivity to their views, and clears them again.
 * The one-argument constructor searches under the activity's decor view. Each lookup fails if the
 * id is missing or the view has another type, and the error message uses the quoted field name.
 * unbind drops the activity reference and nulls every field, so a second call throws
 * IllegalStateException.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class FolderSelectActivity_ViewBinding implements Unbinder {
  private FolderSelectActivity target;

  @UiThread
  public FolderSelectActivity_ViewBinding(FolderSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FolderSelectActivity_ViewBinding(FolderSelectActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.selectedCoverImage = Utils.findRequiredViewAsType(source, R.id.select_cover_image, "field 'selectedCoverImage'", ImageView.class);
    target.selectTip = Utils.findRequiredViewAsType(source, R.id.selected_tip, "field 'selectTip'", TextView.class);
    target.folderList = Utils.findRequiredViewAsType(source, R.id.folders_list, "field 'folderList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FolderSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.selectedCoverImage = null;
    target.selectTip = null;
    target.folderList = null;
  }
}
