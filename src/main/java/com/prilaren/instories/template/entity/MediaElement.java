/*
 * Holds one media slot of a template: its image or video source, placement, timing, filter and
 * colour adjustments, and GL texture state, mapped to JSON keys through fastjson annotations.
 * cloneElement makes a field-by-field copy. swapElement uses such a copy as a snapshot to exchange
 * contents with another element. deleteReset clears the media and adjustments back to their
 * starting values, and copyStickerModel pulls filter and adjustment settings from a StickerModel.
 * Array fields are passed by reference in every one of these except deleteReset, which allocates
 * new arrays, so clones and swapped elements can end up sharing the same float arrays.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class MediaElement extends BaseElement {

    /**
     * Builds a new element and assigns each listed field to it. The copy is shallow: imagePos,
     * videoPos, texMatrix and the four curve arrays are the same array objects as in this element,
     * so writing into one changes both. Fields not assigned here keep their starting values in the
     * copy, for example maskImage, mediaFileName, fenWeiValue, liangDuValue, keliValue,
     * isNewTemplate and any fields inherited from BaseElement.
     */
    public MediaElement cloneElement() {
        MediaElement mediaElement = new MediaElement();
        mediaElement.customIconId = customIconId;
        mediaElement.mediaId = mediaId;
        mediaElement.useImage = useImage;
        mediaElement.srcImage = srcImage;
        mediaElement.imageRotation = imageRotation;
        mediaElement.videoPath = videoPath;
        mediaElement.videoCoverPath = videoCoverPath;
        mediaElement.scale = scale;
        mediaElement.imagePos = imagePos;
        mediaElement.videoPos = videoPos;
        mediaElement.filterPos = filterPos;
        mediaElement.filterName = filterName;
        mediaElement.lutIntensity = lutIntensity;
        mediaElement.leaksIntensity = leaksIntensity;
        mediaElement.startTime = startTime;
        mediaElement.endTime = endTime;
        mediaElement.angle = angle;
        mediaElement.hasAudio = hasAudio;
        mediaElement.maxZ = maxZ;
        mediaElement.zIndex = zIndex;
        mediaElement.ruiDuValue = ruiDuValue;
        mediaElement.exposureVlaue = exposureVlaue;
        mediaElement.contrastValue = contrastValue;
        mediaElement.saturationValue = saturationValue;
        mediaElement.seWenValue = seWenValue;
        mediaElement.seDiaoValue = seDiaoValue;
        mediaElement.vignetteValue = vignetteValue;
        mediaElement.gaoGuangValue = gaoGuangValue;
        mediaElement.yinYingValue = yinYingValue;
        mediaElement.allValues = allValues;
        mediaElement.redValues = redValues;
        mediaElement.greenValues = greenValues;
        mediaElement.blueValues = blueValues;
        mediaElement.texId = texId;
        mediaElement.videoW = videoW;
        mediaElement.videoH = videoH;
        mediaElement.texMatrix = texMatrix;
        mediaElement.newCoordinate = newCoordinate;
        mediaElement.outerX = outerX;
        mediaElement.outerY = outerY;
        mediaElement.outerWidth = outerWidth;
        mediaElement.outerHeight = outerHeight;
        mediaElement.outerRotation = outerRotation;
        mediaElement.innerX = innerX;
        mediaElement.innerY = innerY;
        mediaElement.innerWidth = innerWidth;
        mediaElement.innerHeight = innerHeight;
        mediaElement.innerRotation = innerRotation;
        return mediaElement;
    }

    /**
     * Takes the filter name, LUT and leaks intensities, and the colour-adjustment values from the
     * sticker model, reading them field by field. The four curve arrays are assigned by reference,
     * so a later in-place edit on either object shows in both. fenWeiValue, liangDuValue and
     * keliValue are not read here.
     */
    public void copyStickerModel(StickerModel stickerModel) {
        filterName = stickerModel.filterName;
        lutIntensity = stickerModel.lutIntensity;
        leaksIntensity = stickerModel.leaksIntensity;
        exposureVlaue = stickerModel.exposureVlaue;
        contrastValue = stickerModel.contrastValue;
        saturationValue = stickerModel.saturationValue;
        seWenValue = stickerModel.seWenValue;
        seDiaoValue = stickerModel.seDiaoValue;
        vignetteValue = stickerModel.vignetteValue;
        gaoGuangValue = stickerModel.gaoGuangValue;
        yinYingValue = stickerModel.yinYingValue;
        allValues = stickerModel.allValues;
        redValues = stickerModel.redValues;
        ruiDuValue = stickerModel.ruiDuValue;
        greenValues = stickerModel.greenValues;
        blueValues = stickerModel.blueValues;
    }

    /**
     * Clears the media source and returns the filter, timing and colour adjustments to the same
     * values the field initializers give. It leaves customIconId, mediaId, maskImage,
     * lutIntensity, leaksIntensity, maxZ, zIndex, videoW, videoH and the outer and inner geometry
     * as they were, so the slot keeps its identity and placement.
     */
    public void deleteReset() {
        srcImage = null;
        useImage = null;
        videoPath = null;
        mediaFileName = null;
        imageRotation = 0;
        videoCoverPath = null;
        // -100 is the same value the scale field starts with.
        scale = -100;
        // Fresh arrays replace the old ones instead of being cleared in place, so a clone or
        // swapped element that still holds the old arrays is left unchanged.
        imagePos = new float[9];
        videoPos = new float[16];
        filterPos = 0;
        filterName = "";
        startTime = 0;
        endTime = 0;
        angle = 0;
        // Goes back to true, the field's starting value, not to false.
        hasAudio = true;
        texId = 0;
        texMatrix = new float[16];
        exposureVlaue = 0;
        contrastValue = 1;
        saturationValue = 1;
        seWenValue = 5000;
        seDiaoValue = 0;
        vignetteValue = 0.75f;
        gaoGuangValue = 0;
        yinYingValue = 0;
        yinYingValue = 0;
        fenWeiValue = 0;
        liangDuValue = 0;
        keliValue = 0;
        ruiDuValue = 0;
        // Each curve goes back to five points evenly spaced from 0 to 100, matching the field
        // initializers.
        allValues = new float[]{0, 25, 50, 75, 100};
        redValues = new float[]{0, 25, 50, 75, 100};
        greenValues = new float[]{0, 25, 50, 75, 100};
        blueValues = new float[]{0, 25, 50, 75, 100};
        newCoordinate = false;

    }
    /**
     * Exchanges source, timing, z order, filter, adjustment, texture and geometry fields between
     * this element and newElement, so both objects are modified. The exchange happens in two
     * passes: this element first takes newElement's values, then newElement takes this element's
     * earlier values from the snapshot.
     */
    public void swapElement(MediaElement newElement) {
        // The snapshot must be taken before anything is overwritten. Without it, the second pass
        // would read newElement's own values back out of this element, and both elements would end
        // up the same.
        MediaElement temp = this.cloneElement();
        this.customIconId = newElement.customIconId;
        this.mediaId = newElement.mediaId;
        this.useImage = newElement.useImage;
        this.srcImage = newElement.srcImage;
        this.imageRotation = newElement.imageRotation;
        this.videoPath = newElement.videoPath;
        this.videoCoverPath = newElement.videoCoverPath;
        this.scale = newElement.scale;
        this.imagePos = newElement.imagePos;
        this.videoPos = newElement.videoPos;
        this.filterPos = newElement.filterPos;
        this.filterName = newElement.filterName;
        this.lutIntensity = newElement.lutIntensity;
        this.leaksIntensity = newElement.leaksIntensity;
        this.startTime = newElement.startTime;
        this.endTime = newElement.endTime;
        this.angle = newElement.angle;
        this.hasAudio = newElement.hasAudio;
        this.maxZ = newElement.maxZ;
        this.zIndex = newElement.zIndex;
        this.exposureVlaue = newElement.exposureVlaue;
        this.contrastValue = newElement.contrastValue;
        this.saturationValue = newElement.saturationValue;
        this.seWenValue = newElement.seWenValue;
        this.seDiaoValue = newElement.seDiaoValue;
        this.vignetteValue = newElement.vignetteValue;
        this.gaoGuangValue = newElement.gaoGuangValue;
        this.yinYingValue = newElement.yinYingValue;
        this.allValues = newElement.allValues;
        this.redValues = newElement.redValues;
        this.greenValues = newElement.greenValues;
        this.blueValues = newElement.blueValues;
        this.texId = newElement.texId;
        this.videoW = newElement.videoW;
        this.videoH = newElement.videoH;
        this.texMatrix = newElement.texMatrix;
        this.newCoordinate = newElement.newCoordinate;
        this.outerX = newElement.outerX;
        this.outerY = newElement.outerY;
        this.outerWidth = newElement.outerWidth;
        this.outerHeight = newElement.outerHeight;
        this.outerRotation = newElement.outerRotation;
        this.innerX = newElement.innerX;
        this.innerY = newElement.innerY;
        this.innerWidth = newElement.innerWidth;
        this.innerHeight = newElement.innerHeight;
        this.innerRotation = newElement.innerRotation;
        // Writes the snapshot into newElement. Because the snapshot holds this element's original
        // array objects, each element ends up holding the other's former arrays.
        newElement.customIconId = temp.customIconId;
        newElement.mediaId = temp.mediaId;
        newElement.useImage = temp.useImage;
        newElement.srcImage = temp.srcImage;
        newElement.imageRotation = temp.imageRotation;
        newElement.videoPath = temp.videoPath;
        newElement.videoCoverPath = temp.videoCoverPath;
        newElement.scale = temp.scale;
        newElement.imagePos = temp.imagePos;
        newElement.videoPos = temp.videoPos;
        newElement.filterPos = temp.filterPos;
        newElement.filterName = temp.filterName;
        newElement.lutIntensity = temp.lutIntensity;
        newElement.leaksIntensity = temp.leaksIntensity;
        newElement.startTime = temp.startTime;
        newElement.endTime = temp.endTime;
        newElement.angle = temp.angle;
        newElement.hasAudio = temp.hasAudio;
        newElement.maxZ = temp.maxZ;
        newElement.zIndex = temp.zIndex;
        newElement.exposureVlaue = temp.exposureVlaue;
        newElement.contrastValue = temp.contrastValue;
        newElement.saturationValue = temp.saturationValue;
        newElement.seWenValue = temp.seWenValue;
        newElement.seDiaoValue = temp.seDiaoValue;
        newElement.vignetteValue = temp.vignetteValue;
        newElement.gaoGuangValue = temp.gaoGuangValue;
        newElement.yinYingValue = temp.yinYingValue;
        newElement.allValues = temp.allValues;
        newElement.redValues = temp.redValues;
        newElement.greenValues = temp.greenValues;
        newElement.blueValues = temp.blueValues;
        newElement.texId = temp.texId;
        newElement.videoW = temp.videoW;
        newElement.videoH = temp.videoH;
        newElement.texMatrix = temp.texMatrix;
        newElement.newCoordinate = temp.newCoordinate;
        newElement.outerX = temp.outerX;
        newElement.outerY = temp.outerY;
        newElement.outerWidth = temp.outerWidth;
        newElement.outerHeight = temp.outerHeight;
        newElement.outerRotation = temp.outerRotation;
        newElement.innerX = temp.innerX;
        newElement.innerY = temp.innerY;
        newElement.innerWidth = temp.innerWidth;
        newElement.innerHeight = temp.innerHeight;
        newElement.innerRotation = temp.innerRotation;
    }

    /**
     * Defaults to true, the same value deleteReset restores.
     */
    @JSONField(name = "hasAudio")
    public boolean hasAudio = true;

    @JSONField(name = "videoCoverPath")
    public String videoCoverPath;

    @JSONField(name = "startTime")
    public long startTime;

    @JSONField(name = "endTime")
    public long endTime;

    @JSONField(name = "mediaId")
    public String mediaId;

    @JSONField(name = "angle")
    public int angle;

    @JSONField(name = "filterPos")
    public int filterPos;

    /**
     * Starts at -100, and deleteReset sets it back to that value.
     */
    @JSONField(name = "scale")
    public float scale = -100.f;

    @JSONField(name = "mediaFileName")
    public String mediaFileName;

    @JSONField(name = "imageRotation")
    public int imageRotation;

    /**
     * Sixteen floats, the same length deleteReset allocates.
     */
    @JSONField(name = "videoPos")
    public float[] videoPos = new float[16];

    /**
     * Serialized under the JSON key "name", not "filterName". StickerModel stores the same setting
     * under "filterName".
     */
    @JSONField(name = "name")
    public String filterName = "";

    @JSONField(name = "lutIntensity")
    public float lutIntensity = 1.0f;

    @JSONField(name = "leaksIntensity")
    public float leaksIntensity = 1.0f;

    /**
     * Nine floats, the same length deleteReset allocates.
     */
    @JSONField(name = "imagePos")
    public float[] imagePos = new float[9];

    @JSONField(name = "useImage")
    public String useImage;

    /**
     * The name of the mask image (a file under the app files dir) that clips the media, if any.
     */
    @JSONField(name = "maskImage")
    public String maskImage;

    @JSONField(name = "srcImage")
    public String srcImage;

    @JSONField(name = "videoPath")
    public String videoPath;

    @JSONField(name = "maxZ")
    public int maxZ;

    @JSONField(name = "zIndex")
    public int zIndex;

    @JSONField(name = "customIconId")
    public String customIconId;

    /**
     * The JSON key is "exposure". The Java name exposureVlaue is the one used by cloneElement,
     * swapElement, deleteReset and copyStickerModel.
     */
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
     * fenWeiValue, liangDuValue and keliValue are reset by deleteReset but are not copied by
     * cloneElement or swapElement.
     */
    @JSONField(name = "fenwei")
    public float fenWeiValue = 0;

    @JSONField(name = "liangdu")
    public float liangDuValue = 0;

    @JSONField(name = "keli")
    public float keliValue = 0;

    @JSONField(name = "ruidu")
    public float ruiDuValue = 0;

    /**
     * Each curve starts as five points evenly spaced from 0 to 100. Arrays are shared, not
     * duplicated, by cloneElement, swapElement and copyStickerModel.
     */
    @JSONField(name = "allvalues")
    public float allValues[] = new float[]{0, 25, 50, 75, 100};

    @JSONField(name = "redvalues")
    public float redValues[] = new float[]{0, 25, 50, 75, 100};

    @JSONField(name = "greenvalues")
    public float greenValues[] = new float[]{0, 25, 50, 75, 100};

    @JSONField(name = "bluevalues")
    public float blueValues[] = new float[]{0, 25, 50, 75, 100};

    /**
     * texId, videoW, videoH and texMatrix have no JSONField annotation. cloneElement and
     * swapElement carry all four over, while deleteReset clears only texId and texMatrix.
     */
    public int texId;
    public int videoW, videoH;
    public float[] texMatrix = new float[16];

    /**
     * No method in this class reads, copies or resets isNewTemplate.
     */
    public boolean isNewTemplate = false;

    /**
     * deleteReset sets this back to false, and clone and swap carry it over.
     */
    @JSONField(name = "newCoordinate")
    public boolean newCoordinate;

    /**
     * The outer and inner position, size and rotation are copied and swapped but not touched by
     * deleteReset.
     */
    @JSONField(name = "outerX")
    public float outerX;
    @JSONField(name = "outerY")
    public float outerY;
    @JSONField(name = "outerWidth")
    public float outerWidth;
    @JSONField(name = "outerHeight")
    public float outerHeight;
    @JSONField(name = "outerRotation")
    public float outerRotation;
    @JSONField(name = "innerX")
    public float innerX;
    @JSONField(name = "innerY")
    public float innerY;
    @JSONField(name = "innerWidth")
    public float innerWidth;
    @JSONField(name = "innerHeight")
    public float innerHeight;
    @JSONField(name = "innerRotation")
    public float innerRotation;

}
