/*
 * Binds TextEditView's package-private view fields to the inflated layout. The constructor finds
 * each required child by id, casts it, assigns it and attaches debouncing click listeners that
 * call the cancel and done handlers. unbind nulls those fields, removes both listeners and throws
 * IllegalStateException if called a second time.
 */
package com.garviria.animatedstory.textedit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garviria.animatedstory.view.TextStickView;
import com.garviria.instories.R;

public class TextEditView_ViewBinding implements Unbinder {
  private TextEditView target;

  /**
   * Kept so that unbind can detach the click listeners it set.
   */
  private View cancelView;
  private View doneView;

  @UiThread
  public TextEditView_ViewBinding(TextEditView target) {
    // Uses the target view itself as the root for the id lookups.
    this(target, target);
  }

  @UiThread
  public TextEditView_ViewBinding(final TextEditView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onCancelBtnClick'");
    target.cancelBtn = Utils.castView(view, R.id.cancel_btn, "field 'cancelBtn'", ImageButton.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.done_btn, "field 'doneBtn' and method 'onDoneBtnClick'");
    target.doneBtn = Utils.castView(view, R.id.done_btn, "field 'doneBtn'", ImageButton.class);
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneBtnClick();
      }
    });
    target.textPanel = Utils.findRequiredViewAsType(source, R.id.text_panel, "field 'textPanel'", TextPanel.class);
    target.flContain = Utils.findRequiredViewAsType(source, R.id.text_canvas, "field 'flContain'", FrameLayout.class);
    target.flTextBg = Utils.findRequiredViewAsType(source, R.id.fl_text_bg, "field 'flTextBg'", FrameLayout.class);
    target.textStickView = Utils.findRequiredViewAsType(source, R.id.text_animation, "field 'textStickView'", TextStickView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextEditView target = this.target;
    // target being null marks an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelBtn = null;
    target.doneBtn = null;
    target.textPanel = null;
    target.flContain = null;
    target.flTextBg = null;
    target.textStickView = null;

    // Listeners are detached so the buttons no longer call back into the target.
    cancelView.setOnClickListener(null);
    cancelView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
