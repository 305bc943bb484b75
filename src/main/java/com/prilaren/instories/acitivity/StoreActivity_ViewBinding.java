/*
 * Fills StoreActivity's annotated view fields from the layout and sets them back to null on
 * unbind. onCreate creates this binding through ButterKnife.bind, and onDestroy calls unbind.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;
import com.prilaren.instories.widget.CustomBoldFontTextView;

public class StoreActivity_ViewBinding implements Unbinder {
  private StoreActivity target;

  @UiThread
  public StoreActivity_ViewBinding(StoreActivity target) {
    // With no explicit root, views are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoreActivity_ViewBinding(StoreActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or has the wrong type, so none of these
    // fields is null after binding.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.storeList = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'storeList'", RecyclerView.class);
    target.helpBtn = Utils.findRequiredViewAsType(source, R.id.help_btn, "field 'helpBtn'", ImageView.class);
    target.clearBtn = Utils.findRequiredViewAsType(source, R.id.clear_btn, "field 'clearBtn'", ImageView.class);
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'searchEdit'", EditText.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'searchBar'", RelativeLayout.class);
    target.noResult = Utils.findRequiredViewAsType(source, R.id.no_result, "field 'noResult'", CustomBoldFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreActivity target = this.target;
    // A second unbind throws, because target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.storeList = null;
    target.helpBtn = null;
    target.clearBtn = null;
    target.searchEdit = null;
    target.searchBar = null;
    target.noResult = null;
  }
}
