/*
 * Image element that adds an image name, result path, background type, hue image path, color, a
 * no-change-color flag and a Background object to BaseElement. copy builds a new element and
 * copies Constraints and Background only when they are not null, so a null stays null in the copy.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.prilaren.instories.configmodel.Background;

public class ImageElement extends BaseElement {

    @JSONField(name = "imageName")
    public String imageName;
    /**
     * 结果图背景 path
     */
    @JSONField(name = "resultPath")
    public String resultPath;

    /**
     * Read from the key imageType and defaults to NO_BACKGROUND_OBJECT (1028). isBackgroundObj and
     * isNoBackgroundObj compare against the two constants, so any other value makes both return
     * false.
     */
    @JSONField(name = "imageType")
    public int backgroundType = NO_BACKGROUND_OBJECT;

    @JSONField(name = "hueImagePath")
    public String hueImagePath;
    @JSONField(name = "color")
    public String color;
    @JSONField(name = "noChangeColor")
    public boolean noChangeColor = false;

    @JSONField(name = "background")
    public Background background;

    public ImageElement() {
    }

    public ImageElement copy() {
        ImageElement newE = new ImageElement();
        newE.elementId = elementId;
        newE.type = type;
        newE.hierarchyPriority = hierarchyPriority;
        if (constraints != null) {
            newE.constraints = constraints.copy();
        }
        newE.imageName = imageName;
        newE.resultPath = resultPath;
        newE.backgroundType = backgroundType;
        newE.hueImagePath = hueImagePath;
        newE.color = color;
        newE.noChangeColor = noChangeColor;
        if (background != null) {
            newE.background = background.copy();
        }

        return newE;
    }

    public static final int BACKGROUND_OBJECT = 1022;//object 带背景
    public static final int NO_BACKGROUND_OBJECT = 1028;//obj 不带背景

    public boolean isBackgroundObj() {
        return backgroundType == BACKGROUND_OBJECT;
    }

    public boolean isNoBackgroundObj() {
        return backgroundType == NO_BACKGROUND_OBJECT;
    }
}
