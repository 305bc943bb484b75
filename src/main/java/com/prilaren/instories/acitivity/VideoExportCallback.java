/*
 * Applies the outcome of a video export on the UI thread, one second after the export task posts
 * it. It hides the top loading indicator, then takes one of three branches: a cancelled export
 * resets the progress bar and re-enables cancel, a single export closes the export view and
 * reports the file, and a multi-page step updates progress and moves to the next page.
 */
package com.prilaren.instories.acitivity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.prilaren.instories.R;
import com.prilaren.instories.util.ToastUtils;

import java.io.File;

class VideoExportCallback implements Runnable {
    final VideoExportTask exportTask;
    final String path;
    final boolean exported;

    VideoExportCallback(VideoExportTask exportTask, String path, boolean exported) {
        this.exportTask = exportTask;
        this.path = path;
        this.exported = exported;
    }

    @Override
    public void run() {
        exportTask.activity.topLoadingGroup.setVisibility(View.INVISIBLE);
        exportTask.activity.topLoadingView.setVisibility(View.INVISIBLE);
        exportTask.activity.topLoadingView.cancelAnimation();
        // exportCancelled is checked before singleExport, so a cancelled export takes this branch
        // whichever mode it was in.
        if (exportTask.activity.exportCancelled) {
            exportTask.activity.cancelBtn.setEnabled(true);
            exportTask.activity.progressBar.setProgress(0);
            ToastUtils.showToast(exportTask.activity.getString(R.string.export_cancel));
        } else if (exportTask.singleExport) {
            exportTask.activity.exportView.setVisibility(View.INVISIBLE);
            exportTask.activity.progressBar.setProgress(0);
            exportTask.activity.progressText.setText("0%");
            if (exported) {
                ToastUtils.showToast(String.format(exportTask.activity.getString(R.string.edit_save_to_new), path));
                exportTask.activity.onSingleExportSuccess(path, true, exportTask.pageIndex);
            } else {
                // A failed single export only clears exporting here; VideoExportTask already
                // showed the failure toast.
                exportTask.activity.exporting = false;
            }
        } else {
            exportTask.activity.progressText.setText(String.format("%s/%s", exportTask.pageIndex + 1, exportTask.activity.templates.size()));
            // Example: pageIndex 2 of 3 templates gives 3/3 and (3 / 3f * 100) = 100.
            exportTask.activity.progressBar.setProgress((int) ((exportTask.pageIndex + 1) / (float) exportTask.activity.templates.size() * 100));
            exportTask.activity.exportPage(exportTask.pageIndex + 1);
            exportTask.activity.exportedCount++;
            if (exported) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(new File(path)));
                exportTask.activity.sendBroadcast(mediaScanIntent);
            }
            exportTask.activity.recordTemplateUsage(exportTask.pageIndex);
        }
    }
}
