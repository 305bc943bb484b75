package com.prilaren.instories.download;

import com.prilaren.instories.event.ScaleTask;

/**
 * A file under a CDN directory: dir is the relative directory with its trailing slash (e.g.
 * "listcover_instories/"), fileName the file's name. folder and filename hold the same values.
 */
public class DownloadTask2 extends CoverItem {

    public String dir;
    public String fileName;
    public String folder;
    public String filename;

    /**
     * Set by a list once the item's display has been reported to analytics.
     */
    public boolean displayReported;

    public DownloadTask2(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
        this.folder = dir;
        this.filename = fileName;
    }

    @Override
    public Class getTaskClass() {
        return ScaleTask.class;
    }
}
