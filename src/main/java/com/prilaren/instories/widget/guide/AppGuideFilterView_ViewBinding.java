/*
 * Fills AppGuideFilterView's two bound fields with views looked up by id in a source view, and
 * unbind clears them again; the one-argument constructor uses the target itself as the source.
 */
package com.prilaren.instories.widget.guide;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;
import com.prilaren.instories.widget.AutoScrollViewPager;

public class AppGuideFilterView_ViewBinding implements Unbinder {
  private AppGuideFilterView target;

  @UiThread
  public AppGuideFilterView_ViewBinding(AppGuideFilterView target) {
    this(target, target);
  }

  @UiThread
  public AppGuideFilterView_ViewBinding(AppGuideFilterView target, View source) {
    this.target = target;

    // These are required, type-checked lookups, so a missing or mistyped view fails at bind time.
    target.vpFilters = Utils.findRequiredViewAsType(source, R.id.vp_filters, "field 'vpFilters'", AutoScrollViewPager.class);
    target.segmentPb = Utils.findRequiredViewAsType(source, R.id.segment_pb, "field 'segmentPb'", SegmentProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppGuideFilterView target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpFilters = null;
    target.segmentPb = null;
  }
}
