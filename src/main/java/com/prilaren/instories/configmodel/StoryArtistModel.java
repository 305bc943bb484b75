/*
 * An artist entry with avatar, follow URL and user name, plus the artist's templates as
 * StoryArtistTemplateModel items.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class StoryArtistModel {

    @JSONField(name = "avatar")
    public String avatar;
    @JSONField(name = "followUrl")
    public String followUrl;
    @JSONField(name = "userName")
    public String userName;
    @JSONField(name = "templates")
    public List<StoryArtistTemplateModel> templates;

}
