package com.prilaren.instories.download;

import com.prilaren.instories.event.PresetBackgroundDownloadEvent;

/**
 * A preset background image under a CDN directory; its downloads are reported as PresetBackgroundDownloadEvent.
 */
public class DownloadTask3 extends CoverItem {

    public String dir;
    public String fileName;
    public int categoryId;
    public int position;

    public DownloadTask3(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public Class getTaskClass() {
        return PresetBackgroundDownloadEvent.class;
    }
}
