/*
 * Finds each view VideoCropActivity uses in a root view, by id, and stores it in the matching
 * field of the activity. unbind later sets those fields back to null. The one-argument constructor
 * uses the window's decor view as the root, so setContentView must already have run. A binding can
 * be released only once.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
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
import com.prilaren.instories.widget.OKCurvesView;

/**
 * Binds VideoCropActivity's @BindView fields to the views of activity_video_edit, as ButterKnife's
 * generated binding does; ButterKnife.bind finds it by name.
 */
public class VideoCropActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind. Null means this binding has already been
     * released.
     */
    private VideoCropActivity target;

    @UiThread
    public VideoCropActivity_ViewBinding(VideoCropActivity target) {
        // Delegates with the decor view, so every id below is searched across the whole window
        // content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VideoCropActivity_ViewBinding(VideoCropActivity target, View source) {
        this.target = target;

        // Each findRequiredViewAsType throws if the id is missing or the view is not of the given
        // class. The quoted text names the field in that error message.
        target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", RelativeLayout.class);
        target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomView'", RelativeLayout.class);
        target.ivCut = Utils.findRequiredViewAsType(source, R.id.iv_cut, "field 'ivCut'", ImageView.class);
        target.ivAdjust = Utils.findRequiredViewAsType(source, R.id.iv_adjust, "field 'ivAdjust'", ImageView.class);
        target.ivFilter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'ivFilter'", ImageView.class);
        target.curvesView = Utils.findRequiredViewAsType(source, R.id.curvesview, "field 'curvesView'", OKCurvesView.class);
        target.previewBtn = Utils.findRequiredViewAsType(source, R.id.preview_btn, "field 'previewBtn'", ImageView.class);
        target.rotateBtn = Utils.findRequiredViewAsType(source, R.id.rotate_btn, "field 'rotateBtn'", ImageView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ProgressBar.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
        target.doneBtn = Utils.findRequiredViewAsType(source, R.id.done_btn, "field 'doneBtn'", ImageView.class);
        target.playBtn = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'playBtn'", ImageView.class);
        // These three are looked up as plain View, so no class check happens for them.
        target.rightMask = Utils.findRequiredView(source, R.id.right_mask, "field 'rightMask'");
        target.leftMask = Utils.findRequiredView(source, R.id.left_mask, "field 'leftMask'");
        target.playFlag = Utils.findRequiredView(source, R.id.play_flag, "field 'playFlag'");
        target.leftFlag = Utils.findRequiredViewAsType(source, R.id.cut_left_flag, "field 'leftFlag'", ImageView.class);
        target.rightFlag = Utils.findRequiredViewAsType(source, R.id.cut_right_flag, "field 'rightFlag'", ImageView.class);
        target.totalText = Utils.findRequiredViewAsType(source, R.id.total_time_text, "field 'totalText'", TextView.class);
        target.thumbnailContainer = Utils.findRequiredViewAsType(source, R.id.progress_thumbnail_container, "field 'thumbnailContainer'", LinearLayout.class);
        target.loadingGroup = Utils.findRequiredViewAsType(source, R.id.loading_view_group, "field 'loadingGroup'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoCropActivity target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so even if something below fails, this binding counts as released.
        this.target = null;

        // Mirrors the constructor field for field. A view added to the constructor must also be
        // nulled here, or the activity keeps a reference to it after unbind.
        target.contentView = null;
        target.bottomView = null;
        target.ivCut = null;
        target.ivAdjust = null;
        target.ivFilter = null;
        target.curvesView = null;
        target.previewBtn = null;
        target.rotateBtn = null;
        target.loadingView = null;
        target.backBtn = null;
        target.doneBtn = null;
        target.playBtn = null;
        target.rightMask = null;
        target.leftMask = null;
        target.playFlag = null;
        target.leftFlag = null;
        target.rightFlag = null;
        target.totalText = null;
        target.thumbnailContainer = null;
        target.loadingGroup = null;
    }
}
