/*
 * Connects the nine bound fields of FrameNumManageActivity to their views, and clears them again.
 * Each required lookup fails when the id is absent or the view has another type, and the error
 * message names the field. The lookups are independent, so their order does not matter. unbind
 * drops the activity reference first, so a second call throws IllegalStateException. It then nulls
 * every field, so later reads of those fields return null. Subclasses that override unbind must
 * call through, as @CallSuper marks.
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

public class FrameNumManageActivity_ViewBinding implements Unbinder {
  private FrameNumManageActivity target;

  @UiThread
  public FrameNumManageActivity_ViewBinding(FrameNumManageActivity target) {
    // The decor view is the root of the whole window, so the lookups reach every view placed by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FrameNumManageActivity_ViewBinding(FrameNumManageActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.frameTitle = Utils.findRequiredViewAsType(source, R.id.frame_title, "field 'frameTitle'", TextView.class);
    target.frameList = Utils.findRequiredViewAsType(source, R.id.frames_list, "field 'frameList'", RecyclerView.class);
    target.frameSelectView = Utils.findRequiredViewAsType(source, R.id.frame_select_view, "field 'frameSelectView'", LinearLayout.class);
    target.frameBtn1 = Utils.findRequiredViewAsType(source, R.id.frame_1, "field 'frameBtn1'", TextView.class);
    target.frameBtn2 = Utils.findRequiredViewAsType(source, R.id.frame_2, "field 'frameBtn2'", TextView.class);
    target.frameBtn3 = Utils.findRequiredViewAsType(source, R.id.frame_3, "field 'frameBtn3'", TextView.class);
    target.frameBtn4 = Utils.findRequiredViewAsType(source, R.id.frame_4, "field 'frameBtn4'", TextView.class);
    target.frameSelectViewGroup = Utils.findRequiredViewAsType(source, R.id.frame_select_view_group, "field 'frameSelectViewGroup'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FrameNumManageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.frameTitle = null;
    target.frameList = null;
    target.frameSelectView = null;
    target.frameBtn1 = null;
    target.frameBtn2 = null;
    target.frameBtn3 = null;
    target.frameBtn4 = null;
    target.frameSelectViewGroup = null;
  }
}
