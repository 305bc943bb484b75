/*
 * Looks up the four views of StoryCategorySeeallActivity by id under a root view and stores them
 * in its fields; unbind later sets those fields back to null. The one-argument constructor uses
 * the window's decor view as the root, so setContentView must already have run.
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

public class StoryCategorySeeallActivity_ViewBinding implements Unbinder {
  private StoryCategorySeeallActivity target;

  @UiThread
  public StoryCategorySeeallActivity_ViewBinding(StoryCategorySeeallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoryCategorySeeallActivity_ViewBinding(StoryCategorySeeallActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing or the view has
    // another type.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvCategoryName = Utils.findRequiredViewAsType(source, R.id.tv_category_name, "field 'tvCategoryName'", TextView.class);
    target.rvTemplates = Utils.findRequiredViewAsType(source, R.id.rv_templates, "field 'rvTemplates'", RecyclerView.class);
    target.ivBackToTop = Utils.findRequiredViewAsType(source, R.id.iv_back_to_top, "field 'ivBackToTop'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryCategorySeeallActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvCategoryName = null;
    target.rvTemplates = null;
    target.ivBackToTop = null;
  }
}
