/*
 * Connects a PreviewMyStoryItemView to its layout views and later releases them. The constructor
 * looks up each required id under the source view and assigns the matching package-private field,
 * and unbind clears those fields again.
 */
package com.prilaren.instories.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class PreviewMyStoryItemView_ViewBinding implements Unbinder {
  private PreviewMyStoryItemView target;

  @UiThread
  public PreviewMyStoryItemView_ViewBinding(PreviewMyStoryItemView target) {
    // Uses the item view itself as the root to search.
    this(target, target);
  }

  @UiThread
  public PreviewMyStoryItemView_ViewBinding(PreviewMyStoryItemView target, View source) {
    this.target = target;

    // A required lookup throws if the id is missing or has another type, so the layout and the
    // field types must stay in step.
    target.ivClosePreview = Utils.findRequiredViewAsType(source, R.id.iv_close_preview, "field 'ivClosePreview'", ImageView.class);
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    target.vLeft = Utils.findRequiredView(source, R.id.v_left, "field 'vLeft'");
    target.vRight = Utils.findRequiredView(source, R.id.v_right, "field 'vRight'");
    target.ivContent = Utils.findRequiredViewAsType(source, R.id.iv_content, "field 'ivContent'", ImageView.class);
    target.clRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'clRoot'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewMyStoryItemView target = this.target;
    // A second unbind fails here, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClosePreview = null;
    target.tvEdit = null;
    target.vLeft = null;
    target.vRight = null;
    target.ivContent = null;
    target.clRoot = null;
  }
}
