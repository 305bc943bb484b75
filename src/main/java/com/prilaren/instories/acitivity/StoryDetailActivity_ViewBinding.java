/*
 * Fills the fifteen view fields of StoryDetailActivity from a root view by resource id, and clears
 * them all again in unbind. The single-argument constructor searches the activity's window decor
 * view, so it works only once the layout has been set. Every lookup is required: a missing id, or
 * a view of another class, fails at bind time with a message that names the field. unbind can run
 * only once per binding.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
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
import com.prilaren.instories.widget.CustomFontTextView;

public class StoryDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null means the bindings were already cleared.
   */
  private StoryDetailActivity target;

  @UiThread
  public StoryDetailActivity_ViewBinding(StoryDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoryDetailActivity_ViewBinding(StoryDetailActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.detail_preview, "field 'preview'", ImageView.class);
    target.detailTitle = Utils.findRequiredViewAsType(source, R.id.detail_title, "field 'detailTitle'", TextView.class);
    target.detailListView = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'detailListView'", RecyclerView.class);
    target.shadowView = Utils.findRequiredViewAsType(source, R.id.shadow_view, "field 'shadowView'", ImageView.class);
    target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomView'", LinearLayout.class);
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.price_text_view, "field 'priceTv'", TextView.class);
    // freeTrialBtn is bound as a TextView, so any TextView subclass in the layout satisfies it.
    target.freeTrialBtn = Utils.findRequiredViewAsType(source, R.id.free_trial_btn, "field 'freeTrialBtn'", TextView.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.detail_share, "field 'shareBtn'", ImageView.class);
    target.offTextView = Utils.findRequiredViewAsType(source, R.id.off_text_view, "field 'offTextView'", TextView.class);
    target.rlShareTip = Utils.findRequiredViewAsType(source, R.id.rl_share_tip, "field 'rlShareTip'", RelativeLayout.class);
    // shareTipBtn needs the project's CustomFontTextView class, not a plain TextView.
    target.shareTipBtn = Utils.findRequiredViewAsType(source, R.id.share_tip_btn, "field 'shareTipBtn'", CustomFontTextView.class);
    target.shareBack = Utils.findRequiredViewAsType(source, R.id.share_back, "field 'shareBack'", ImageView.class);
    // shareMask is taken as a plain View with no type check, so any view class works for it.
    target.shareMask = Utils.findRequiredView(source, R.id.share_mask, "field 'shareMask'");
    target.shareTipRecycler = Utils.findRequiredViewAsType(source, R.id.share_tip_recycler, "field 'shareTipRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind hits the exception above.
    this.target = null;

    target.backBtn = null;
    target.preview = null;
    target.detailTitle = null;
    target.detailListView = null;
    target.shadowView = null;
    target.bottomView = null;
    target.priceTv = null;
    target.freeTrialBtn = null;
    target.shareBtn = null;
    target.offTextView = null;
    target.rlShareTip = null;
    target.shareTipBtn = null;
    target.shareBack = null;
    target.shareMask = null;
    target.shareTipRecycler = null;
  }
}
