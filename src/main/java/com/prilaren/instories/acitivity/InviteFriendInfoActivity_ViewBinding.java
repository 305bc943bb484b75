/*
 * Binds and clears the three view fields of InviteFriendInfoActivity: the constructor looks up
 * each id in a root view and assigns it, and unbind nulls them again.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class InviteFriendInfoActivity_ViewBinding implements Unbinder {
  private InviteFriendInfoActivity target;

  @UiThread
  public InviteFriendInfoActivity_ViewBinding(InviteFriendInfoActivity target) {
    // With no root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteFriendInfoActivity_ViewBinding(InviteFriendInfoActivity target, View source) {
    this.target = target;

    // The quoted field description names the field in the error raised when a lookup fails.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.topBanner = Utils.findRequiredViewAsType(source, R.id.top_banner, "field 'topBanner'", ImageView.class);
    target.inviteBtn = Utils.findRequiredViewAsType(source, R.id.invite_btn, "field 'inviteBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteFriendInfoActivity target = this.target;
    // A second unbind throws, because target is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.topBanner = null;
    target.inviteBtn = null;
  }
}
