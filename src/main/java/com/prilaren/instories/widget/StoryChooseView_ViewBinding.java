/*
 * Looks up the four child views of a StoryChooseView by id and assigns them to its annotated
 * fields; ButterKnife.bind in that view depends on this. unbind clears those fields and the stored
 * target, and calling it a second time throws IllegalStateException.
 */
package com.prilaren.instories.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class StoryChooseView_ViewBinding implements Unbinder {
  private StoryChooseView target;

  @UiThread
  public StoryChooseView_ViewBinding(StoryChooseView target) {
    this(target, target);
  }

  @UiThread
  public StoryChooseView_ViewBinding(StoryChooseView target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has a
    // different type.
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.tvNumOfSelected = Utils.findRequiredViewAsType(source, R.id.tv_num_of_selected, "field 'tvNumOfSelected'", TextView.class);
    target.ivConfirm = Utils.findRequiredViewAsType(source, R.id.iv_confirm, "field 'ivConfirm'", ImageView.class);
    target.rvWorks = Utils.findRequiredViewAsType(source, R.id.rv_works, "field 'rvWorks'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryChooseView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.tvNumOfSelected = null;
    target.ivConfirm = null;
    target.rvWorks = null;
  }
}
