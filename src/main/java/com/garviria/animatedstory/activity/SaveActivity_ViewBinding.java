/*
 * Binds SaveActivity's view fields to views in a source view and clears them again. The
 * constructor looks up each id and assigns the view to the matching field. unbind nulls every
 * field and may be called only once. The one-argument constructor uses the activity window's decor
 * view as the source.
 */
package com.garviria.animatedstory.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garviria.animatedstory.common.VideoTextureView;
import com.garviria.instories.R;
import com.wang.avi.AVLoadingIndicatorView;

public class SaveActivity_ViewBinding implements Unbinder {
	private SaveActivity target;

	@UiThread
	public SaveActivity_ViewBinding(SaveActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public SaveActivity_ViewBinding(SaveActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType fails with an exception naming the field if the id is not in the
		// layout or the view has the wrong class.
		target.mFlTop = Utils.findRequiredViewAsType(source, R.id.fl_top, "field 'mFlTop'", FrameLayout.class);
		target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
		target.mIvHome = Utils.findRequiredViewAsType(source, R.id.iv_home, "field 'mIvHome'", ImageView.class);
		target.mFlBottom = Utils.findRequiredViewAsType(source, R.id.fl_bottom, "field 'mFlBottom'", FrameLayout.class);
		target.videoSurfaceView = Utils.findRequiredViewAsType(source, R.id.video, "field 'videoSurfaceView'", VideoTextureView.class);
		target.mFlShare = Utils.findRequiredViewAsType(source, R.id.fl_share, "field 'mFlShare'", FrameLayout.class);
		// touchMaskView is a plain View field, so no cast is needed.
		target.touchMaskView = Utils.findRequiredView(source, R.id.touch_mask_view, "field 'touchMaskView'");
		target.loadingGroup = Utils.findRequiredViewAsType(source, R.id.loading_view_group, "field 'loadingGroup'", RelativeLayout.class);
		target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		SaveActivity target = this.target;
		// Clearing target first makes a second unbind throw instead of nulling fields twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mFlTop = null;
		target.mIvBack = null;
		target.mIvHome = null;
		target.mFlBottom = null;
		target.videoSurfaceView = null;
		target.mFlShare = null;
		target.touchMaskView = null;
		target.loadingGroup = null;
		target.avi = null;
	}
}
