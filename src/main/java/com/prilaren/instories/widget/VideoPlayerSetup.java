/*
 * Builds the video player for an edit view, applies its saved look, then passes layout to
 * VideoPlayerLayout on the UI thread. It waits one second, then creates a VideoPlayer2 on the
 * surface view. The player gets a VideoPlayerSurfaceCallback that later reads the four curve
 * values held here. Filter, intensities and start time then come from the media element.
 */
package com.prilaren.instories.widget;

import android.text.TextUtils;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FilterList;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.event.TypedLabel;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ThrowableUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.video.player.VideoPlayer2;

import org.greenrobot.eventbus.EventBus;

class VideoPlayerSetup implements Runnable {
    final ImageEditView editView;
    final String path;
    /**
     * The curve values are only stored here; the surface callback pushes them into the renderer
     * once the surface exists.
     */
    final OKCurvesValue allColorValue;
    final OKCurvesValue redColorValue;
    final OKCurvesValue greenColorValue;
    final OKCurvesValue blueColorValue;
    final boolean isMyWork;
    final boolean isResume;
    final ImageEditView.PlayerInitCompleteListener initCompleteListener;

    VideoPlayerSetup(ImageEditView editView, String path, OKCurvesValue allColorValue, OKCurvesValue redColorValue, OKCurvesValue greenColorValue, OKCurvesValue blueColorValue, boolean isMyWork, boolean isResume, ImageEditView.PlayerInitCompleteListener initCompleteListener) {
        this.editView = editView;
        this.path = path;
        this.allColorValue = allColorValue;
        this.redColorValue = redColorValue;
        this.greenColorValue = greenColorValue;
        this.blueColorValue = blueColorValue;
        this.isMyWork = isMyWork;
        this.isResume = isResume;
        this.initCompleteListener = initCompleteListener;
    }

    public void run() {
        try {
            // An interrupt only prints its stack trace, and setup still continues.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            this.editView.controller = new VideoPlayer2(this.path, this.editView.videoSurfaceView, true, false, new VideoPlayerSurfaceCallback(this), this.editView.maskBitmap, this.editView);

            // A clearColor of -1 leaves the player's color unchanged.
            if (this.editView.clearColor != -1) {
                this.editView.controller.setColorOverride(this.editView.clearColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            TypedLabel label = new TypedLabel(2, "create controller error---" + ThrowableUtils.stackTraceToString(e));
            EventBus.getDefault().post(label);
            ToastUtils.showToast(this.editView.context.getString(R.string.create_me_fail));
            this.editView.release();
            return;
        }

        try {
            FilterList.Filter filter = TemplateManager.getInstance().getFilterByName(this.editView.mediaElement.filterName);
            if (filter != null) {
                // setFilter is called only when the filter is free or the purchase check passes,
                // its lookup image download returns SUCCESS, and it has a non-empty LUT image
                // path.
                if (!filter.vip || DataManager.getInstance().isPurchased("com.garviria.instories.fliter")) {
                    DownloadTask2 task = new DownloadTask2("dynamic/filter_en/", filter.lookUpImg);
                    DownloadState state = ResManager.getInstance().downloadWidget(task);
                    if (state == DownloadState.SUCCESS && !TextUtils.isEmpty(filter.getLutImgPath())) {
                        this.editView.controller.setFilter(filter);
                    }
                }
            }

            // Intensities, start time, media element and progress listener are set whether or not
            // a filter was applied.
            this.editView.controller.setLutIntensity(this.editView.mediaElement.lutIntensity);
            this.editView.controller.setLeakIntensity(this.editView.mediaElement.leaksIntensity);
            this.editView.playedTime = this.editView.mediaElement.startTime;
            this.editView.videoSurfaceView.setMediaElement(this.editView.mediaElement);
            this.editView.controller.setPlayProgressListener(this.editView);
            this.editView.videoSurfaceView.refresh();
        } catch (Exception e) {

        }

        // Runs even if the block above threw, because that catch does nothing.
        ThreadUtils.runOnUiThread(new VideoPlayerLayout(this));
    }
}
