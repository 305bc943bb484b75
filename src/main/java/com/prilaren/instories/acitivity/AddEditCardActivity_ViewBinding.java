/*
 * Sets the activity's view fields to views found by id under a root view and clears them again on
 * unbind. Each lookup uses a findRequired call, so a missing id or a view of the wrong class fails
 * while binding, with the field description in the message, instead of surfacing later as a null.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.EditText;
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

public class AddEditCardActivity_ViewBinding implements Unbinder {
  private AddEditCardActivity target;

  @UiThread
  public AddEditCardActivity_ViewBinding(AddEditCardActivity target) {
    // Uses the decor view as the search root, which holds the content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddEditCardActivity_ViewBinding(AddEditCardActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredView(source, R.id.back_view, "field 'backBtn'");
    target.tipContainer = Utils.findRequiredViewAsType(source, R.id.search_tip_container, "field 'tipContainer'", LinearLayout.class);
    target.searchBtn = Utils.findRequiredViewAsType(source, R.id.search_btn, "field 'searchBtn'", ImageView.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'searchBar'", RelativeLayout.class);
    target.searchTipView = Utils.findRequiredViewAsType(source, R.id.search_tip_view, "field 'searchTipView'", RelativeLayout.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", TextView.class);
    target.lineView = Utils.findRequiredView(source, R.id.line_view, "field 'lineView'");
    target.clearBtn = Utils.findRequiredViewAsType(source, R.id.clear_btn, "field 'clearBtn'", ImageView.class);
    target.searchEditView = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'searchEditView'", EditText.class);
    target.contentList = Utils.findRequiredViewAsType(source, R.id.select_list, "field 'contentList'", RecyclerView.class);
    target.topLoadingView = Utils.findRequiredViewAsType(source, R.id.top_loading_view, "field 'topLoadingView'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The activity calls this from onDestroy. A second call throws because target is cleared
    // first. Nulling each field keeps the activity from referencing its views after that point.
    AddEditCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.tipContainer = null;
    target.searchBtn = null;
    target.searchBar = null;
    target.searchTipView = null;
    target.cancelBtn = null;
    target.lineView = null;
    target.clearBtn = null;
    target.searchEditView = null;
    target.contentList = null;
    target.topLoadingView = null;
  }
}
