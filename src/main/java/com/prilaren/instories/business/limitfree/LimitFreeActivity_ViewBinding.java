/*
 * Connects LimitFreeActivity's seven annotated view fields to views in its layout and releases
 * them again. ButterKnife.bind in LimitFreeActivity.onCreate returns this object as the Unbinder,
 * and onDestroy calls unbind, after which those fields are null.
 */
package com.prilaren.instories.business.limitfree;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class LimitFreeActivity_ViewBinding implements Unbinder {
  private LimitFreeActivity target;

  @UiThread
  public LimitFreeActivity_ViewBinding(LimitFreeActivity target) {
    // Uses the window's decor view as the search root, so the lookups cover the whole content set
    // by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LimitFreeActivity_ViewBinding(LimitFreeActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the stated class; the quoted
    // field name appears in that error.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.detail_preview, "field 'preview'", ImageView.class);
    target.detailTitle = Utils.findRequiredViewAsType(source, R.id.detail_title, "field 'detailTitle'", TextView.class);
    target.detailListView = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'detailListView'", RecyclerView.class);
    target.shadowView = Utils.findRequiredViewAsType(source, R.id.shadow_view, "field 'shadowView'", ImageView.class);
    target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomView'", LinearLayout.class);
    target.followTip = Utils.findRequiredViewAsType(source, R.id.follow_tip, "field 'followTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LimitFreeActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity keeps no view references after unbinding.
    target.backBtn = null;
    target.preview = null;
    target.detailTitle = null;
    target.detailListView = null;
    target.shadowView = null;
    target.bottomView = null;
    target.followTip = null;
  }
}
