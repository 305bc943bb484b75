package com.prilaren.instories.download;

import com.prilaren.instories.event.SmallCoverDownloadEvent;

/**
 * A small template cover under a CDN directory; its downloads are reported as SmallCoverDownloadEvent,
 * which the template group page takes to refresh its strip.
 */
public class FontRes extends CoverItem {

    public String dir;
    public String fileName;

    public FontRes(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public Class getTaskClass() {
        return SmallCoverDownloadEvent.class;
    }
}
