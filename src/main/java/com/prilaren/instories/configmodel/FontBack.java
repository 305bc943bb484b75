/*
 * JSON entry pairing a back string with its vip flag.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

public class FontBack {
    @JSONField(name = "vip")
    public boolean isVip;

    @JSONField(name = "back")
    public String back;
}
