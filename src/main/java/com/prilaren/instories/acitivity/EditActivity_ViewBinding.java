/*
 * Looks up the views of an EditActivity layout, stores them in the activity's fields and releases
 * them on unbind. The two-argument constructor does every lookup under one source view, each by
 * resource ID with a type check, and assigns the result to the target. unbind nulls every field it
 * set and forgets the target. Construction must come first, and unbind may run only once per
 * instance.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;
import com.prilaren.instories.widget.ImageEditBorderLayer;

public class EditActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses a null here to detect a repeated call.
   */
  private EditActivity target;

  @UiThread
  public EditActivity_ViewBinding(EditActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must be inflated
    // and set before this constructor is called; otherwise the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditActivity_ViewBinding(EditActivity target, View source) {
    this.target = target;

    // Every findRequiredViewAsType call throws if the ID has no view under source or the view
    // cannot be cast to the given class, and the quoted field name goes into the message; one
    // missing view aborts the whole constructor, leaving earlier fields assigned and later ones
    // untouched.
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", RelativeLayout.class);
    // The border layer is a custom widget class, so image_edit_border_layer must be that class or
    // a subclass in the layout.
    target.imageEditBorderLayer = Utils.findRequiredViewAsType(source, R.id.image_edit_border_layer, "field 'imageEditBorderLayer'", ImageEditBorderLayer.class);
    target.resultContainer = Utils.findRequiredViewAsType(source, R.id.resutlt_container, "field 'resultContainer'", FrameLayout.class);
    target.ivReset = Utils.findRequiredViewAsType(source, R.id.iv_reset, "field 'ivReset'", ImageView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.edit_back, "field 'backBtn'", ImageView.class);
    // saveBtn is bound as a RelativeLayout, not an ImageView, so edit_save must be a
    // RelativeLayout in this layout.
    target.saveBtn = Utils.findRequiredViewAsType(source, R.id.edit_save, "field 'saveBtn'", RelativeLayout.class);
    target.editHueLayout = Utils.findRequiredViewAsType(source, R.id.edit_hue_layout, "field 'editHueLayout'", RelativeLayout.class);
    target.textBtn = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'textBtn'", ImageView.class);
    target.hueBtn = Utils.findRequiredViewAsType(source, R.id.edit_hue, "field 'hueBtn'", ImageView.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
    target.ivAddPhoto = Utils.findRequiredViewAsType(source, R.id.iv_add_photo, "field 'ivAddPhoto'", ImageView.class);
    target.previewBtn = Utils.findRequiredViewAsType(source, R.id.preview_btn, "field 'previewBtn'", ImageView.class);
    target.favoriteBtn = Utils.findRequiredViewAsType(source, R.id.favorite_btn, "field 'favoriteBtn'", ImageView.class);
    target.previewImageView = Utils.findRequiredViewAsType(source, R.id.preview_imageview, "field 'previewImageView'", ImageView.class);
    // loadingIndicatorView is tied to loading_group as a RelativeLayout, while loading_view is
    // bound separately below as loadingView, a ProgressBar.
    target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.loading_group, "field 'loadingIndicatorView'", RelativeLayout.class);
    target.previewLoadingView = Utils.findRequiredViewAsType(source, R.id.preview_loading_view, "field 'previewLoadingView'", ProgressBar.class);
    target.previewGroup = Utils.findRequiredViewAsType(source, R.id.preview_group, "field 'previewGroup'", RelativeLayout.class);
    // findRequiredView only checks that the view exists, so loading_back may be any View type; the
    // same holds for previewVideoMask, previewMask and vImageEditCropBottom.
    target.loadingBack = Utils.findRequiredView(source, R.id.loading_back, "field 'loadingBack'");
    target.controllView = Utils.findRequiredViewAsType(source, R.id.control_view, "field 'controllView'", LinearLayout.class);
    target.topView = Utils.findRequiredViewAsType(source, R.id.top_view, "field 'topView'", RelativeLayout.class);
    target.hueContainer = Utils.findRequiredViewAsType(source, R.id.hue_container, "field 'hueContainer'", RelativeLayout.class);
    target.previewVideoMask = Utils.findRequiredView(source, R.id.preview_video_click_mask, "field 'previewVideoMask'");
    // These are typed lookups like the rest: saving_progress_bar must be a ProgressBar, and
    // progress_text and cancel_btn must be TextViews, so swapping any of them for another widget
    // type makes binding throw.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.saving_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", TextView.class);
    target.exportView = Utils.findRequiredViewAsType(source, R.id.export_view, "field 'exportView'", RelativeLayout.class);
    target.topLoadingGroup = Utils.findRequiredViewAsType(source, R.id.top_loading_group, "field 'topLoadingGroup'", RelativeLayout.class);
    target.topLoadingView = Utils.findRequiredViewAsType(source, R.id.top_loading_view, "field 'topLoadingView'", ProgressBar.class);
    target.downloadPercent = Utils.findRequiredViewAsType(source, R.id.download_percent, "field 'downloadPercent'", TextView.class);
    target.netError = Utils.findRequiredViewAsType(source, R.id.iv_net_error, "field 'netError'", ImageView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ProgressBar.class);
    target.sizeText = Utils.findRequiredViewAsType(source, R.id.size_text, "field 'sizeText'", TextView.class);
    target.rlColorPaletteContainer = Utils.findRequiredViewAsType(source, R.id.rl_color_palette_container, "field 'rlColorPaletteContainer'", RelativeLayout.class);
    target.imageSave = Utils.findRequiredViewAsType(source, R.id.image_save, "field 'imageSave'", ImageView.class);
    target.rlLogoEditPanelContainer = Utils.findRequiredViewAsType(source, R.id.rl_logo_edit_panel_container, "field 'rlLogoEditPanelContainer'", RelativeLayout.class);
    target.rlPreview = Utils.findRequiredViewAsType(source, R.id.rl_preview, "field 'rlPreview'", RelativeLayout.class);
    target.progressBarPreview = Utils.findRequiredViewAsType(source, R.id.progress_bar_preview, "field 'progressBarPreview'", ProgressBar.class);
    target.ivClosePreview = Utils.findRequiredViewAsType(source, R.id.iv_close_preview, "field 'ivClosePreview'", ImageView.class);
    target.ivSave = Utils.findRequiredViewAsType(source, R.id.iv_save, "field 'ivSave'", ImageView.class);
    target.previewMask = Utils.findRequiredView(source, R.id.preview_mask, "field 'previewMask'");
    // fl_content must be a FrameLayout, as must resutlt_container above; a LinearLayout or other
    // group there fails the cast.
    target.flContent = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'flContent'", FrameLayout.class);
    target.vImageEditCropBottom = Utils.findRequiredView(source, R.id.v_image_edit_crop_bottom, "field 'vImageEditCropBottom'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EditActivity target = this.target;
    // The first call nulls target just below, so a second call always reaches this throw and never
    // touches the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is reset here so the activity keeps no view references
    // after unbinding; a field added to the constructor needs a matching line in this list.
    target.rlRoot = null;
    target.contentView = null;
    target.imageEditBorderLayer = null;
    target.resultContainer = null;
    target.ivReset = null;
    target.backBtn = null;
    target.saveBtn = null;
    target.editHueLayout = null;
    target.textBtn = null;
    target.hueBtn = null;
    target.ivLogo = null;
    target.ivBackground = null;
    target.ivAddPhoto = null;
    target.previewBtn = null;
    target.favoriteBtn = null;
    target.previewImageView = null;
    target.loadingIndicatorView = null;
    target.previewLoadingView = null;
    target.previewGroup = null;
    target.loadingBack = null;
    target.controllView = null;
    target.topView = null;
    target.hueContainer = null;
    target.previewVideoMask = null;
    target.progressBar = null;
    target.progressText = null;
    target.cancelBtn = null;
    target.exportView = null;
    target.topLoadingGroup = null;
    target.topLoadingView = null;
    target.downloadPercent = null;
    target.netError = null;
    target.loadingView = null;
    target.sizeText = null;
    target.rlColorPaletteContainer = null;
    target.imageSave = null;
    target.rlLogoEditPanelContainer = null;
    target.rlPreview = null;
    target.progressBarPreview = null;
    target.ivClosePreview = null;
    target.ivSave = null;
    target.previewMask = null;
    target.flContent = null;
    target.vImageEditCropBottom = null;
  }
}
