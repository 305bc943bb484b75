/*
 * Read from JSON by fastjson; each backImgs entry is a HighlightBackImg giving a thumb and an
 * original string.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class HighlightBackGroup {

    //给列表用的封面图片
    @JSONField(name = "coverImg")
    public String coverImg;
    //group的名字
    @JSONField(name = "groupName")
    public String groupName;
    //背景图片
    @JSONField(name = "backImgs")
    public List<HighlightBackImg> backImgs;
}
