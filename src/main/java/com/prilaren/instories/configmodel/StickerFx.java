/*
 * JSON entry pairing an fx string with its vip flag.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

public class StickerFx {
    @JSONField(name = "vip")
    public boolean isVip;

    @JSONField(name = "fx")
    public String fx;
}
