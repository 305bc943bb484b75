/*
 * Connects OperatingActivity's eleven text-view fields to the views with matching ids in its
 * layout and nulls them again on unbind. The first constructor uses the window's decor view as the
 * search root, so setContentView has to come first. Unbind may run only once, and afterwards the
 * instance holds no activity.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class OperatingActivity_ViewBinding implements Unbinder {
  private OperatingActivity target;

  @UiThread
  public OperatingActivity_ViewBinding(OperatingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OperatingActivity_ViewBinding(OperatingActivity target, View source) {
    this.target = target;

    // A missing id, or a view that is not a TextView, makes the lookup throw with the quoted field
    // name in the message, so any layout change must keep all eleven ids.
    target.how1 = Utils.findRequiredViewAsType(source, R.id.how1, "field 'how1'", TextView.class);
    target.how2 = Utils.findRequiredViewAsType(source, R.id.how2, "field 'how2'", TextView.class);
    target.how3 = Utils.findRequiredViewAsType(source, R.id.how3, "field 'how3'", TextView.class);
    target.selection1 = Utils.findRequiredViewAsType(source, R.id.selection1, "field 'selection1'", TextView.class);
    target.selection2 = Utils.findRequiredViewAsType(source, R.id.selection2, "field 'selection2'", TextView.class);
    target.selection3 = Utils.findRequiredViewAsType(source, R.id.selection3, "field 'selection3'", TextView.class);
    target.reward1 = Utils.findRequiredViewAsType(source, R.id.reward1, "field 'reward1'", TextView.class);
    target.moreInfo1 = Utils.findRequiredViewAsType(source, R.id.more_info1, "field 'moreInfo1'", TextView.class);
    target.moreInfo2 = Utils.findRequiredViewAsType(source, R.id.more_info2, "field 'moreInfo2'", TextView.class);
    target.moreInfo3 = Utils.findRequiredViewAsType(source, R.id.more_info3, "field 'moreInfo3'", TextView.class);
    target.moreInfo4 = Utils.findRequiredViewAsType(source, R.id.more_info4, "field 'moreInfo4'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OperatingActivity target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so the binding stops referring to the activity even before
    // the fields are cleared.
    this.target = null;

    target.how1 = null;
    target.how2 = null;
    target.how3 = null;
    target.selection1 = null;
    target.selection2 = null;
    target.selection3 = null;
    target.reward1 = null;
    target.moreInfo1 = null;
    target.moreInfo2 = null;
    target.moreInfo3 = null;
    target.moreInfo4 = null;
  }
}
