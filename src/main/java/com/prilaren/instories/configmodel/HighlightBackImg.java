/*
 * One image as a pair of strings: the thumb version and the original.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

public class HighlightBackImg {

    @JSONField(name = "thumb")
    public String thumb;

    @JSONField(name = "original")
    public String original;

}
