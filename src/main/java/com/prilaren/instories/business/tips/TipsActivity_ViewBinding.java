/*
 * Connects TipsActivity's five annotated view fields to views found by id, in the activity's decor
 * view or a given root, and nulls them again on unbind. The four template tiles are not bound
 * here; setupViews finds them with findViewById.
 */
package com.prilaren.instories.business.tips;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class TipsActivity_ViewBinding implements Unbinder {
  private TipsActivity target;

  @UiThread
  public TipsActivity_ViewBinding(TipsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TipsActivity_ViewBinding(TipsActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.topBanner = Utils.findRequiredViewAsType(source, R.id.top_banner, "field 'topBanner'", ImageView.class);
    target.moreBtn = Utils.findRequiredViewAsType(source, R.id.more_btn, "field 'moreBtn'", TextView.class);
    target.tipImage = Utils.findRequiredViewAsType(source, R.id.tip_image, "field 'tipImage'", ImageView.class);
    target.moreText = Utils.findRequiredViewAsType(source, R.id.text7, "field 'moreText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TipsActivity target = this.target;
    // Unbinding twice throws, since target is cleared on the first call. TipsActivity unbinds only
    // in onDestroy.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.backBtn = null;
    target.topBanner = null;
    target.moreBtn = null;
    target.tipImage = null;
    target.moreText = null;
  }
}
