package com.prilaren.instories.download;

import com.prilaren.instories.event.ScaleTask;

/**
 * A file under a CDN directory as the lists and panels fetch it; its downloads are reported as
 * ScaleTask, which is a DownloadEvent, so the highlight editor also hears of what its panels fetch.
 */
public class DownloadTask2 extends DownloadTarget {

    /**
     * Set by a list once the item's display has been reported to analytics.
     */
    public boolean displayReported;

    public DownloadTask2(String dir, String fileName) {
        super(dir, fileName);
    }

    @Override
    public Class getTaskClass() {
        return ScaleTask.class;
    }
}
