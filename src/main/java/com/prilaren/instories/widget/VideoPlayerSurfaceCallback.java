/*
 * Handles surface events for the edit view's player. On creation it loads the stored color grade
 * into the screen renderer. On failure it reports the missing decoder and deletes the edit on the
 * UI thread.
 */
package com.prilaren.instories.widget;

import com.prilaren.instories.R;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.colorgrade.ColorGradeFilter;
import com.prilaren.instories.video.player.VideoPlayer2;
import com.prilaren.utils.AppContextHolder;

/**
 * Surface callback for the player that VideoPlayerSetup creates.
 */
class VideoPlayerSurfaceCallback implements VideoPlayer2.SurfaceCallback {
    final VideoPlayerSetup owner;

    VideoPlayerSurfaceCallback(VideoPlayerSetup owner) {
        this.owner = owner;
    }

    /**
     * Copies the four cached curve point sets from VideoPlayerSetup and eleven tone values from
     * the media element into the renderer. Nothing is applied here if editView.controller or its
     * screen renderer is null.
     */
    public void onSurfaceViewCreateOK() {

        if (this.owner.editView.controller != null) {
            ColorGradeFilter filter = this.owner.editView.controller.getScreenRenderer();
            if (filter != null) {
                filter.setRgbCurveValues(this.owner.allColorValue.getCacheDataPoints());
                filter.setRedCurveValues(this.owner.redColorValue.getCacheDataPoints());
                filter.setGreenCurveValues(this.owner.greenColorValue.getCacheDataPoints());
                filter.setBlueCurveValues(this.owner.blueColorValue.getCacheDataPoints());
                filter.setExposure(this.owner.editView.mediaElement.exposureVlaue);
                filter.setContrast(this.owner.editView.mediaElement.contrastValue);
                filter.setSaturation(this.owner.editView.mediaElement.saturationValue);
                filter.setTemperature(this.owner.editView.mediaElement.seWenValue);
                filter.setTint(this.owner.editView.mediaElement.seDiaoValue);
                filter.setVignetteStart(this.owner.editView.mediaElement.vignetteValue);
                filter.setHighlights(this.owner.editView.mediaElement.gaoGuangValue);
                filter.setShadows(this.owner.editView.mediaElement.yinYingValue);
                filter.setBrightness(this.owner.editView.mediaElement.liangDuValue);
                filter.setAmbiance(this.owner.editView.mediaElement.fenWeiValue);
                filter.setGrain(this.owner.editView.mediaElement.keliValue);
            }
        }

    }

    public void onSurfaceViewCreateFail() {
        // The toast and deleteAction go through ThreadUtils.runOnUiThread, so they reach the UI
        // thread whichever thread calls this.
        ThreadUtils.runOnUiThread(() -> {
            ToastUtils.showToast(AppContextHolder.context.getString(R.string.can_not_find_decoder));
            this.owner.editView.deleteAction();
        });
    }
}
