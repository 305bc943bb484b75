/*
 * One filter entry from JSON with name, lookup image, id and vip flag, plus a thumbnail Bitmap
 * that has no JSON key set.
 */
package com.prilaren.instories.configmodel;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

public class Filter {

    @JSONField(name = "name")
    public String name;
    @JSONField(name = "lookUpImg")
    public String lookUpImage;
    @JSONField(name = "filterId")
    public int filterId;
    @JSONField(name = "vip")
    public boolean isVip;

    public Bitmap thumbnail;
}
