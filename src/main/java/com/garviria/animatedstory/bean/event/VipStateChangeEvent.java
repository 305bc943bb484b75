/*
 * Event object carrying a single goods name, set by the constructor.
 */
package com.garviria.animatedstory.bean.event;

public class VipStateChangeEvent {

    public String goodsName;

    public VipStateChangeEvent(String goodsName) {
        this.goodsName = goodsName;
    }
}
