/*
 * Reports the result of a page JPEG save on the UI thread.
 */
package com.prilaren.instories.acitivity;

import com.prilaren.instories.R;
import com.prilaren.instories.util.ToastUtils;

class PageSaveCallback implements Runnable {
    final PageBitmapSaveTask saveTask;
    final boolean saved;
    final String path;

    PageSaveCallback(PageBitmapSaveTask saveTask, boolean saved, String path) {
        this.saveTask = saveTask;
        this.saved = saved;
        this.path = path;
    }

    @Override
    public void run() {
        // Only success is handled: it shows the path in a toast and calls onSingleExportSuccess
        // with the path, flag and page index from the originating ExportPageTask; a failed save
        // does nothing here.
        if (saved) {
            ToastUtils.showToast(String.format(
                    saveTask.exportTask.activity.getString(R.string.edit_save_to_new), path
            ));
            final ExportPageTask exportTask = saveTask.exportTask;
            exportTask.activity.onSingleExportSuccess(path, exportTask.singleExport, exportTask.pageIndex);
        }
    }
}
