/*
 * Renders the activity's cards to an mp4 in the media directory through cardExporter, then posts a
 * VideoExportCallback to backBtn with a 1000 ms delay, passing the path and whether runExport
 * succeeded.
 */
package com.prilaren.instories.acitivity;

import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.util.ToastUtils;

class VideoExportTask implements Runnable {
    final EditMultiCardActivity activity;
    final int pageIndex;
    final boolean singleExport;

    VideoExportTask(EditMultiCardActivity activity, int pageIndex, boolean singleExport) {
        this.activity = activity;
        this.pageIndex = pageIndex;
        this.singleExport = singleExport;
    }

    @Override
    public void run() {
        final String filePath = StoragePaths2.getInstance().getMediaDir() + "story_" + System.currentTimeMillis() + ".mp4";
        // Exports the page as a 720x1280 video.
        final boolean result = activity.cardExporter.runExport(filePath, 720, 1280);
        // On failure it increments initialPageCount and shows a toast naming the page one-based,
        // so pageIndex 0 gives Page 1.
        if (!result) {
            activity.initialPageCount++;
            ToastUtils.showToast("Failed to Save Page " + (pageIndex + 1));
        }
        activity.backBtn.postDelayed(new VideoExportCallback(this, filePath, result), 1000);
    }
}
