/*
 * Binds InviteFriendAwardActivity's back ImageView and free_month_sub_btn RelativeLayout into its
 * fields through ButterKnife and nulls both in unbind, which throws if called a second time.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class InviteFriendAwardActivity_ViewBinding implements Unbinder {
  private InviteFriendAwardActivity target;

  @UiThread
  public InviteFriendAwardActivity_ViewBinding(InviteFriendAwardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteFriendAwardActivity_ViewBinding(InviteFriendAwardActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view does not match the given
    // class.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.subBtn = Utils.findRequiredViewAsType(source, R.id.free_month_sub_btn, "field 'subBtn'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteFriendAwardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.subBtn = null;
  }
}
