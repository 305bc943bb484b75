/*
 * Binds PreviewMyStoryView's five view fields to children of a layout by resource id, and clears
 * them again on unbind. All lookups and assignments happen in the constructor in one pass. unbind
 * drops the target reference and nulls each field, and it may be called only once.
 */
package com.prilaren.instories.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class PreviewMyStoryView_ViewBinding implements Unbinder {
  private PreviewMyStoryView target;

  @UiThread
  public PreviewMyStoryView_ViewBinding(PreviewMyStoryView target) {
    // Uses the target itself as the view tree to search, for a target that already holds its own
    // children.
    this(target, target);
  }

  @UiThread
  public PreviewMyStoryView_ViewBinding(PreviewMyStoryView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent under source or the view is not of the
    // given class. The quoted field name appears in that error.
    target.vpPreview = Utils.findRequiredViewAsType(source, R.id.vp_preview, "field 'vpPreview'", ViewPager.class);
    target.clRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'clRoot'", ConstraintLayout.class);
    target.ivClosePreview = Utils.findRequiredViewAsType(source, R.id.iv_close_preview, "field 'ivClosePreview'", ImageView.class);
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    target.vTouch = Utils.findRequiredView(source, R.id.v_touch, "field 'vTouch'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewMyStoryView target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpPreview = null;
    target.clRoot = null;
    target.ivClosePreview = null;
    target.tvEdit = null;
    target.vTouch = null;
  }
}
