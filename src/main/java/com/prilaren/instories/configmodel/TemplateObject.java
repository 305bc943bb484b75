/*
 * Pairs an int id with a TemplateMetadata, read from the keys id and metadata.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

public class TemplateObject {

    @JSONField(name = "id")
    public int id;
    @JSONField(name = "metadata")
    public TemplateMetadata metadata;

}
