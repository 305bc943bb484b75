/*
 * Binds VideoTimelineActivity's views and click handlers, and undoes both in unbind. The
 * constructor assigns each field from the source view. The play, auto, manual, done and close
 * views also get debouncing click listeners that call the matching activity method. unbind nulls
 * the activity's fields, then clears those five listeners and the stored views. A second call
 * throws.
 */
package com.garviria.animatedstory.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garviria.animatedstory.attachment.AttachBar;
import com.garviria.animatedstory.view.CustomHScrollView;
import com.garviria.instories.R;

public class VideoTimelineActivity_ViewBinding implements Unbinder {
	private VideoTimelineActivity target;

	/**
	 * These five fields keep the views that got click listeners, so unbind can remove the
	 * listeners later. Done and close are kept only here, since the activity has no field for
	 * them.
	 */
	private View btnPlayView;

	private View tvAutoView;

	private View tvManualView;

	private View btnDoneView;

	private View btnCloseView;

	@UiThread
	public VideoTimelineActivity_ViewBinding(VideoTimelineActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public VideoTimelineActivity_ViewBinding(final VideoTimelineActivity target, View source) {
		this.target = target;

		View view;
		target.rlContain = Utils.findRequiredViewAsType(source, R.id.rl_contain, "field 'rlContain'", RelativeLayout.class);
		// The view is looked up once and used both cast, for the field, and uncast, for listener
		// removal.
		view = Utils.findRequiredView(source, R.id.btn_play, "field 'btnPlay' and method 'onPlayClick'");
		target.btnPlay = Utils.castView(view, R.id.btn_play, "field 'btnPlay'", ImageView.class);
		btnPlayView = view;
		// ButterKnife's DebouncingOnClickListener drops clicks that arrive in quick succession,
		// then forwards the click to the activity's handler.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onPlayClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_auto, "field 'tvAuto' and method 'onAutoClick'");
		target.tvAuto = Utils.castView(view, R.id.tv_auto, "field 'tvAuto'", TextView.class);
		tvAutoView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onAutoClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_manual, "field 'tvManual' and method 'onManualClick'");
		target.tvManual = Utils.castView(view, R.id.tv_manual, "field 'tvManual'", TextView.class);
		tvManualView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onManualClick();
			}
		});
		// These are plain View fields, so they use findRequiredView without a type check.
		target.videoTotalView = Utils.findRequiredView(source, R.id.video_total_view, "field 'videoTotalView'");
		target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
		target.tvTotal1 = Utils.findRequiredViewAsType(source, R.id.tv_total1, "field 'tvTotal1'", TextView.class);
		target.videoRightCursor = Utils.findRequiredViewAsType(source, R.id.video_right_cursor, "field 'videoRightCursor'", ImageView.class);
		target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", CustomHScrollView.class);
		target.llScale = Utils.findRequiredViewAsType(source, R.id.ll_scale, "field 'llScale'", LinearLayout.class);
		target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_currentTime, "field 'tvCurrentTime'", TextView.class);
		target.bubbleContainer = Utils.findRequiredViewAsType(source, R.id.main_bubbleContainer, "field 'bubbleContainer'", FrameLayout.class);
		target.attachBar = Utils.findRequiredViewAsType(source, R.id.main_attachBar, "field 'attachBar'", AttachBar.class);
		target.timeIndicatorLeft = Utils.findRequiredView(source, R.id.time_indicator_left, "field 'timeIndicatorLeft'");
		target.timeIndicatorRight = Utils.findRequiredView(source, R.id.time_indicator_right, "field 'timeIndicatorRight'");
		target.timeLabelRight = Utils.findRequiredViewAsType(source, R.id.time_label_right, "field 'timeLabelRight'", TextView.class);
		target.timeLabelLeft = Utils.findRequiredViewAsType(source, R.id.time_label_left, "field 'timeLabelLeft'", TextView.class);
		target.rlSurfaceView = Utils.findRequiredViewAsType(source, R.id.rl_surfaceview, "field 'rlSurfaceView'", RelativeLayout.class);
		// Only the click method is bound here. The description string names just the method, since
		// there is no field.
		view = Utils.findRequiredView(source, R.id.btn_video_done, "method 'onDoneClick'");
		btnDoneView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onDoneClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_video_close, "method 'onCloseClick'");
		btnCloseView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onCloseClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		VideoTimelineActivity target = this.target;
		// Clearing target first makes a second unbind throw.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.rlContain = null;
		target.btnPlay = null;
		target.tvAuto = null;
		target.tvManual = null;
		target.videoTotalView = null;
		target.tvTotal = null;
		target.tvTotal1 = null;
		target.videoRightCursor = null;
		target.scrollView = null;
		target.llScale = null;
		target.tvCurrentTime = null;
		target.bubbleContainer = null;
		target.attachBar = null;
		target.timeIndicatorLeft = null;
		target.timeIndicatorRight = null;
		target.timeLabelRight = null;
		target.timeLabelLeft = null;
		target.rlSurfaceView = null;

		// The anonymous listeners capture the activity. Removing them from the views breaks that
		// link, and the stored views are nulled afterwards.
		btnPlayView.setOnClickListener(null);
		btnPlayView = null;
		tvAutoView.setOnClickListener(null);
		tvAutoView = null;
		tvManualView.setOnClickListener(null);
		tvManualView = null;
		btnDoneView.setOnClickListener(null);
		btnDoneView = null;
		btnCloseView.setOnClickListener(null);
		btnCloseView = null;
	}
}
