/*
 * Widget element adding a name, background-color sync flag, nullable tint color and color index.
 */
package com.garviria.animatedstory.bean.element;

import androidx.annotation.Nullable;

/**
 * 模板组件元素
 */
public class WidgetElement extends BaseElement {
    public String name;
    public boolean syncBgColor;   //组件同步项目背景颜色
    @Nullable
    public String tintColor;  //组件染色颜色
    public int colorIndex;   //颜色下标
}
