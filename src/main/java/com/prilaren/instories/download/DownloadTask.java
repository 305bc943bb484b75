package com.prilaren.instories.download;

import java.io.File;

/**
 * One transfer: the URL, the file it is written to, the name reported in the event, and the item
 * whose state and percent it updates. relativeDir is passed to the event as its extra.
 */
public class DownloadTask {

    public String url;
    public File file;
    public String name;
    public CoverItem item;
    public String relativeDir;
    public volatile DownloadState state;

    /**
     * When set, ING events are posted each time the whole-number percent changes.
     */
    public boolean notifyProgress;

    public DownloadTask(String url, File file, String name, CoverItem item) {
        this.url = url;
        this.file = file;
        this.name = name;
        this.item = item;
    }

    public void setRelativeDir(String relativeDir) {
        this.relativeDir = relativeDir;
    }

    public int getPercent() {
        return item == null ? 0 : item.getPercent();
    }
}
