/*
 * Fills TextColorPanel's two ColorPicker fields from the panel's view tree and clears them again
 * later. The constructor looks up each id under source and throws if a view is missing or has
 * another type. unbind nulls both fields and can succeed only once.
 */
package com.garviria.animatedstory.textedit.subpanels.color;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garviria.instories.R;

public class TextColorPanel_ViewBinding implements Unbinder {
  private TextColorPanel target;

  @UiThread
  public TextColorPanel_ViewBinding(TextColorPanel target) {
    // The panel itself is the root searched for the pickers.
    this(target, target);
  }

  @UiThread
  public TextColorPanel_ViewBinding(TextColorPanel target, View source) {
    this.target = target;

    target.textColorPicker = Utils.findRequiredViewAsType(source, R.id.color_picker_text, "field 'textColorPicker'", ColorPicker.class);
    target.bgColorPicker = Utils.findRequiredViewAsType(source, R.id.color_picker_background, "field 'bgColorPicker'", ColorPicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextColorPanel target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textColorPicker = null;
    target.bgColorPicker = null;
  }
}
