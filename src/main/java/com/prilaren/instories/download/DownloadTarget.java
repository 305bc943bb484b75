package com.prilaren.instories.download;

import com.prilaren.instories.event.DownloadEvent;

/**
 * A file under a CDN directory: dir is the relative directory with its trailing slash (e.g.
 * "listcover_instories/"), fileName the file's name. folder and filename hold the same values.
 * Its downloads are reported as DownloadEvent, which the highlight editor takes.
 */
public class DownloadTarget extends CoverItem {

    public String dir;
    public String fileName;
    public String folder;
    public String filename;

    public DownloadTarget(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
        this.folder = dir;
        this.filename = fileName;
    }

    @Override
    public Class getTaskClass() {
        return DownloadEvent.class;
    }
}
