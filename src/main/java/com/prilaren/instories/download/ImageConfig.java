/*
 * Template image download item: it extends the list-fetched item with a template id, list position
 * and source type, and reports under its own event type.
 */
package com.prilaren.instories.download;

import com.garviria.animatedstory.bean.event.HomeImageDownloadEvent;

/**
 * A template image; its downloads are reported as HomeImageDownloadEvent.
 */
public class ImageConfig extends DownloadTask2 {

    public int templateId;
    public int position;
    public int sourceType;

    public ImageConfig(String dir, String fileName) {
        super(dir, fileName);
    }

    @Override
    public Class getTaskClass() {
        return HomeImageDownloadEvent.class;
    }
}
