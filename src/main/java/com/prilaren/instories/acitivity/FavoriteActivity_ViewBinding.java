/*
 * Binds FavoriteActivity's seven annotated views from its layout and clears them on unbind.
 * Lookups run against the window's decor view unless a root is given, and each lookup throws if
 * its id is missing or the view has the wrong class. unbind may run once: it nulls the target
 * first so a second call throws, then releases every view field. FavoriteActivity keeps the
 * Unbinder from ButterKnife.bind and calls unbind in onDestroy.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class FavoriteActivity_ViewBinding implements Unbinder {
  private FavoriteActivity target;

  @UiThread
  public FavoriteActivity_ViewBinding(FavoriteActivity target) {
    // The decor view is searched, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FavoriteActivity_ViewBinding(FavoriteActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.editBtn = Utils.findRequiredViewAsType(source, R.id.edit_btn, "field 'editBtn'", ImageView.class);
    target.contentList = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'contentList'", RecyclerView.class);
    target.emptyTip = Utils.findRequiredViewAsType(source, R.id.empty_tip, "field 'emptyTip'", TextView.class);
    target.deleteView = Utils.findRequiredViewAsType(source, R.id.delete_view, "field 'deleteView'", RelativeLayout.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_btn, "field 'deleteBtn'", TextView.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavoriteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same seven fields the constructor set, so the activity stops holding the views.
    target.backBtn = null;
    target.editBtn = null;
    target.contentList = null;
    target.emptyTip = null;
    target.deleteView = null;
    target.deleteBtn = null;
    target.cancelBtn = null;
  }
}
