package com.prilaren.instories.mediaselector.config;

import com.prilaren.instories.R;
import com.prilaren.instories.mediaselector.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of one picker session. PictureSelector fills the shared instance; the picker screens
 * read it when they start.
 */
public class PictureSelectionConfig {
    /** Media kind shown: PictureMimeType.ofAll/ofImage/ofVideo/ofAudio. */
    public int mimeType;
    /** Capture at once instead of showing the grid. */
    public boolean camera;
    public int themeStyleId;
    /** 1 single selection, 2 multiple selection. */
    public int selectionMode;
    public int maxSelectNum;
    public int minSelectNum;
    public int maxVideoNum;
    public int videoMaxSecond;
    public int videoMinSecond;
    public int recordVideoSecond;
    public int imageSpanCount;
    public int overrideWidth;
    public int overrideHeight;
    public float sizeMultiplier;
    public boolean zoomAnim;
    public boolean isCompress;
    public boolean isCamera;
    public boolean isGif;
    public boolean enablePreview;
    public boolean enPreviewVideo;
    public boolean enablePreviewAudio;
    public boolean checkNumMode;
    public boolean openClickSound;
    public boolean enableCrop;
    public boolean freeStyleCropEnabled;
    /** Hands the chosen media to ShowMediaNumTemplateActivity instead of returning them. */
    public boolean willPickerTemplates;
    /** Opens on the background tab. */
    public boolean isFirstDiy;
    /** Name of the highlight background group offered beside the albums. */
    public String bgJsonName;
    public List<LocalMedia> selectionMedias = new ArrayList<>();
    public SelfCameraHandler selfCameraHandler;

    /**
     * Lets the caller take over capture: when set, the picker hands the camera request to it and
     * closes.
     */
    public interface SelfCameraHandler {
        void onSelfCameraHandler();
    }

    private static PictureSelectionConfig instance;

    public static PictureSelectionConfig getInstance() {
        if (instance == null) {
            instance = getNewInstance();
        }
        return instance;
    }

    /**
     * Resets the shared instance to the defaults and returns it.
     */
    public static PictureSelectionConfig getNewInstance() {
        PictureSelectionConfig config = new PictureSelectionConfig();
        config.reset();
        instance = config;
        return config;
    }

    private void reset() {
        mimeType = PictureMimeType.ofImage();
        camera = false;
        themeStyleId = R.style.picture_default_style;
        selectionMode = 2;
        maxSelectNum = 9;
        minSelectNum = 0;
        maxVideoNum = 9;
        videoMaxSecond = 0;
        videoMinSecond = 0;
        recordVideoSecond = 60;
        imageSpanCount = 4;
        overrideWidth = 0;
        overrideHeight = 0;
        sizeMultiplier = 0.5f;
        zoomAnim = true;
        isCompress = false;
        isCamera = true;
        isGif = false;
        enablePreview = true;
        enPreviewVideo = true;
        enablePreviewAudio = true;
        checkNumMode = false;
        openClickSound = false;
        enableCrop = false;
        freeStyleCropEnabled = false;
        willPickerTemplates = false;
        isFirstDiy = false;
        bgJsonName = "";
        selectionMedias = new ArrayList<>();
        selfCameraHandler = null;
    }
}
