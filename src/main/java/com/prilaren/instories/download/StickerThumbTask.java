package com.prilaren.instories.download;

import com.prilaren.instories.event.HighlightStickerThumbDownloadEvent;

/**
 * A highlight sticker thumbnail under a CDN directory; its downloads are reported as HighlightStickerThumbDownloadEvent.
 */
public class StickerThumbTask extends CoverItem {

    public String dir;
    public String fileName;

    /**
     * The list row that shows this item, set by the adapter so the event can redraw it.
     */
    public int position;

    public StickerThumbTask(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public Class getTaskClass() {
        return HighlightStickerThumbDownloadEvent.class;
    }
}
