package com.garviria.animatedstory.bean.element;

/**
 * 素材元素
 *  base
 */
public class BaseElement {
    /**
     * Subclasses MediaElement and WidgetElement add their own fields to these shared ones.
     */
    public String type;   //元素种类
    public int elementId;  //元素id
    public Constraints constraints;   //元素的位置数据
    public String keyPath;

}
