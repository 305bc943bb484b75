/*
 * ButterKnife view binding for ColorPalette: the constructor looks up each required view by id
 * from the dialog's decor view, stores it in the dialog's fields and wires the click targets to
 * the dialog's handler methods. It keeps each clicked view so that unbind can later clear both the
 * dialog's fields and the listeners. A missing view or a view of the wrong type makes the
 * findRequired and cast helpers throw during construction.
 */
package com.prilaren.instories.panels.color;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class ColorPalette_ViewBinding implements Unbinder {
  private ColorPalette target;

  /**
   * Click-target views are kept so that unbind can detach their listeners.
   */
  private View itemPreviewView;

  private View fetchBtnView;

  private View inputTextBtnView;

  private View cancelBtnView;

  private View doneBtnView;

  private View unfoldView;

  @UiThread
  public ColorPalette_ViewBinding(ColorPalette target) {
    // Binds against the decor view, so every id is looked up across the dialog's whole window
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ColorPalette_ViewBinding(final ColorPalette target, View source) {
    this.target = target;

    View view;
    target.mainView = Utils.findRequiredViewAsType(source, R.id.main_view, "field 'mainView'", FrameLayout.class);
    target.llPanel = Utils.findRequiredViewAsType(source, R.id.ll_panel, "field 'llPanel'", LinearLayout.class);
    // item_preview is both a field and a click target, so it is looked up untyped once and then
    // cast to ColorListItemView.
    view = Utils.findRequiredView(source, R.id.item_preview, "field 'itemPreview' and method 'onItemPreviewClick'");
    target.itemPreview = Utils.castView(view, R.id.item_preview, "field 'itemPreview'", ColorListItemView.class);
    itemPreviewView = view;
    // The debouncing listener drops repeated rapid clicks before forwarding to the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemPreviewClick();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.hsvSeekBar = Utils.findRequiredViewAsType(source, R.id.hsv_seek_bar, "field 'hsvSeekBar'", HSVSeekBar.class);
    target.hsvLayer = Utils.findRequiredViewAsType(source, R.id.hsv_layer, "field 'hsvLayer'", HSVLayer.class);
    view = Utils.findRequiredView(source, R.id.fetch_btn, "method 'onFetchBtnClick'");
    fetchBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFetchBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_input_text, "method 'onInputHexBtnClick'");
    inputTextBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputHexBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'onCancelBtnClick'");
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.done_btn, "method 'onDoneBtnClick'");
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_unfold, "method 'onUnfold'");
    unfoldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnfold();
      }
    });
  }

  /**
   * Clearing target first makes a second call fail with IllegalStateException instead of clearing
   * the fields twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    ColorPalette target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainView = null;
    target.llPanel = null;
    target.itemPreview = null;
    target.recyclerView = null;
    target.hsvSeekBar = null;
    target.hsvLayer = null;

    itemPreviewView.setOnClickListener(null);
    itemPreviewView = null;
    fetchBtnView.setOnClickListener(null);
    fetchBtnView = null;
    inputTextBtnView.setOnClickListener(null);
    inputTextBtnView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
    unfoldView.setOnClickListener(null);
    unfoldView = null;
  }
}
