/*
 * Connects twelve views of the photo filter screen to fields of PhotoFilterActivity by id:
 * buttons, containers, a loading spinner and an OKCurvesView. It releases them again on unbind.
 * Construction must follow setContentView, because the one-argument form searches the window's
 * decor view, and unbind is allowed only once.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;
import com.prilaren.instories.widget.OKCurvesView;

public class PhotoFilterActivity_ViewBinding implements Unbinder {
  private PhotoFilterActivity target;

  @UiThread
  public PhotoFilterActivity_ViewBinding(PhotoFilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoFilterActivity_ViewBinding(PhotoFilterActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if its id is absent or the view found is not of the
    // requested class, so the activity fails at bind time rather than later with a null field.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.doneBtn = Utils.findRequiredViewAsType(source, R.id.done_btn, "field 'doneBtn'", ImageView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", RelativeLayout.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.tip_view, "field 'tipView'", RelativeLayout.class);
    target.contentListView = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'contentListView'", RelativeLayout.class);
    target.loadingGroup = Utils.findRequiredViewAsType(source, R.id.loading_view_group, "field 'loadingGroup'", RelativeLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ProgressBar.class);
    target.previewBtn = Utils.findRequiredViewAsType(source, R.id.preview_btn, "field 'previewBtn'", ImageView.class);
    // The curves view is requested as OKCurvesView, so the layout must hold that class or a
    // subclass at this id.
    target.curvesView = Utils.findRequiredViewAsType(source, R.id.curvesview, "field 'curvesView'", OKCurvesView.class);
    target.rotateBtn = Utils.findRequiredViewAsType(source, R.id.rotate_btn, "field 'rotateBtn'", ImageView.class);
    target.ivFilter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'ivFilter'", ImageView.class);
    target.ivAdjust = Utils.findRequiredViewAsType(source, R.id.iv_adjust, "field 'ivAdjust'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoFilterActivity target = this.target;
    // Guards against unbinding twice, which throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so adding a binding means adding its
    // clear as well.
    target.backBtn = null;
    target.doneBtn = null;
    target.contentView = null;
    target.tipView = null;
    target.contentListView = null;
    target.loadingGroup = null;
    target.loadingView = null;
    target.previewBtn = null;
    target.curvesView = null;
    target.rotateBtn = null;
    target.ivFilter = null;
    target.ivAdjust = null;
  }
}
