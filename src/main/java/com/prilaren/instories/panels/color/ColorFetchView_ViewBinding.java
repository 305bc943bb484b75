/*
 * Connects ColorFetchView to its inflated layout. The constructor looks up the four required views
 * by id, stores them in the view's package-private fields and wires the cancel and done buttons to
 * its click methods. unbind clears those fields and listeners, and it can run only once per
 * binding.
 */
package com.prilaren.instories.panels.color;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.instories.R;
import com.welmerel.hgy.view.CircleStrokeView;
import com.welmerel.hgy.view.CircleView;

public class ColorFetchView_ViewBinding implements Unbinder {
  private ColorFetchView target;

  private View cancelBtnView;

  private View doneBtnView;

  @UiThread
  public ColorFetchView_ViewBinding(ColorFetchView target) {
    this(target, target);
  }

  @UiThread
  public ColorFetchView_ViewBinding(final ColorFetchView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or the view has another type, naming the
    // field in its message.
    target.imageContainer = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'imageContainer'", FrameLayout.class);
    target.panel = Utils.findRequiredViewAsType(source, R.id.panel, "field 'panel'", ViewGroup.class);
    target.strokeView = Utils.findRequiredViewAsType(source, R.id.circle_stroke_view, "field 'strokeView'", CircleStrokeView.class);
    target.circleView = Utils.findRequiredViewAsType(source, R.id.circle_view, "field 'circleView'", CircleView.class);
    view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'onCancelBtnClick'");
    cancelBtnView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap gives a single
    // onCancel or onDone.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.done_btn, "method 'onDoneBtnClick'");
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDoneBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorFetchView target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageContainer = null;
    target.panel = null;
    target.strokeView = null;
    target.circleView = null;

    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
  }
}
