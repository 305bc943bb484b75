/*
 * Puts the views of HighlightEditActivity's layout into the activity's fields with ButterKnife:
 * top-bar buttons, the edit container, preview widgets, the download percentage, error and loading
 * indicators, and the save area. The one-argument constructor searches the activity's decor view
 * and the two-argument one any given root view. unbind sets every one of these fields back to null
 * and works only once.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;
import com.prilaren.instories.widget.CircleMaskView;

public class HighlightEditActivity_ViewBinding implements Unbinder {
  private HighlightEditActivity target;

  @UiThread
  public HighlightEditActivity_ViewBinding(HighlightEditActivity target) {
    // Searching from the decor view reaches every view in the window's content, so setContentView
    // must have run before this binding is built, or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HighlightEditActivity_ViewBinding(HighlightEditActivity target, View source) {
    // The target reference is kept only so unbind can clear the same fields later; it is null
    // after unbind.
    this.target = target;

    // Each lookup throws if the id is missing under source or the found view does not match the
    // class passed, so the layout must contain every id below with a compatible type; for example,
    // avi must be a RelativeLayout with the id loading_avi.
    target.flTop = Utils.findRequiredViewAsType(source, R.id.fl_top, "field 'flTop'", RelativeLayout.class);
    target.btBack = Utils.findRequiredViewAsType(source, R.id.bt_back, "field 'btBack'", ImageView.class);
    target.btPreview = Utils.findRequiredViewAsType(source, R.id.bt_preview, "field 'btPreview'", ImageView.class);
    target.btDownload = Utils.findRequiredViewAsType(source, R.id.bt_download, "field 'btDownload'", ImageView.class);
    target.btBackground = Utils.findRequiredViewAsType(source, R.id.bt_background, "field 'btBackground'", ImageView.class);
    target.btText = Utils.findRequiredViewAsType(source, R.id.bt_text, "field 'btText'", ImageView.class);
    target.btSticker = Utils.findRequiredViewAsType(source, R.id.bt_sticker, "field 'btSticker'", ImageView.class);
    target.btFrame = Utils.findRequiredViewAsType(source, R.id.bt_frame, "field 'btFrame'", ImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rlMain'", RelativeLayout.class);
    target.previewGroup = Utils.findRequiredViewAsType(source, R.id.preview_group, "field 'previewGroup'", RelativeLayout.class);
    target.previewImageView = Utils.findRequiredViewAsType(source, R.id.preview_imageview, "field 'previewImageView'", ImageView.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.loading_avi, "field 'avi'", RelativeLayout.class);
    // circleMaskView must be the app's CircleMaskView widget, so a plain view with this id fails
    // the type check.
    target.circleMaskView = Utils.findRequiredViewAsType(source, R.id.preview_circle_view, "field 'circleMaskView'", CircleMaskView.class);
    target.imageViewPreviewInsIcon = Utils.findRequiredViewAsType(source, R.id.image_icon, "field 'imageViewPreviewInsIcon'", ImageView.class);
    target.relativeLayoutPreViewIns = Utils.findRequiredViewAsType(source, R.id.ins_pager, "field 'relativeLayoutPreViewIns'", RelativeLayout.class);
    target.imageViewPreviewTurn = Utils.findRequiredViewAsType(source, R.id.image_preview_turn, "field 'imageViewPreviewTurn'", ImageView.class);
    // previewMask uses findRequiredView with no class check, so any View type with this id is
    // accepted.
    target.previewMask = Utils.findRequiredView(source, R.id.preview_mask, "field 'previewMask'");
    target.downloadPercent = Utils.findRequiredViewAsType(source, R.id.download_percent, "field 'downloadPercent'", TextView.class);
    target.netError = Utils.findRequiredViewAsType(source, R.id.iv_net_error, "field 'netError'", ImageView.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.top_loading_view, "field 'loadingBar'", ProgressBar.class);
    target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
    target.mainView = Utils.findRequiredViewAsType(source, R.id.main_view, "field 'mainView'", RelativeLayout.class);
    target.ivToCut = Utils.findRequiredViewAsType(source, R.id.iv_to_cut, "field 'ivToCut'", ImageView.class);
    target.editSave = Utils.findRequiredViewAsType(source, R.id.edit_save, "field 'editSave'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HighlightEditActivity target = this.target;
    // Calling unbind twice finds target already null and throws, so the clear-out runs exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference first; the fields below are then cleared through the
    // local copy.
    this.target = null;

    // After this, any activity code that touches these fields gets null, so it must not run after
    // unbind.
    target.flTop = null;
    target.btBack = null;
    target.btPreview = null;
    target.btDownload = null;
    target.btBackground = null;
    target.btText = null;
    target.btSticker = null;
    target.btFrame = null;
    target.container = null;
    target.rlMain = null;
    target.previewGroup = null;
    target.previewImageView = null;
    target.avi = null;
    target.circleMaskView = null;
    target.imageViewPreviewInsIcon = null;
    target.relativeLayoutPreViewIns = null;
    target.imageViewPreviewTurn = null;
    target.previewMask = null;
    target.downloadPercent = null;
    target.netError = null;
    target.loadingBar = null;
    target.rlBottom = null;
    target.mainView = null;
    target.ivToCut = null;
    target.editSave = null;
  }
}
