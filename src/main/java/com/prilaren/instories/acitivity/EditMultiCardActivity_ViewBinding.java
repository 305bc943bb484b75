/*
 * Binds the views of EditMultiCardActivity's layout into that activity's fields, and clears them
 * again. The one-argument constructor searches the window's decor view. The two-argument
 * constructor searches any root it is given. Each field is filled by looking up a layout id and,
 * for most fields, by checking the view's class. unbind may run only once: it drops the stored
 * target first, so a second call throws, and then it nulls every field it filled so the activity
 * stops holding the view tree.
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

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.instories.R;
import com.prilaren.instories.widget.NoScrollViewPager;

public class EditMultiCardActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It becomes null after unbind, and that null is how a
   * repeated unbind is detected.
   */
  private EditMultiCardActivity target;

  @UiThread
  public EditMultiCardActivity_ViewBinding(EditMultiCardActivity target) {
    // Uses the whole window's decor view as the search root, so the activity's content view must
    // already be set or the lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditMultiCardActivity_ViewBinding(EditMultiCardActivity target, View source) {
    this.target = target;

    // Every lookup is required. If the id is not found under source, or a typed lookup finds a
    // view of another class, the library throws with the quoted field name in the message. A
    // layout change that drops or retypes one of these views therefore breaks construction.
    target.mainView = Utils.findRequiredViewAsType(source, R.id.main_view, "field 'mainView'", RelativeLayout.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", RelativeLayout.class);
    target.resultContainer = Utils.findRequiredViewAsType(source, R.id.resutlt_container, "field 'resultContainer'", FrameLayout.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.edit_back, "field 'backBtn'", ImageView.class);
    target.textBtn = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'textBtn'", ImageView.class);
    target.saveBtn = Utils.findRequiredViewAsType(source, R.id.edit_save, "field 'saveBtn'", ImageView.class);
    target.hueBtn = Utils.findRequiredViewAsType(source, R.id.edit_hue, "field 'hueBtn'", ImageView.class);
    target.editHueLayout = Utils.findRequiredViewAsType(source, R.id.edit_hue_layout, "field 'editHueLayout'", RelativeLayout.class);
    target.lockFlag = Utils.findRequiredViewAsType(source, R.id.lock_flag, "field 'lockFlag'", ImageView.class);
    target.previewBtn = Utils.findRequiredViewAsType(source, R.id.preview_btn, "field 'previewBtn'", ImageView.class);
    target.manageCardBtn = Utils.findRequiredViewAsType(source, R.id.manage_card_btn, "field 'manageCardBtn'", ImageView.class);
    target.previewImageView = Utils.findRequiredViewAsType(source, R.id.preview_imageview, "field 'previewImageView'", ImageView.class);
    // previewMask, loadingBack, previewVideoMask and allMask are looked up without a class check
    // and are stored as plain View.
    target.previewMask = Utils.findRequiredView(source, R.id.preview_mask, "field 'previewMask'");
    target.previewLoadingView = Utils.findRequiredViewAsType(source, R.id.preview_loading_view, "field 'previewLoadingView'", LottieAnimationView.class);
    target.previewGroup = Utils.findRequiredViewAsType(source, R.id.preview_group, "field 'previewGroup'", RelativeLayout.class);
    target.loadingBack = Utils.findRequiredView(source, R.id.loading_back, "field 'loadingBack'");
    target.controlView = Utils.findRequiredViewAsType(source, R.id.control_view, "field 'controlView'", LinearLayout.class);
    target.hueContainer = Utils.findRequiredViewAsType(source, R.id.hue_container, "field 'hueContainer'", RelativeLayout.class);
    target.previewVideoMask = Utils.findRequiredView(source, R.id.preview_video_click_mask, "field 'previewVideoMask'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.saving_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", TextView.class);
    target.exportView = Utils.findRequiredViewAsType(source, R.id.export_view, "field 'exportView'", RelativeLayout.class);
    target.topLoadingGroup = Utils.findRequiredViewAsType(source, R.id.top_loading_group, "field 'topLoadingGroup'", RelativeLayout.class);
    target.topLoadingView = Utils.findRequiredViewAsType(source, R.id.top_loading_view, "field 'topLoadingView'", LottieAnimationView.class);
    // NoScrollViewPager is a project widget, so the layout must declare that class for the typed
    // lookup to pass.
    target.editViewPager = Utils.findRequiredViewAsType(source, R.id.edit_view_pager, "field 'editViewPager'", NoScrollViewPager.class);
    target.allMask = Utils.findRequiredView(source, R.id.all_mask, "field 'allMask'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EditMultiCardActivity target = this.target;
    // The target is read into a local first so the field can be nulled before the views are
    // released, and a null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears, one for one, the same fields the constructor set. A field added to the constructor
    // needs a matching line here, or the activity keeps that view after unbind.
    target.mainView = null;
    target.contentView = null;
    target.resultContainer = null;
    target.backBtn = null;
    target.textBtn = null;
    target.saveBtn = null;
    target.hueBtn = null;
    target.editHueLayout = null;
    target.lockFlag = null;
    target.previewBtn = null;
    target.manageCardBtn = null;
    target.previewImageView = null;
    target.previewMask = null;
    target.previewLoadingView = null;
    target.previewGroup = null;
    target.loadingBack = null;
    target.controlView = null;
    target.hueContainer = null;
    target.previewVideoMask = null;
    target.progressBar = null;
    target.progressText = null;
    target.cancelBtn = null;
    target.exportView = null;
    target.topLoadingGroup = null;
    target.topLoadingView = null;
    target.editViewPager = null;
    target.allMask = null;
  }
}
