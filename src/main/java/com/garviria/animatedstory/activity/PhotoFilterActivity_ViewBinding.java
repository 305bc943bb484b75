/*
 * Finds the activity's views by resource id and stores each one in the matching field of the
 * activity, and clears those fields again in unbind. The one-argument constructor searches the
 * window's decor view, and the two-argument one searches any given root view. unbind can run only
 * once: it nulls target first, so a second call throws.
 */
package com.garviria.animatedstory.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garviria.instories.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binds PhotoFilterActivity's views by id, as ButterKnife generates it for the activity's
 * BindView fields.
 */
public class PhotoFilterActivity_ViewBinding implements Unbinder {
	private PhotoFilterActivity target;

	@UiThread
	public PhotoFilterActivity_ViewBinding(PhotoFilterActivity target) {
		// Uses the window's decor view as the search root so that any view in the activity's
		// layout can be found; the layout must already be set when this runs.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public PhotoFilterActivity_ViewBinding(PhotoFilterActivity target, View source) {
		this.target = target;

		// Utils.findRequiredViewAsType fails if the id is not found or the view is not of the
		// given class, and the quoted field name appears in that error.
		target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
		target.doneBtn = Utils.findRequiredViewAsType(source, R.id.done_btn, "field 'doneBtn'", ImageView.class);
		target.rotateBtn = Utils.findRequiredViewAsType(source, R.id.rotate_btn, "field 'rotateBtn'", ImageView.class);
		target.ivNone = Utils.findRequiredViewAsType(source, R.id.iv_none, "field 'ivNone'", ImageView.class);
		target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", RelativeLayout.class);
		target.tipView = Utils.findRequiredViewAsType(source, R.id.tip_view, "field 'tipView'", RelativeLayout.class);
		target.groupList = Utils.findRequiredViewAsType(source, R.id.group_list, "field 'groupList'", RecyclerView.class);
		// filterList is bound to R.id.content_list, so the field name and the id differ.
		target.filterList = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'filterList'", RecyclerView.class);
		target.previewBtn = Utils.findRequiredViewAsType(source, R.id.preview_btn, "field 'previewBtn'", ImageView.class);
		target.loadingGroup = Utils.findRequiredViewAsType(source, R.id.loading_view_group, "field 'loadingGroup'", RelativeLayout.class);
		target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", AVLoadingIndicatorView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		PhotoFilterActivity target = this.target;
		// Clearing target before the fields are nulled is what makes a second call throw instead
		// of repeating the work.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling every field drops the activity's references to its views, so after this none of
		// these fields may be used.
		target.backBtn = null;
		target.doneBtn = null;
		target.rotateBtn = null;
		target.ivNone = null;
		target.contentView = null;
		target.tipView = null;
		target.groupList = null;
		target.filterList = null;
		target.previewBtn = null;
		target.loadingGroup = null;
		target.loadingView = null;
	}
}
