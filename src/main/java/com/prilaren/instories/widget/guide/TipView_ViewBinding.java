/*
 * Fills TipView's four bound fields with views looked up by id and type in a source view, and
 * unbind nulls them again. The one-argument constructor uses the target itself as the source.
 */
package com.prilaren.instories.widget.guide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class TipView_ViewBinding implements Unbinder {
  private TipView target;

  @UiThread
  public TipView_ViewBinding(TipView target) {
    this(target, target);
  }

  @UiThread
  public TipView_ViewBinding(TipView target, View source) {
    this.target = target;

    // Each lookup requires the view to exist and have the given type, and fails at bind time
    // otherwise.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.clContent = Utils.findRequiredViewAsType(source, R.id.cl_content, "field 'clContent'", ConstraintLayout.class);
    target.ivTipIcon = Utils.findRequiredViewAsType(source, R.id.iv_tip_icon, "field 'ivTipIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TipView target = this.target;
    // Unbinding twice throws, because the target reference was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvContent = null;
    target.clContent = null;
    target.ivTipIcon = null;
  }
}
