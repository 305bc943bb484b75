/*
 * Connects a BllV2Activity to its layout by finding eight views under a root view and storing them
 * in the activity's fields, then sets them back to null on unbind. The binding keeps the activity
 * only until the first unbind, and any later unbind throws.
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

public class BllV2Activity_ViewBinding implements Unbinder {
  private BllV2Activity target;

  @UiThread
  public BllV2Activity_ViewBinding(BllV2Activity target) {
    // Uses the decor view as root, so the content view must already be set, as
    // BllV2Activity.onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BllV2Activity_ViewBinding(BllV2Activity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view has another class; the
    // two subscription buttons must be LinearLayouts here.
    target.unlockAllBtn = Utils.findRequiredViewAsType(source, R.id.unlockall_btn, "field 'unlockAllBtn'", RelativeLayout.class);
    target.subMonthBtn = Utils.findRequiredViewAsType(source, R.id.sub_month_btn, "field 'subMonthBtn'", LinearLayout.class);
    target.subYearBtn = Utils.findRequiredViewAsType(source, R.id.sub_year_btn, "field 'subYearBtn'", LinearLayout.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.timeTip = Utils.findRequiredViewAsType(source, R.id.tip, "field 'timeTip'", TextView.class);
    target.yearPrice = Utils.findRequiredViewAsType(source, R.id.limit_year_price, "field 'yearPrice'", TextView.class);
    target.monthPrice = Utils.findRequiredViewAsType(source, R.id.limit_month_price, "field 'monthPrice'", TextView.class);
    target.allPrice = Utils.findRequiredViewAsType(source, R.id.limit_all_price, "field 'allPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BllV2Activity target = this.target;
    // A repeated unbind fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the layout be released once the activity is destroyed.
    target.unlockAllBtn = null;
    target.subMonthBtn = null;
    target.subYearBtn = null;
    target.backBtn = null;
    target.timeTip = null;
    target.yearPrice = null;
    target.monthPrice = null;
    target.allPrice = null;
  }
}
