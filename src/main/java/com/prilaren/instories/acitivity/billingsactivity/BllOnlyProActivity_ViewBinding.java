/*
 * Connects a BllOnlyProActivity to its layout by looking up eleven views by resource id and
 * storing them in the activity's fields, then sets those fields back to null when unbind is
 * called. The binding holds a reference to the activity only from construction until the first
 * unbind. Each later call to unbind throws instead of clearing again.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class BllOnlyProActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses null here to detect a repeated
   * call.
   */
  private BllOnlyProActivity target;

  @UiThread
  public BllOnlyProActivity_ViewBinding(BllOnlyProActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // before this runs or the lookups find nothing.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BllOnlyProActivity_ViewBinding(BllOnlyProActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent under the root or the
    // view is not of the given class, so the layout must hold all of these ids with matching
    // types.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.helpBtn = Utils.findRequiredViewAsType(source, R.id.help_btn, "field 'helpBtn'", ImageView.class);
    target.contentViewPager = Utils.findRequiredViewAsType(source, R.id.content_viewpager, "field 'contentViewPager'", ViewPager.class);
    target.flagContainer = Utils.findRequiredViewAsType(source, R.id.flag_container, "field 'flagContainer'", LinearLayout.class);
    target.proTip = Utils.findRequiredViewAsType(source, R.id.pro_tip, "field 'proTip'", TextView.class);
    target.subMonthBtn = Utils.findRequiredViewAsType(source, R.id.sub_month_btn, "field 'subMonthBtn'", RelativeLayout.class);
    target.subYearBtn = Utils.findRequiredViewAsType(source, R.id.sub_year_btn, "field 'subYearBtn'", RelativeLayout.class);
    target.subMonthPrice = Utils.findRequiredViewAsType(source, R.id.sub_month_price, "field 'subMonthPrice'", TextView.class);
    target.subYearTitle = Utils.findRequiredViewAsType(source, R.id.sub_year_title, "field 'subYearTitle'", TextView.class);
    target.subYearPrice = Utils.findRequiredViewAsType(source, R.id.sub_year_price, "field 'subYearPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BllOnlyProActivity target = this.target;
    // A second unbind fails loudly here rather than silently nulling fields of a released
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so the binding no longer points at the activity once its
    // view fields are cleared.
    this.target = null;

    // Nulling every view field lets the view tree be released even while the activity object is
    // still referenced elsewhere.
    target.backBtn = null;
    target.title = null;
    target.helpBtn = null;
    target.contentViewPager = null;
    target.flagContainer = null;
    target.proTip = null;
    target.subMonthBtn = null;
    target.subYearBtn = null;
    target.subMonthPrice = null;
    target.subYearTitle = null;
    target.subYearPrice = null;
  }
}
