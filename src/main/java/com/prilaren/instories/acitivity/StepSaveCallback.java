/*
 * Finishes one JPEG step of a multi-page export on the UI thread and starts the next one.
 */
package com.prilaren.instories.acitivity;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

class StepSaveCallback implements Runnable {
    final StepBitmapSaveTask saveTask;
    final boolean saved;
    final String path;

    StepSaveCallback(StepBitmapSaveTask saveTask, boolean saved, String path) {
        this.saveTask = saveTask;
        this.saved = saved;
        this.path = path;
    }

    @Override
    public void run() {
        if (saved) {
            // Progress counts finished pages: with pageIndex 1 and 4 templates the text becomes
            // 2/4 and the bar (2 / 4f * 100) = 50.
            saveTask.exportTask.activity.progressText.setText(String.format("%s/%s", saveTask.exportTask.pageIndex + 1, saveTask.exportTask.activity.templates.size()));
            saveTask.exportTask.activity.progressBar.setProgress((int) ((saveTask.exportTask.pageIndex + 1) / (float) saveTask.exportTask.activity.templates.size() * 100));
            saveTask.exportTask.activity.exportPage(saveTask.exportTask.pageIndex + 1);
            // Asks the media scanner to index the new file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(new File(path)));
            saveTask.exportTask.activity.sendBroadcast(mediaScanIntent);
            saveTask.exportTask.activity.recordTemplateUsage(saveTask.exportTask.pageIndex);
        } else {
            // A failed save still advances to the next page, without a progress update, scan or
            // usage record.
            saveTask.exportTask.activity.exportPage(saveTask.exportTask.pageIndex + 1);
        }
        saveTask.exportTask.activity.exportedCount++;
    }
}
