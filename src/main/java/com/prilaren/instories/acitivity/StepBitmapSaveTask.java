/*
 * Saves one step's captured bitmap as a JPEG under the media directory, then posts a
 * StepSaveCallback to the UI thread carrying whether the write succeeded and the file path.
 */
package com.prilaren.instories.acitivity;

import android.graphics.Bitmap;

import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.util.FileUtil;

class StepBitmapSaveTask implements Runnable {
    final ExportStepTask exportTask;
    final Bitmap bitmap;

    StepBitmapSaveTask(ExportStepTask exportTask, Bitmap bitmap) {
        this.exportTask = exportTask;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Directory and file name are concatenated directly.
        final String filePath = StoragePaths2.getInstance().getMediaDir() + "story_" + System.currentTimeMillis() + ".jpg";
        final boolean result = FileUtil.saveBitmapJpeg(bitmap, filePath);
        exportTask.activity.runOnUiThread(new StepSaveCallback(this, result, filePath));
    }
}
