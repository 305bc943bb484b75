/*
 * Finds the mask, search bar, search field, clear and cancel buttons, divider line, result list,
 * go-up button and loading animation inside a root view and stores them in the fragment's fields.
 * unbind later sets those fields back to null, and may run only once per binding.
 */
package com.prilaren.instories.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.instories.R;

public class SingleTemplateCollectionFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only until unbind; null afterwards marks the binding as cleared.
   */
  private SingleTemplateCollectionFragment target;

  @UiThread
  public SingleTemplateCollectionFragment_ViewBinding(SingleTemplateCollectionFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source, naming the field in the message; typed
    // lookups also throw if the view has another class.
    target.maskView = Utils.findRequiredView(source, R.id.mask_view, "field 'maskView'");
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'searchBar'", RelativeLayout.class);
    target.searchEditView = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'searchEditView'", EditText.class);
    target.clearBtn = Utils.findRequiredViewAsType(source, R.id.clear_btn, "field 'clearBtn'", ImageView.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", TextView.class);
    target.lineView = Utils.findRequiredView(source, R.id.line_view, "field 'lineView'");
    target.resultGroupList = Utils.findRequiredViewAsType(source, R.id.result_Group_list, "field 'resultGroupList'", RecyclerView.class);
    target.goUpBtn = Utils.findRequiredViewAsType(source, R.id.go_up_btn, "field 'goUpBtn'", ImageView.class);
    target.topLoadingView = Utils.findRequiredViewAsType(source, R.id.top_loading_view, "field 'topLoadingView'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleTemplateCollectionFragment target = this.target;
    // A second unbind call lands here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references keeps the fragment from holding on to its views after unbind.
    target.maskView = null;
    target.searchBar = null;
    target.searchEditView = null;
    target.clearBtn = null;
    target.cancelBtn = null;
    target.lineView = null;
    target.resultGroupList = null;
    target.goUpBtn = null;
    target.topLoadingView = null;
  }
}
