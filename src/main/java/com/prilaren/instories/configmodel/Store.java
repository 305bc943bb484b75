/*
 * A store entry from JSON: thumbnail, name, template and highlight id lists under the Array keys,
 * an isOnlySub flag and a purchaseId.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class Store {

    @JSONField(name = "thumbnail")
    public String thumbnail;

    @JSONField(name = "templateIdArray")
    public List<Integer> templateIds;

    @JSONField(name = "highlightIdArray")
    public List<Integer> highlightIdArray;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "isOnlySub")
    public boolean isOnlySub;

    @JSONField(name = "purchaseId")
    public String purchaseId;
}
