/*
 * Shows a saved video on loop and adds the save-complete actions. onCreate reads path, templateId,
 * group and formWork from the intent. It builds a VideoController on a background thread and
 * starts playback on the UI thread once loading ends. Playback loops through onPlayToEnd, pauses
 * in onPause, and restarts in onResume only if a pause happened first. Each onCreate also bumps a
 * persisted save count that may show a rate dialog. Taps on the mask toggle the top and bottom
 * bars, and the buttons go back, go home or share the file.
 */
package com.garviria.animatedstory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garviria.animatedstory.common.VideoController;
import com.garviria.animatedstory.common.VideoTextureView;
import com.garviria.instories.R;
import com.prilaren.instories.acitivity.MainActivity;
import com.prilaren.instories.util.ShareHelper;
import com.strange.androidlib.base.BaseActivity;
import com.prilaren.instories.util.DisplayUtils;
import com.wang.avi.AVLoadingIndicatorView;

import app.cache.StoryArtConfigManager;
import app.cache.VipManager;
import app.dialog.RateUsDialog2;
import app.dialog.StoryArtBackDialog;
import app.util.AppPrefs;
import app.util.ThreadUtil;
import com.prilaren.instories.util.ToastUtils;

public class SaveActivity extends BaseActivity implements View.OnClickListener, VideoController.PlaybackListener {

	@BindView(R.id.fl_top)
	FrameLayout mFlTop;
	@BindView(R.id.iv_back)
	ImageView mIvBack;
	@BindView(R.id.iv_home)
	ImageView mIvHome;
	@BindView(R.id.fl_bottom)
	FrameLayout mFlBottom;
	@BindView(R.id.video)
	VideoTextureView videoSurfaceView;
	@BindView(R.id.fl_share)
	FrameLayout mFlShare;
	@BindView(R.id.touch_mask_view)
	View touchMaskView;
	@BindView(R.id.loading_view_group)
	RelativeLayout loadingGroup;
	@BindView(R.id.avi)
	AVLoadingIndicatorView avi;

	private VideoController videoController;
	private String path;
	private String templateId;
	private boolean formWork;
	// When set, the next tap on the mask hides the bars; otherwise it shows them
	private boolean hideBarsOnTap = false;
	private boolean paused = false;
	private RateUsDialog2 rateDialog;

	private String group;

	/**
	 * Fits a 9:16 box inside the screen. On a wider screen the height is kept: 1200x1920 gives
	 * ratio 0.625 > 0.5625, so the box is 1080x1920. Otherwise the width is kept: 1080x2400 gives
	 * 1080x1920. The work is posted so it runs after the view has layout params.
	 */
	private void adjustVideoSize() {
		videoSurfaceView.post(() -> {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
					videoSurfaceView.getLayoutParams();
			float viewWidth = DisplayUtils.getScreenWidth();
			float viewHeight = DisplayUtils.getScreenHeight(null);
			// Float.valueOf(9) forces float division; with plain ints, 9 / 16 would be 0.
			if (viewWidth / viewHeight > Float.valueOf(9) / 16) {
				lp.height = (int) viewHeight;
				lp.width = (int) (9 * viewHeight / 16);
			} else {
				lp.width = (int) viewWidth;
				lp.height = (int) (16 * viewWidth / 9);
			}
			videoSurfaceView.setLayoutParams(lp);
		});
	}

