/*
 * Connects a WorkFragment to its layout and clears that link on unbind. The constructor finds each
 * required view, fills the fragment's view fields, and sends clicks on delete, show-delete,
 * settings and cancel to the matching fragment methods. unbind clears the fields and the
 * listeners. This class is the Unbinder that the fragment's ButterKnife.bind call returns and that
 * onDestroyView calls.
 */
package com.garviria.animatedstory.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garviria.instories.R;

public class WorkFragment_ViewBinding implements Unbinder {
  private WorkFragment target;

  /**
   * Each view given a click listener is held so unbind can detach that listener.
   */
  private View viewBtnDelete;

  private View viewBtnCancel;

  private View viewBtSettings;

  private View viewBtShowDelete;

  @UiThread
  public WorkFragment_ViewBinding(final WorkFragment target, View source) {
    this.target = target;

    View view;
    // A missing id makes these lookups throw with the given description, so the layout must
    // contain every view listed here.
    target.recycleWork = Utils.findRequiredViewAsType(source, R.id.recycle_work, "field 'recycleWork'", RecyclerView.class);
    target.rlDeleteView = Utils.findRequiredViewAsType(source, R.id.rl_delete_view, "field 'rlDeleteView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onDeleteClick'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", TextView.class);
    viewBtnDelete = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap on delete starts
    // deleteSelectedWorks only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_show_delete, "field 'btShowDelete' and method 'onShowDeleteClick'");
    target.btShowDelete = Utils.castView(view, R.id.bt_show_delete, "field 'btShowDelete'", ImageView.class);
    viewBtShowDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowDeleteClick();
      }
    });
    // bt_settings and btn_cancel are bound only for clicks; the fragment keeps no fields for them.
    view = Utils.findRequiredView(source, R.id.bt_settings, "method 'onSettingClick'");
    viewBtSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onDeleteCancelClick'");
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkFragment target = this.target;
    // Throws on a second unbind, because target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the fragment's view fields are null, which is why the main-thread step of
    // deleteSelectedWorks checks getView() before touching them.
    target.recycleWork = null;
    target.rlDeleteView = null;
    target.btnDelete = null;
    target.tvEmpty = null;
    target.btShowDelete = null;

    // Removing the listeners stops clicks from reaching the fragment after unbind.
    viewBtnDelete.setOnClickListener(null);
    viewBtnDelete = null;
    viewBtShowDelete.setOnClickListener(null);
    viewBtShowDelete = null;
    viewBtSettings.setOnClickListener(null);
    viewBtSettings = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
