package com.prilaren.instories.event;

/**
 * Posted for the downloads of a DownloadTarget; adds nothing to FileTask.
 */
public class DownloadEvent extends FileTask {
    public DownloadEvent(Object target, Object extra, String filename) {
        super(target, extra, filename);
    }
}
