/*
 * Writes a captured page bitmap to a JPEG file in the media directory, then passes the outcome and
 * path to PageSaveCallback on the UI thread via runOnUiThread.
 */
package com.prilaren.instories.acitivity;

import android.graphics.Bitmap;

import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.util.FileUtil;

class PageBitmapSaveTask implements Runnable {
    final ExportPageTask exportTask;
    final Bitmap bitmap;

    PageBitmapSaveTask(ExportPageTask exportTask, Bitmap bitmap) {
        this.exportTask = exportTask;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Joined without a separator, so getMediaDir must end with one.
        final String filePath = StoragePaths2.getInstance().getMediaDir() + "story_" + System.currentTimeMillis() + ".jpg";
        final boolean result = FileUtil.saveBitmapJpeg(bitmap, filePath);
        exportTask.activity.runOnUiThread(new PageSaveCallback(this, result, filePath));
    }
}
