/*
 * Binds the view fields of BllV4Activity to views looked up by id in its layout, and nulls them
 * all on unbind. The fields cover a video preview with a mask and an auto-scrolling list. They
 * also cover three plan rows (month, year and forever), each with a radio image, label, selected
 * background and default background. The rest are continue, restore and help controls, plus
 * separate containers for the VIP and non-VIP states. The binding holds the activity until unbind
 * clears it.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;
import com.prilaren.instories.widget.AutoScrollRecyclerView;
import com.prilaren.instories.widget.text.RubikTextView;
import com.sprylab.android.widget.TextureVideoView;

public class BllV4Activity_ViewBinding implements Unbinder {
  private BllV4Activity activity;

  @UiThread
  public BllV4Activity_ViewBinding(BllV4Activity target) {
    // The one-argument form searches the window's decor view, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BllV4Activity_ViewBinding(BllV4Activity target, View source) {
    this.activity = target;

    // Every lookup is required: a missing id, or a view not of the stated class, throws an
    // exception naming the field. Ids in the layout and field types in the activity must therefore
    // change together.
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rlMain'", RelativeLayout.class);
    // tvvProShow is a TextureVideoView and rvProShow an AutoScrollRecyclerView, both custom widget
    // classes the layout must declare under these ids.
    target.tvvProShow = Utils.findRequiredViewAsType(source, R.id.tvv_pro_show, "field 'tvvProShow'", TextureVideoView.class);
    target.ivVideoMask = Utils.findRequiredViewAsType(source, R.id.iv_video_mask, "field 'ivVideoMask'", ImageView.class);
    target.rvProShow = Utils.findRequiredViewAsType(source, R.id.rv_pro_show, "field 'rvProShow'", AutoScrollRecyclerView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvQuestionMark = Utils.findRequiredViewAsType(source, R.id.tv_question_mark, "field 'tvQuestionMark'", TextView.class);
    target.ivRatioSubMonth = Utils.findRequiredViewAsType(source, R.id.iv_ratio_sub_month, "field 'ivRatioSubMonth'", ImageView.class);
    target.llSubMonth = Utils.findRequiredViewAsType(source, R.id.ll_sub_month, "field 'llSubMonth'", RelativeLayout.class);
    target.ivRatioSubYear = Utils.findRequiredViewAsType(source, R.id.iv_ratio_sub_year, "field 'ivRatioSubYear'", ImageView.class);
    target.tvSubYear = Utils.findRequiredViewAsType(source, R.id.tv_sub_year, "field 'tvSubYear'", TextView.class);
    target.llSubYear = Utils.findRequiredViewAsType(source, R.id.ll_sub_year, "field 'llSubYear'", RelativeLayout.class);
    target.rlContinue = Utils.findRequiredViewAsType(source, R.id.rl_continue, "field 'rlContinue'", RelativeLayout.class);
    target.tvSubMonth = Utils.findRequiredViewAsType(source, R.id.tv_sub_month, "field 'tvSubMonth'", TextView.class);
    // The background and default views bound with findRequiredView are typed as plain View with no
    // cast, so any view class under those ids is accepted.
    target.viewSubMonthBg = Utils.findRequiredView(source, R.id.view_sub_month_bg, "field 'viewSubMonthBg'");
    target.viewSubYearBg = Utils.findRequiredView(source, R.id.view_sub_year_bg, "field 'viewSubYearBg'");
    // Several text fields are RubikTextView rather than TextView, so the layout must use that
    // class for these ids.
    target.tvDetails = Utils.findRequiredViewAsType(source, R.id.tv_details, "field 'tvDetails'", RubikTextView.class);
    target.tvSubscription = Utils.findRequiredViewAsType(source, R.id.tv_subscription, "field 'tvSubscription'", RubikTextView.class);
    target.llSelect = Utils.findRequiredViewAsType(source, R.id.ll_select, "field 'llSelect'", LinearLayout.class);
    target.viewSubYearBgDefault = Utils.findRequiredView(source, R.id.view_sub_year_bg_default, "field 'viewSubYearBgDefault'");
    target.viewSubMonthBgDefault = Utils.findRequiredView(source, R.id.view_sub_month_bg_default, "field 'viewSubMonthBgDefault'");
    target.tvOff = Utils.findRequiredViewAsType(source, R.id.tv_off, "field 'tvOff'", RubikTextView.class);
    target.tvRestore = Utils.findRequiredViewAsType(source, R.id.tv_restore, "field 'tvRestore'", TextView.class);
    // rlNoVip and rlVip are both required, so the layout must contain both containers at once.
    target.rlNoVip = Utils.findRequiredViewAsType(source, R.id.rl_no_vip, "field 'rlNoVip'", RelativeLayout.class);
    target.tvVipConversation = Utils.findRequiredViewAsType(source, R.id.tv_vip_conversation, "field 'tvVipConversation'", TextView.class);
    target.rlVip = Utils.findRequiredViewAsType(source, R.id.rl_vip, "field 'rlVip'", RelativeLayout.class);
    target.tvVipDetails = Utils.findRequiredViewAsType(source, R.id.tv_vip_details, "field 'tvVipDetails'", RubikTextView.class);
    target.tvFailRestore = Utils.findRequiredViewAsType(source, R.id.tv_fail_restore, "field 'tvFailRestore'", RubikTextView.class);
    target.tvLimitTime = Utils.findRequiredViewAsType(source, R.id.tv_limit_time, "field 'tvLimitTime'", RubikTextView.class);
    // The forever plan repeats the month and year pattern: selected background, default
    // background, radio image, label and row container.
    target.viewSubForeverBg = Utils.findRequiredView(source, R.id.view_sub_forever_bg, "field 'viewSubForeverBg'");
    target.viewSubForeverDefault = Utils.findRequiredView(source, R.id.view_sub_forever_default, "field 'viewSubForeverDefault'");
    target.ivRatioSubForever = Utils.findRequiredViewAsType(source, R.id.iv_ratio_sub_forever, "field 'ivRatioSubForever'", ImageView.class);
    target.tvSubForever = Utils.findRequiredViewAsType(source, R.id.tv_sub_forever, "field 'tvSubForever'", RubikTextView.class);
    target.llSubForever = Utils.findRequiredViewAsType(source, R.id.ll_sub_forever, "field 'llSubForever'", RelativeLayout.class);
    target.tvOneTime = Utils.findRequiredViewAsType(source, R.id.tv_one_time, "field 'tvOneTime'", RubikTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BllV4Activity target = this.activity;
    // Calling unbind twice throws. The activity reference is dropped before the fields are
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    // Every field set in the constructor is reset here, so a field added there needs a matching
    // line in this list.
    target.rlMain = null;
    target.tvvProShow = null;
    target.ivVideoMask = null;
    target.rvProShow = null;
    target.ivBack = null;
    target.tvQuestionMark = null;
    target.ivRatioSubMonth = null;
    target.llSubMonth = null;
    target.ivRatioSubYear = null;
    target.tvSubYear = null;
    target.llSubYear = null;
    target.rlContinue = null;
    target.tvSubMonth = null;
    target.viewSubMonthBg = null;
    target.viewSubYearBg = null;
    target.tvDetails = null;
    target.tvSubscription = null;
    target.llSelect = null;
    target.viewSubYearBgDefault = null;
    target.viewSubMonthBgDefault = null;
    target.tvOff = null;
    target.tvRestore = null;
    target.rlNoVip = null;
    target.tvVipConversation = null;
    target.rlVip = null;
    target.tvVipDetails = null;
    target.tvFailRestore = null;
    target.tvLimitTime = null;
    target.viewSubForeverBg = null;
    target.viewSubForeverDefault = null;
    target.ivRatioSubForever = null;
    target.tvSubForever = null;
    target.llSubForever = null;
    target.tvOneTime = null;
  }
}
