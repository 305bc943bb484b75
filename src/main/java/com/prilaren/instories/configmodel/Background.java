/*
 * Holds one background setting that fastjson reads and writes, with each JSON key taken from the
 * field's JSONField name rather than its Java name. A background is either a color or an image,
 * chosen by the type string. It also carries filter strength, color adjustments and per-channel
 * curve points. The nested Information holds source and license strings for the image. copy builds
 * a separate Background for editing, and isColorType lets callers test for the color case.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

public class Background {

    /**
     * Possible values of type; in this class only COLOR is tested, by isColorType.
     */
    public static final String PIXABAY_IMAGE = "pixabay_image";
    public static final String UNSPLASH_IMAGE = "unsplash_image";
    public static final String COLOR = "color";
    public static final String NATIVE_IMAGE = "native_image";
    public static final String SERVER_IMAGE = "server_image";
    public static final String CONFIG_IMAGE = "config_image";

    /**
     * Read from the JSON key name; it starts as an empty string rather than null.
     */
    @JSONField(name = "name")
    public String filterName = "";
    /**
     * Both intensities start at 1.0, and the adjustment defaults below match the values
     * FilterParam.reset restores.
     */
    @JSONField(name = "lutIntensity")
    public float lutIntensity = 1.0f;
    @JSONField(name = "leaksIntensity")
    public float leaksIntensity = 1.0f;

    /*色颜色调节*/
    /**
     * 曝光
     */
    @JSONField(name = "exposure")
    public float exposureVlaue = 0f;
    /**
     * 对比度
     */
    @JSONField(name = "contrast")
    public float contrastValue = 1.0f;
    /**
     * 饱和度
     */
    @JSONField(name = "saturation")
    public float saturationValue = 1.0f;
    /**
     * 色温
     */
    @JSONField(name = "sewen")
    public float seWenValue = 5000.0f;
    /**
     * 色调
     */
    @JSONField(name = "sediao")
    public float seDiaoValue = 0.0f;
    /**
     * 晕影
     */
    @JSONField(name = "vignette")
    public float vignetteValue = 0.75f;

    /**获取-亮光*/
    @JSONField(name = "gaoguang")
    public float gaoGuangValue = 0.0f;
    /**获取-阴影*/
    @JSONField(name = "yinying")
    public float yinYingValue = 0.0f;
    /**获取-氛围*/
    @JSONField(name = "fenwei")
    public float fenWeiValue = 0.0f;
    /**获取-亮度*/
    @JSONField(name = "liangdu")
    public float liangDuValue = 0.0f;
    /**获取-颗粒*/
    @JSONField(name = "keli")
    public float keliValue = 0.0f;
    /**获取-锐度*/
    @JSONField(name = "ruidu")
    public float ruiDuValue = 0.0f;

    /**
     * Curve control points for all channels together and for red, green and blue; each starts as
     * five points from 0 to 100 in steps of 25.
     */
    @JSONField(name = "allvalues")
    public float[] allValues = new float[]{0f, 25f, 50f, 75f, 100f};
    @JSONField(name = "redvalues")
    public float[] redValues = new float[]{0f, 25f, 50f, 75f, 100f};
    @JSONField(name = "greenvalues")
    public float[] greenValues = new float[]{0f, 25f, 50f, 75f, 100f};
    @JSONField(name = "bluevalues")
    public float[] blueValues = new float[]{0f, 25f, 50f, 75f, 100f};

    /**
     * A plain int, so it stays 0 when the JSON has no imageRotation key.
     */
    @JSONField(name = "imageRotation")
    public int imageRotation;
    //type有Unsplash/pixabay/Color/NativeImage/ServerImage/ConfigImage
    @JSONField(name = "type")
    public String type;
    @JSONField(name = "color")
    public String color;
    @JSONField(name = "imageUrl")
    public String imageUrl;


    @JSONField(name = "imageName")
    public String imageName;


    @JSONField(name = "resultPath")
    public String resultPath;


    /**
     * Null unless the JSON supplies it; copy checks for null before copying it.
     */
    @JSONField(name = "information")
    public Information information;

    /**
     * Builds a new Background field by field. Strings and numbers are copied as values and
     * information gets its own copy. The four curve arrays are assigned by reference, so changing
     * an element in the copy's arrays also changes the original's.
     */
    public Background copy() {
        Background background = new Background();

        background.imageName = imageName;
        background.resultPath = resultPath;

        background.imageUrl = imageUrl;
        background.type = type;
        background.color = color;

        // When information is null the copy keeps its default null instead of calling copy on it.
        if (information != null) {
            background.information = information.copy();
        }

        background.filterName = filterName;
        background.imageRotation = imageRotation;
        background.lutIntensity = lutIntensity;
        background.leaksIntensity = leaksIntensity;

        background.ruiDuValue = ruiDuValue;
        background.exposureVlaue = exposureVlaue;
        background.contrastValue = contrastValue;
        background.saturationValue = saturationValue;
        background.seWenValue = seWenValue;
        background.seDiaoValue = seDiaoValue;
        background.vignetteValue = vignetteValue;

        background.gaoGuangValue = gaoGuangValue;
        background.yinYingValue = yinYingValue;
        background.fenWeiValue = fenWeiValue;
        background.liangDuValue = liangDuValue;
        background.keliValue = keliValue;

        background.allValues = allValues;
        background.redValues = redValues;
        background.greenValues = greenValues;
        background.blueValues = blueValues;

        return background;
    }


    /**
     * Calling equals on the constant means a null type gives false rather than throwing.
     */
    public boolean isColorType() {
        return COLOR.equals(type);
    }

    public static class Information {
        @JSONField(name = "source")
        public String source;
        @JSONField(name = "sourceName")
        public String sourceName;
        @JSONField(name = "artistUrl")
        public String artistUrl;
        @JSONField(name = "artistName")
        public String artistName;
        @JSONField(name = "licenseName")
        public String licenseName;
        @JSONField(name = "license")
        public String license;

        /**
         * Returns a new Information with all six strings copied over.
         */
        public Information copy() {
            Information information = new Information();
            information.artistName = artistName;
            information.artistUrl = artistUrl;
            information.sourceName = sourceName;
            information.source = source;
            information.licenseName = licenseName;
            information.license = license;

            return information;
        }
    }
}
