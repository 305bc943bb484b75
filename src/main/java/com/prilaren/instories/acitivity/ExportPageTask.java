/*
 * Turns one page of an EditMultiCardActivity into a bitmap and routes it down one of two export
 * paths. On the JPEG path, PageBitmapSaveTask writes the file and PageSaveCallback reports back on
 * the UI thread.
 */
package com.prilaren.instories.acitivity;

import android.graphics.Bitmap;
import android.view.View;

import com.prilaren.instories.util.BitmapCapture;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;

// Captures the current page, then either starts a video export or saves it as a JPEG in the background.
class ExportPageTask implements Runnable {
    final EditMultiCardActivity activity;
    final boolean singleExport;
    final int pageIndex;

    ExportPageTask(EditMultiCardActivity activity, boolean singleExport, int pageIndex) {
        this.activity = activity;
        this.singleExport = singleExport;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        final Bitmap bitmap;
        if (singleExport) bitmap = BitmapCapture.captureView(activity.pageContainer);
        else bitmap = BitmapCapture.captureLargeView(activity.pageContainer);
        // A failed capture clears activity.exporting and stops before the export view is shown or
        // any save task is queued.
        if (bitmap == null) {
            activity.exporting = false;
            ToastUtils.showToast("Image Error!");
            return;
        }
        if (singleExport) {
            activity.exportView.setVisibility(View.VISIBLE);
            activity.progressText.setText("%0");
            activity.startVideoExport(pageIndex, bitmap, true);
        } else ThreadUtils.runInBackground(new PageBitmapSaveTask(this, bitmap));
    }
}
