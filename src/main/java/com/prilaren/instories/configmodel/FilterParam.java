/*
 * Holds twelve color adjustment values with the same names and defaults as Background's adjustment
 * fields, but without JSON mapping. copy overwrites this instance from another, so one object can
 * be reused, and reset puts every value back to its declared default.
 */
package com.prilaren.instories.configmodel;

public class FilterParam {

    /*色颜色调节*/

    /**
     * 曝光
     */
    public float exposureVlaue = 0f;
    /**
     * 对比度
     */
    public float contrastValue = 1.0f;
    /**
     * 饱和度
     */
    public float saturationValue = 1.0f;
    /**
     * 色温
     */
    public float seWenValue = 5000.0f;
    /**
     * 色调
     */
    public float seDiaoValue = 0.0f;
    /**
     * 晕影
     */
    public float vignetteValue = 0.75f;

    /**获取-亮光*/
    public float gaoGuangValue = 0.0f;
    /**获取-阴影*/
    public float yinYingValue = 0.0f;
    /**获取-氛围*/
    public float fenWeiValue = 0.0f;
    /**获取-亮度*/
    public float liangDuValue = 0.0f;
    /**获取-颗粒*/
    public float keliValue = 0.0f;
    /**获取-锐度*/
    public float ruiDuValue = 0.0f;

    /**
     * Copies all twelve values from p into this instance; p must not be null, since its fields are
     * read directly.
     */
    public void copy(FilterParam p) {
        exposureVlaue = p.exposureVlaue;
        contrastValue = p.contrastValue;
        saturationValue = p.saturationValue;
        seWenValue = p.seWenValue;
        seDiaoValue = p.seDiaoValue;
        vignetteValue = p.vignetteValue;
        gaoGuangValue = p.gaoGuangValue;
        yinYingValue = p.yinYingValue;
        fenWeiValue = p.fenWeiValue;
        liangDuValue = p.liangDuValue;
        keliValue = p.keliValue;
        ruiDuValue = p.ruiDuValue;
    }

    /**
     * These defaults must match the field initializers above, e.g. seWenValue 5000 and
     * vignetteValue 0.75, so a reset object holds the same values as a new one.
     */
    public void reset() {
        exposureVlaue = 0f;
        contrastValue = 1.0f;
        saturationValue = 1.0f;
        seWenValue = 5000.0f;
        seDiaoValue = 0.0f;
        vignetteValue = 0.75f;
        gaoGuangValue = 0.0f;
        yinYingValue = 0.0f;
        fenWeiValue = 0.0f;
        liangDuValue = 0.0f;
        keliValue = 0.0f;
        ruiDuValue = 0.0f;
    }
}
