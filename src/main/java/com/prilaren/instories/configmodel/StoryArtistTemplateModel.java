/*
 * One template link: a cover image, a templateId and an int type code.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

public class StoryArtistTemplateModel {

    @JSONField(name = "coverImg")
    public String coverImg;
    @JSONField(name = "templateId")
    public int templateId;
    @JSONField(name = "type")
    public int type;
}
