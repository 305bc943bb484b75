/*
 * Media element data: a source image, its placement arrays, a filter index, a rendered result
 * bitmap and a set of color adjustment values whose JSON names fastjson takes from the
 * annotations. cloneElement produces a copy for editing, deleteReset clears the image while
 * keeping the adjustments, and swapElement trades filter indices between two elements.
 */
package com.garviria.animatedstory.bean.element;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Arrays;

/**
 * 文件元素
 * 有蒙版
 */
public class MediaElement extends BaseElement {
    public String maskName;
    public String useImage;
    public String srcImage;
    /**
     * Nine floats, all zero by default; cloneElement copies the array and deleteReset swaps in a
     * new zero-filled one, so anyone holding the old array is unaffected.
     */
    public float[] imagePos = new float[9];
    public float[] moveImagePos = new float[9];
    public float rescale = 1.0f;

    public int filterPos;

    public boolean isFilterVip;
    /**
     * cloneElement shares this Bitmap reference rather than copying it, so recycling it through
     * deleteReset on one element also recycles it for the other.
     */
    public Bitmap resultBm;
    public int imageRotation; //角度

    @JSONField(name = "lutIntensity")
    public float lutIntensity = 1.0f;
    @JSONField(name = "leaksIntensity")
    public float leaksIntensity = 1.0f;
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
    @JSONField(name = "fenwei")
    public float fenWeiValue = 0.0f;
    @JSONField(name = "liangdu")
    public float liangDuValue = 0.0f;
    @JSONField(name = "keli")
    public float keliValue = 0.0f;
    @JSONField(name = "ruidu")
    public float ruiDuValue;

    /**
     * Four curves of five points each, evenly spaced from 0 to 100 by default; each is copied with
     * Arrays.copyOf on clone.
     */
    @JSONField(name = "allvalues")
    public float[] allValues = new float[]{0.0f, 25.0f, 50.0f, 75.0f, 100.0f};
    @JSONField(name = "redvalues")
    public float[] redValues = new float[]{0.0f, 25.0f, 50.0f, 75.0f, 100.0f};
    @JSONField(name = "greenvalues")
    public float[] greenValues = new float[]{0.0f, 25.0f, 50.0f, 75.0f, 100.0f};
    @JSONField(name = "bluevalues")
    public float[] blueValues = new float[]{0.0f, 25.0f, 50.0f, 75.0f, 100.0f};

    /**
     * Fields inherited from BaseElement (type, elementId, constraints, keyPath) are not copied and
     * keep their defaults in the returned object.
     */
    public MediaElement cloneElement() {
        MediaElement clone = new MediaElement();
        clone.maskName = maskName;
        clone.useImage = useImage;
        clone.srcImage = srcImage;
        clone.imagePos = Arrays.copyOf(imagePos, imagePos.length);
        clone.moveImagePos = Arrays.copyOf(moveImagePos, moveImagePos.length);
        clone.rescale = rescale;
        clone.filterPos = filterPos;
        clone.isFilterVip = isFilterVip;
        clone.resultBm = resultBm;
        clone.imageRotation = imageRotation;
        clone.lutIntensity = lutIntensity;
        clone.leaksIntensity = leaksIntensity;
        clone.exposureVlaue = exposureVlaue;
        clone.contrastValue = contrastValue;
        clone.saturationValue = saturationValue;
        clone.seWenValue = seWenValue;
        clone.seDiaoValue = seDiaoValue;
        clone.vignetteValue = vignetteValue;
        clone.gaoGuangValue = gaoGuangValue;
        clone.yinYingValue = yinYingValue;
        clone.fenWeiValue = fenWeiValue;
        clone.liangDuValue = liangDuValue;
        clone.keliValue = keliValue;
        clone.ruiDuValue = ruiDuValue;
        clone.allValues = Arrays.copyOf(allValues, allValues.length);
        clone.redValues = Arrays.copyOf(redValues, redValues.length);
        clone.greenValues = Arrays.copyOf(greenValues, greenValues.length);
        clone.blueValues = Arrays.copyOf(blueValues, blueValues.length);
        return clone;
    }

    /**
     * 重置图片相关数据，并回收结果图
     */
    public void deleteReset(){
        // Only the image, scale, placement and filter index are reset; imageRotation, intensities,
        // adjustment values and curves keep their current values.
        srcImage = null;
        useImage = null;
        rescale = 1.0f;
        imagePos = new float[9];
        moveImagePos = new float[9];
        filterPos = 0;
        // The field keeps pointing at the recycled bitmap afterwards instead of becoming null.
        if (resultBm != null && !resultBm.isRecycled()) resultBm.recycle();
    }

    /**
     * 与另一个元素交换滤镜下标
     */
    public void swapElement(MediaElement bigElement) {
        // The local shadows the field; for example this 3 and other 7 end as this 7 and other 3.
        int filterPos  = bigElement.filterPos;
        bigElement.filterPos = this.filterPos;
        this.filterPos = filterPos;
    }

}