	private void loadVideo() {
		adjustVideoSize();
		Intent intent = getIntent();
		templateId = intent.getStringExtra("templateId");
		path = intent.getStringExtra("path");
		group = intent.getStringExtra("group");
		formWork = intent.getBooleanExtra("formWork", false);
		loadingGroup.setVisibility(View.VISIBLE);
		avi.smoothToShow();
		// If the VideoController constructor throws, the catch shows a toast, hides the loading
		// views on the UI thread and returns. videoController stays null, so startPlayback and
		// onDestroy skip it.
		ThreadUtil.runInBackground(new Runnable() {

			@Override
			public void run() {
				try {
					videoController = new VideoController(path, videoSurfaceView);
				} catch (Exception e) {
					ToastUtils.showToast("create MediaExtractor fail");
					if (mIvBack != null) {
						mIvBack.post(new Runnable() {
							@Override
							public void run() {
								loadingGroup.setVisibility(View.INVISIBLE);
								avi.smoothToHide();
							}
						});
					}
					return;
				}
				try {
					// Waits 500 ms before attaching the listener and renderer. Then, 600 ms later
					// on the UI thread, it hides the loading views and starts playback unless the
					// activity is destroyed. A NullPointerException or interrupt here is only
					// logged.
					Thread.sleep(500);
					videoController.setPlaybackListener(SaveActivity.this);
					videoSurfaceView.attachRenderer();
					mIvBack.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (loadingGroup != null) {
								loadingGroup.setVisibility(View.INVISIBLE);
								avi.smoothToHide();
							}
							if(!isDestroyed()) {
								startPlayback();
							}
						}
					}, 600);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void startPlayback() {
		if (videoController != null) {
			videoController.play();
		}
	}

	private void updateSaveCount() {
		// save_count is stored in AppPrefs, so it counts every save screen ever opened, not just
		// those in this session.
		int saveCount = AppPrefs.getInt2("save_count") + 1;
		AppPrefs.putInt("save_count", saveCount);
		// The first time a subscription or active VIP is seen, first_purchase_save is set so the
		// next check below shows the prompt once.
		if (VipManager.getInstance().isSubscribed() || VipManager.getInstance().isVipActive()) {
			if (!AppPrefs.getBoolean2("has_first_purchase")) {
				AppPrefs.putBoolean("has_first_purchase", true);
				AppPrefs.putBoolean("first_purchase_save", true);
			}
		}

		// Rate prompt on the 2nd and 4th save, or on the first save after a purchase
		if (((saveCount == 2 && !AppPrefs.getBoolean2("count2_rate"))
				|| (saveCount == 4 && !AppPrefs.getBoolean2("count4_rate")) || AppPrefs.getBoolean2("first_purchase_save"))
				&& !VipManager.getInstance().isInTrialGroup() && !AppPrefs.getBoolean2("has_rate_five")) {
			// Marking count2_rate or count4_rate and clearing first_purchase_save keeps each
			// trigger to one prompt. Example: on save 2, with count2_rate false, not in the trial
			// group and has_rate_five false, count2_rate becomes true and the dialog shows.
			if (saveCount == 2) {
				AppPrefs.putBoolean("count2_rate", true);
			} else if (saveCount == 4) {
				AppPrefs.putBoolean("count4_rate", true);
			}
			AppPrefs.putBoolean("first_purchase_save", false);
			if (mIvBack != null) {
				// The dialog is built on the UI thread and only while the activity is neither
				// destroyed nor finishing. It is kept in rateDialog so onDestroy can dismiss it.
				mIvBack.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroyed() && !isFinishing()) {
							rateDialog = new RateUsDialog2(SaveActivity.this);
							rateDialog.show();
						}
					}
				});
			}
		}
	}

	private void goToMain() {
		startActivity(new Intent(this, MainActivity.class));
		this.finish();
	}

	public void hideBars() {
		mFlTop.setVisibility(View.GONE);
		mFlBottom.setVisibility(View.GONE);
	}

	public void showBars() {
		mFlTop.setVisibility(View.VISIBLE);
		mFlBottom.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.touch_mask_view:
				if (hideBarsOnTap) {
					hideBars();
				} else {
					showBars();
				}
				// The flag flips after every tap, so taps alternate. It starts false, so the first
				// tap shows the bars and the next one hides them.
				hideBarsOnTap = !hideBarsOnTap;
				break;
			case R.id.iv_back:
				onBackPressed();
				finish();
				break;
			case R.id.iv_home:
				// When forceShow is set, the home button opens StoryArtBackDialog with the
				// intent's group instead of going straight to MainActivity.
				if (StoryArtConfigManager.getInstance().forceShow) {
					StoryArtBackDialog dialog = new StoryArtBackDialog(this, group);
					dialog.show();
				} else {
					goToMain();
				}
				break;
			case R.id.fl_share:
				ShareHelper shareHelper = new ShareHelper(this);
				// Shares the video file at path with index 0.
				shareHelper.shareVideoByIndex(path, 0);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);
		// Binding must happen before the listeners below and loadVideo, since both use the bound
		// view fields. The returned unbinder is kept in the inherited field.
		unbinder = ButterKnife.bind(this);

		mIvBack.setOnClickListener(this);
		mIvHome.setOnClickListener(this);
		mFlShare.setOnClickListener(this);
		touchMaskView.setOnClickListener(this);

		loadVideo();
		updateSaveCount();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pausing, releasing and nulling the controller makes later posted startPlayback calls
		// no-ops through the null check.
		if (videoController != null) {
			videoController.pause();
			videoController.release();
			videoController = null;
		}
		if (videoSurfaceView != null) {
			// Stops the texture view's render thread. The field is then nulled so later code can
			// check for null.
			videoSurfaceView.quitRenderThread();
			videoSurfaceView = null;
		}

		if (rateDialog != null) {
			rateDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The flag lets onResume restart playback only after a real pause, not on the first resume
		// that follows onCreate.
		paused = true;
		if (videoController != null) {
			videoController.pause();
		}
	}

	@Override
	public void onPlayProgressChanged(long mils) {

	}

	@Override
	public void onPlayToEnd() {
		// Restarts playback 500 ms after it reaches the end, which makes the video loop. It is
		// skipped if the back view is already null.
		if (mIvBack != null) {
			mIvBack.postDelayed(new Runnable() {
				@Override
				public void run() {
					startPlayback();
				}
			}, 500);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (paused) {
			if (!isDestroyed()) {
				startPlayback();
			}
			paused = false;
		}
	}

}
