/*
 * Connects a TextStylePanel to the views in its inflated layout, the binding that
 * ButterKnife.bind(this) in the panel relies on. The constructor looks up each required view by
 * id, casts it and assigns it to the panel's fields. It also attaches click listeners that forward
 * the six buttons to the panel's two click handlers. unbind reverses all of this exactly once,
 * clearing the fields and detaching the listeners.
 */
package com.garviria.animatedstory.textedit.subpanels.style;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garviria.instories.R;

public class TextStylePanel_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which doubles as the marker that the bindings were already cleared.
   */
  private TextStylePanel panel;

  /**
   * The button views are kept so unbind can remove their click listeners. The seek bars get no
   * listener here, so no view is kept for them.
   */
  private View alignLeftView;
  private View alignCenterView;
  private View alignRightView;
  private View fontRegularView;
  private View fontBoldView;
  private View fontItalicView;

  @UiThread
  public TextStylePanel_ViewBinding(TextStylePanel panel) {
    this(panel, panel);
  }

  @UiThread
  public TextStylePanel_ViewBinding(final TextStylePanel target, View source) {
    this.panel = target;

    View view;
    // findRequiredView throws if the id is missing from source. The description string names the
    // field and the handler so the error points at the binding that failed.
    view = Utils.findRequiredView(source, R.id.btn_align_left, "field 'alignLeftBtn' and method 'onClickAlignBtn'");
    target.alignLeftBtn = Utils.castView(view, R.id.btn_align_left, "field 'alignLeftBtn'", ImageView.class);
    alignLeftView = view;
    // ButterKnife's debouncing listener filters rapid repeated clicks and then passes the clicked
    // view on, so onClickAlignBtn can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlignBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_align_center, "field 'alignCenterBtn' and method 'onClickAlignBtn'");
    target.alignCenterBtn = Utils.castView(view, R.id.btn_align_center, "field 'alignCenterBtn'", ImageView.class);
    alignCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlignBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_align_right, "field 'alignRightBtn' and method 'onClickAlignBtn'");
    target.alignRightBtn = Utils.castView(view, R.id.btn_align_right, "field 'alignRightBtn'", ImageView.class);
    alignRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlignBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_font_regular, "field 'fontRegularBtn' and method 'onClickFontStyleBtn'");
    target.fontRegularBtn = Utils.castView(view, R.id.btn_font_regular, "field 'fontRegularBtn'", ImageView.class);
    fontRegularView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFontStyleBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_font_bold, "field 'fontBoldBtn' and method 'onClickFontStyleBtn'");
    target.fontBoldBtn = Utils.castView(view, R.id.btn_font_bold, "field 'fontBoldBtn'", ImageView.class);
    fontBoldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFontStyleBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_font_italic, "field 'fontItalicBtn' and method 'onClickFontStyleBtn'");
    target.fontItalicBtn = Utils.castView(view, R.id.btn_font_italic, "field 'fontItalicBtn'", ImageView.class);
    fontItalicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFontStyleBtn(p0);
      }
    });
    // The seek bars are only looked up and assigned. Their change listener is registered by the
    // panel itself in initSeekBars.
    target.textSizeSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_text_size, "field 'textSizeSeekBar'", SeekBar.class);
    target.wordSpaceSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_word_space, "field 'wordSpaceSeekBar'", SeekBar.class);
    target.lineSpaceSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_line_space, "field 'lineSpaceSeekBar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextStylePanel target = this.panel;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.panel = null;

    // Once these fields are nulled, calling any panel setter that touches a view throws a
    // NullPointerException.
    target.alignLeftBtn = null;
    target.alignCenterBtn = null;
    target.alignRightBtn = null;
    target.fontRegularBtn = null;
    target.fontBoldBtn = null;
    target.fontItalicBtn = null;
    target.textSizeSeekBar = null;
    target.wordSpaceSeekBar = null;
    target.lineSpaceSeekBar = null;

    // Detaching the listeners drops the anonymous classes' references to the panel, then the
    // stored views are released.
    alignLeftView.setOnClickListener(null);
    alignLeftView = null;
    alignCenterView.setOnClickListener(null);
    alignCenterView = null;
    alignRightView.setOnClickListener(null);
    alignRightView = null;
    fontRegularView.setOnClickListener(null);
    fontRegularView = null;
    fontBoldView.setOnClickListener(null);
    fontBoldView = null;
    fontItalicView.setOnClickListener(null);
    fontItalicView = null;
  }
}
