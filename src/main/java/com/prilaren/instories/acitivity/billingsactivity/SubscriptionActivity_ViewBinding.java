/*
 * Connects the views of SubscriptionActivity's layout to its fields, and later clears them. A
 * binding holds its activity from construction until unbind. It searches either the activity's
 * window decor view or a root view the caller gives. unbind sets every bound field to null and
 * works only once.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

/**
 * Binds SubscriptionActivity's banner, price texts and buttons by id, as ButterKnife generates it.
 * A missing or wrongly typed view makes the constructor throw.
 */
public class SubscriptionActivity_ViewBinding implements Unbinder {
  /**
   * Kept only so that unbind can reach the activity; null after unbind, which marks the binding as
   * cleared.
   */
  private SubscriptionActivity target;

  @UiThread
  public SubscriptionActivity_ViewBinding(SubscriptionActivity target) {
    // Searching the decor view covers the whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscriptionActivity_ViewBinding(SubscriptionActivity target, View source) {
    this.target = target;

    // Each lookup takes an id, a label that names the field in the error message, and the type the
    // view is cast to; if one throws, the later fields stay unbound.
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.banner_image, "field 'bannerImage'", ImageView.class);
    target.subMonthPrice = Utils.findRequiredViewAsType(source, R.id.sub_month_price, "field 'subMonthPrice'", TextView.class);
    target.subMonthBtn = Utils.findRequiredViewAsType(source, R.id.sub_month_btn, "field 'subMonthBtn'", RelativeLayout.class);
    target.subYearTitle = Utils.findRequiredViewAsType(source, R.id.sub_year_title, "field 'subYearTitle'", TextView.class);
    target.subYearPrice = Utils.findRequiredViewAsType(source, R.id.sub_year_price, "field 'subYearPrice'", TextView.class);
    target.subYearBtn = Utils.findRequiredViewAsType(source, R.id.sub_year_btn, "field 'subYearBtn'", RelativeLayout.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.helpBtn = Utils.findRequiredViewAsType(source, R.id.help_btn, "field 'helpBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the views be collected even if the activity object lives
    // on.
    target.bannerImage = null;
    target.subMonthPrice = null;
    target.subMonthBtn = null;
    target.subYearTitle = null;
    target.subYearPrice = null;
    target.subYearBtn = null;
    target.backBtn = null;
    target.helpBtn = null;
  }
}
