/*
 * Connects TemplateSelectActivity2's view fields to the views in its layout and clears them again.
 * The one-argument constructor uses the window's decor view as the root. Each lookup under the
 * root goes through Utils.findRequiredViewAsType, which throws an exception naming the field when
 * the id is missing or the view has another type. unbind nulls every field it set and the
 * back-reference, and the activity calls it from onDestroy.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.instories.R;

public class TemplateSelectActivity2_ViewBinding implements Unbinder {
  private TemplateSelectActivity2 activity;

  @UiThread
  public TemplateSelectActivity2_ViewBinding(TemplateSelectActivity2 activity) {
    // The decor view is only usable as a root after setContentView, so binding must follow it, as
    // onCreate does.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public TemplateSelectActivity2_ViewBinding(TemplateSelectActivity2 activity, View source) {
    this.activity = activity;

    activity.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    activity.frameTitle = Utils.findRequiredViewAsType(source, R.id.select_title, "field 'frameTitle'", TextView.class);
    activity.contentList = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'contentList'", RecyclerView.class);
    activity.topLoadingGroup = Utils.findRequiredViewAsType(source, R.id.top_loading_group, "field 'topLoadingGroup'", RelativeLayout.class);
    activity.topLoadingView = Utils.findRequiredViewAsType(source, R.id.top_loading_view, "field 'topLoadingView'", LottieAnimationView.class);
    activity.goUpBtn = Utils.findRequiredViewAsType(source, R.id.go_up_btn, "field 'goUpBtn'", ImageView.class);
    activity.searchEditView = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'searchEditView'", EditText.class);
    activity.clearBtn = Utils.findRequiredViewAsType(source, R.id.clear_btn, "field 'clearBtn'", ImageView.class);
    activity.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", TextView.class);
    // lineView and maskView are plain View fields, so they are looked up without a type check.
    activity.lineView = Utils.findRequiredView(source, R.id.line_view, "field 'lineView'");
    activity.tipContainer = Utils.findRequiredViewAsType(source, R.id.search_tip_container, "field 'tipContainer'", LinearLayout.class);
    activity.maskView = Utils.findRequiredView(source, R.id.mask_view, "field 'maskView'");
    activity.searchIcon = Utils.findRequiredViewAsType(source, R.id.tip_search_icon, "field 'searchIcon'", ImageView.class);
    activity.searchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'searchBar'", RelativeLayout.class);
    activity.tipView = Utils.findRequiredViewAsType(source, R.id.tip_view, "field 'tipView'", HorizontalScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateSelectActivity2 activity = this.activity;
    // Reading and clearing the back-reference first makes a second unbind throw
    // IllegalStateException instead of nulling the fields again.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.backBtn = null;
    activity.frameTitle = null;
    activity.contentList = null;
    activity.topLoadingGroup = null;
    activity.topLoadingView = null;
    activity.goUpBtn = null;
    activity.searchEditView = null;
    activity.clearBtn = null;
    activity.cancelBtn = null;
    activity.lineView = null;
    activity.tipContainer = null;
    activity.maskView = null;
    activity.searchIcon = null;
    activity.searchBar = null;
    activity.tipView = null;
  }
}
