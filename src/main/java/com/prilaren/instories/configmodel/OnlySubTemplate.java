/*
 * JSON entry naming a template, with an isHighlight flag.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

public class OnlySubTemplate {

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "isHighlight")
    public boolean isHighlight;

}
