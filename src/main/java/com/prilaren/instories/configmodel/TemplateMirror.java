/*
 * Maps the JSON key colorId to a long field through fastjson.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

public class TemplateMirror {

    @JSONField(name = "colorId")
    public long colorId;
}
