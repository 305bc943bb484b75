package com.prilaren.instories.download;

import com.prilaren.instories.event.DownloadEvent;

/**
 * A file under a CDN directory whose downloads are reported as DownloadEvent.
 */
public class DownloadTarget extends DownloadTask2 {

    public DownloadTarget(String dir, String fileName) {
        super(dir, fileName);
    }

    @Override
    public Class getTaskClass() {
        return DownloadEvent.class;
    }
}
