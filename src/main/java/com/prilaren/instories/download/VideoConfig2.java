package com.prilaren.instories.download;

import com.prilaren.instories.event.SaveTask;

/**
 * The preview video of a dynamic template; its downloads are reported as SaveTask.
 */
public class VideoConfig2 extends CoverItem {

    public int templateId;
    /**
     * The template id, under the name the pager item reads.
     */
    public int id;

    public VideoConfig2(int templateId) {
        this.templateId = templateId;
        this.id = templateId;
    }

    @Override
    public Class getTaskClass() {
        return SaveTask.class;
    }
}
