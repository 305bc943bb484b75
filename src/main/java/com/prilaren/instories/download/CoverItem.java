package com.prilaren.instories.download;

import com.prilaren.instories.event.FileTask;

/**
 * A thing DownloadManager fetches. It holds the download state and percent, and names the event
 * class (a FileTask) that is posted for its download.
 */
public class CoverItem {

    public DownloadState state;

    /**
     * Set by a list once the item has been shown, so it is counted once.
     */
    public boolean shown;

    private int percent;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * The event class, built through its (Object target, Object extra, String filename)
     * constructor.
     */
    public Class getTaskClass() {
        return FileTask.class;
    }
}
