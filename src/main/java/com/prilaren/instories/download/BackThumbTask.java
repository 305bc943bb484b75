package com.prilaren.instories.download;

import com.prilaren.instories.event.HighlightBackThumbDownloadEvent;

/**
 * A highlight background thumbnail under a CDN directory; its downloads are reported as HighlightBackThumbDownloadEvent.
 */
public class BackThumbTask extends CoverItem {

    public String dir;
    public String fileName;

    /**
     * The list row that shows this item, set by the adapter so the event can redraw it.
     */
    public int position;

    public BackThumbTask(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public Class getTaskClass() {
        return HighlightBackThumbDownloadEvent.class;
    }
}
