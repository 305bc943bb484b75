/*
 * Each instance handles a single pageIndex. On the JPEG path, StepBitmapSaveTask writes the file
 * and StepSaveCallback advances to pageIndex + 1 through activity.exportPage.
 */
package com.prilaren.instories.acitivity;

import android.graphics.Bitmap;

import com.prilaren.instories.util.BitmapCapture;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;

// One step of exporting all pages: captures the page and exports it as video or saves it as a JPEG.
class ExportStepTask implements Runnable {
    final EditMultiCardActivity activity;
    final boolean useVideo;
    final int pageIndex;

    ExportStepTask(EditMultiCardActivity activity, boolean useVideo, int pageIndex) {
        this.activity = activity;
        this.useVideo = useVideo;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        final Bitmap bitmap;
        // useVideo also picks the capture method: captureView for video, captureLargeView for the
        // JPEG file.
        if (useVideo) bitmap = BitmapCapture.captureView(activity.pageContainer);
        else bitmap = BitmapCapture.captureLargeView(activity.pageContainer);
        // On a null capture the step sets exporting to false and returns, so no later step is
        // started from here.
        if (bitmap == null) {
            activity.exporting = false;
            ToastUtils.showToast("Image Error!");
            return;
        }
        if (useVideo) activity.startVideoExport(pageIndex, bitmap, false);
        else ThreadUtils.runInBackground(new StepBitmapSaveTask(this, bitmap));
    }
}
