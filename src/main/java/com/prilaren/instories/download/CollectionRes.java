package com.prilaren.instories.download;

import com.prilaren.instories.event.ColorCapturePresetDownloadEvent;

/**
 * A colour capture preset image under a CDN directory; its downloads are reported as ColorCapturePresetDownloadEvent.
 */
public class CollectionRes extends CoverItem {

    public String dir;
    public String fileName;
    public long id;

    /**
     * The list row that shows this item, set by the adapter so the event can redraw it.
     */
    public int position;

    public CollectionRes(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public Class getTaskClass() {
        return ColorCapturePresetDownloadEvent.class;
    }
}
