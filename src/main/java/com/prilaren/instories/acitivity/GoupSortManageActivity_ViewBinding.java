/*
 * Binds GoupSortManageActivity's back button, title text and RecyclerView into its fields through
 * ButterKnife, looking them up in the window's decor view or in a given root view. unbind nulls
 * the same fields and can run only once per binding.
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

public class GoupSortManageActivity_ViewBinding implements Unbinder {
  private GoupSortManageActivity target;

  @UiThread
  public GoupSortManageActivity_ViewBinding(GoupSortManageActivity target) {
    // The decor view holds everything setContentView added, so the activity's layout must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoupSortManageActivity_ViewBinding(GoupSortManageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent under source or the view is not of the
    // given class, so the layout must keep these ids with these types.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.frameTitle = Utils.findRequiredViewAsType(source, R.id.frame_title, "field 'frameTitle'", TextView.class);
    target.frameList = Utils.findRequiredViewAsType(source, R.id.frames_list, "field 'frameList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GoupSortManageActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.frameTitle = null;
    target.frameList = null;
  }
}
