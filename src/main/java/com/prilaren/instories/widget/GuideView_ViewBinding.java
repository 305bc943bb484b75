/*
 * Binds GuideView's child views from a source view and attaches click listeners that call its
 * onClose and onNext; unbind later clears these references.
 */
package com.prilaren.instories.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class GuideView_ViewBinding implements Unbinder {
  private GuideView target;

  private View ivCloseView;
  private View tvNextView;

  @UiThread
  public GuideView_ViewBinding(GuideView target) {
    // Uses the target itself as the view root, which is how GuideView's ButterKnife.bind(this)
    // finds its children.
    this(target, target);
  }

  @UiThread
  public GuideView_ViewBinding(final GuideView target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, so the layout must
    // contain all six ids.
    target.contentView = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'contentView'", FrameLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClose'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a double tap on Close or
    // Next fires once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onNext'");
    target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
    tvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideView target = this.target;
    // A second unbind throws. The first one clears the target's fields and both listeners, so the
    // views no longer hold the binding's handlers.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
    target.tvTitle = null;
    target.ivIcon = null;
    target.tvContent = null;
    target.ivClose = null;
    target.tvNext = null;

    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    tvNextView.setOnClickListener(null);
    tvNextView = null;
  }
}
