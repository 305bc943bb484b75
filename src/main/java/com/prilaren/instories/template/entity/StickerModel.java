/*
 * Holds a sticker's source paths, type and effect settings, plus the same filter and
 * colour-adjustment fields MediaElement has, mostly under the same JSON keys.
 * MediaElement.copyStickerModel reads those adjustment fields one by one. The four curve arrays
 * start as five evenly spaced points from 0 to 100.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class StickerModel {

    @JSONField(name = "radio")
    public float radio;

    @JSONField(name = "srcPath")
    public String srcPath;

    /**
     * configNocolor and noColor are bound to the keys "noColor" and "nocolor", which differ only
     * in letter case. Keep the two apart when editing the JSON or this mapping.
     */
    @JSONField(name = "noColor")
    public boolean configNocolor;
    @JSONField(name = "nocolor")
    public boolean noColor;
    @JSONField(name = "stickerName")
    public String stickerName;
    @JSONField(name = "originalImg")
    public String originalImg;
    @JSONField(name = "type")
    public int type;
    /**
     * Uses the key "filterName", whereas MediaElement stores the same setting under "name".
     */
    @JSONField(name = "filterName")
    public String filterName = "";
    @JSONField(name = "lutIntensity")
    public float lutIntensity = 1.0f;

    @JSONField(name = "leaksIntensity")
    public float leaksIntensity = 1.0f;

    @JSONField(name = "isFx")
    public boolean isFx;
    @JSONField(name = "fxGroup")
    public String fxGroup;
    @JSONField(name = "fxName")
    public String fxName;
    @JSONField(name = "thumbnail")
    public String thumbnail;

    @JSONField(name = "usePath")
    public String usePath;

    @JSONField(name = "exposure")
    public float exposureVlaue = 0.0f;

    @JSONField(name = "contrast")
    public float contrastValue = 1.0f;

    @JSONField(name = "saturation")
    public float saturationValue = 1.0f;

    @JSONField(name = "sewen")
    public float seWenValue = 5000.0f;

    @JSONField(name = "sediao")
    public float seDiaoValue = 0.0f;

    @JSONField(name = "vignette")
    public float vignetteValue = 0.75f;

    @JSONField(name = "gaoguang")
    public float gaoGuangValue = 0.0f;

    @JSONField(name = "yinying")
    public float yinYingValue = 0.0f;

    /**
     * fenWeiValue, liangDuValue and keliValue are not read by MediaElement.copyStickerModel,
     * unlike the other adjustment fields in this class.
     */
    @JSONField(name = "fenwei")
    public float fenWeiValue = 0;

    @JSONField(name = "liangdu")
    public float liangDuValue = 0;

    @JSONField(name = "keli")
    public float keliValue = 0;

    @JSONField(name = "ruidu")
    public float ruiDuValue = 0;

    @JSONField(name = "allvalues")
    public float allValues[] = new float[]{0, 25, 50, 75, 100};

    @JSONField(name = "redvalues")
    public float redValues[] = new float[]{0, 25, 50, 75, 100};

    @JSONField(name = "greenvalues")
    public float greenValues[] = new float[]{0, 25, 50, 75, 100};

    @JSONField(name = "bluevalues")
    public float blueValues[] = new float[]{0, 25, 50, 75, 100};

    /**
     * stickerColorStr is bound to a JSON key, while stickerColor below has no JSONField
     * annotation.
     */
    @JSONField(name = "stickerColorStr")
    public String stickerColorStr;

    public int stickerColor;

    public String gaBack;
    public String gaStickerGroup;
}
