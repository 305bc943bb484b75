/*
 * Binds TextPanel's tabBar and panelContainer by view id, and clears them again on unbind.
 */
package com.garviria.animatedstory.textedit;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garviria.instories.R;
import com.welmerel.hgy.view.TabBar;

public class TextPanel_ViewBinding implements Unbinder {
  private TextPanel target;

  @UiThread
  public TextPanel_ViewBinding(TextPanel target) {
    // Uses the panel itself as the view tree to search, since the layout is inflated into it.
    this(target, target);
  }

  @UiThread
  public TextPanel_ViewBinding(TextPanel target, View source) {
    this.target = target;

    target.tabBar = Utils.findRequiredViewAsType(source, R.id.tabBar, "field 'tabBar'", TabBar.class);
    target.panelContainer = Utils.findRequiredViewAsType(source, R.id.panel_container, "field 'panelContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextPanel target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabBar = null;
    target.panelContainer = null;
  }
}
