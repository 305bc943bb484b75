/*
 * Fluent builder that starts the media picker for an activity or a fragment. openGallery must come
 * first: it is the only call that assigns config, so any setter called before it fails on a null
 * config. Each setter writes one field and returns this. forResult picks the single- or
 * multiple-choice screen from selectionMode and starts it through the fragment when there is one,
 * so the result returns to that fragment. Results and saved selections travel as Serializable
 * ArrayLists of LocalMedia under the two keys below, read back with obtainMultipleResult and
 * obtainSelectorList.
 */
package com.prilaren.instories.mediaselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.prilaren.instories.mediaselector.config.PictureSelectionConfig;
import com.prilaren.instories.mediaselector.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the media picker: PictureSelector.create(activity).openGallery(kind)...forResult(code)
 * fills the shared PictureSelectionConfig and starts the picker; the chosen media come back in the
 * result Intent and are read with obtainMultipleResult.
 */
public final class PictureSelector {
    private static final String EXTRA_RESULT_SELECTION = "extra_result_media";
    private static final String EXTRA_SELECT_LIST = "selectList";

    private final Activity activity;
    private final Fragment fragment;
    private PictureSelectionConfig config;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        // If the fragment is not attached, activity is null and forResult starts nothing.
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    /**
     * Starts a fresh session showing the given media kind (PictureMimeType.ofAll/ofImage/...).
     */
    public PictureSelector openGallery(int mimeType) {
        config = PictureSelectionConfig.getNewInstance();
        config.mimeType = mimeType;
        return this;
    }

    public PictureSelector theme(int themeStyleId) {
        config.themeStyleId = themeStyleId;
        return this;
    }

    public PictureSelector imageSpanCount(int imageSpanCount) {
        config.imageSpanCount = imageSpanCount;
        return this;
    }

    public PictureSelector maxSelectNum(int maxSelectNum) {
        config.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelector minSelectNum(int minSelectNum) {
        config.minSelectNum = minSelectNum;
        return this;
    }

    /**
     * 1 single selection, 2 multiple selection, whose Add button goes on to the templates with as
     * many photo frames.
     */
    public PictureSelector selectionMode(int selectionMode) {
        config.selectionMode = selectionMode;
        // Derived from the mode alone: any mode other than 2 turns it off, so its order relative
        // to other setters doesn't matter.
        config.willPickerTemplates = selectionMode == 2;
        return this;
    }

    public PictureSelector previewImage(boolean enablePreview) {
        config.enablePreview = enablePreview;
        return this;
    }

    public PictureSelector previewVideo(boolean enablePreviewVideo) {
        config.enPreviewVideo = enablePreviewVideo;
        return this;
    }

    public PictureSelector isCamera(boolean isCamera) {
        config.isCamera = isCamera;
        return this;
    }

    public PictureSelector showGif(boolean isGif) {
        config.isGif = isGif;
        return this;
    }

    public PictureSelector isZoomAnim(boolean zoomAnim) {
        config.zoomAnim = zoomAnim;
        return this;
    }

    public PictureSelector compress(boolean isCompress) {
        config.isCompress = isCompress;
        return this;
    }

    public PictureSelector enableCrop(boolean enableCrop) {
        config.enableCrop = enableCrop;
        return this;
    }

    public PictureSelector freeStyleCrop(boolean freeStyleCropEnabled) {
        config.freeStyleCropEnabled = freeStyleCropEnabled;
        return this;
    }

    /**
     * Options of the crop step; null keeps the defaults.
     */
    public PictureSelector cropOptions(Bundle options) {
        if (options != null) {
            // Only freeStyleCrop is read. A missing key keeps the current value, so an earlier
            // freeStyleCrop(...) call stays in effect.
            config.freeStyleCropEnabled = options.getBoolean("freeStyleCrop", config.freeStyleCropEnabled);
        }
        return this;
    }

    /**
     * Name of the highlight background group offered on the picker's background tab.
     */
    public PictureSelector backgroundPath(String bgJsonName) {
        config.bgJsonName = bgJsonName;
        return this;
    }

    /**
     * Media already chosen, shown as selected; null keeps none.
     */
    public PictureSelector selectedImages(List<LocalMedia> selectionMedias) {
        if (selectionMedias != null) {
            // Appended to whatever the session already holds, without removing duplicates;
            // selectedVideos adds to this same list.
            config.selectionMedias.addAll(selectionMedias);
        }
        return this;
    }

    public PictureSelector selectedVideos(List<LocalMedia> selectionVideos) {
        return selectedImages(selectionVideos);
    }

    public void forResult() {
        // 188 is the request code used when the caller gives none.
        forResult(188);
    }

    /**
     * Starts the picker: the single-choice screen for selectionMode 1, else the multiple-choice one.
     */
    public void forResult(int requestCode) {
        if (activity == null) {
            return;
        }
        // Any value other than 1 opens the multiple-choice screen.
        Class<?> target = config.selectionMode == 1 ? PictureSelectorActivity.class
                : MultPictureSelectorActivity.class;
        Intent intent = new Intent(activity, target);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The result Intent the picker hands back.
     */
    public static Intent putIntentResult(List<LocalMedia> data) {
        // Copied into an ArrayList so the extra is Serializable whatever List type the caller
        // passed.
        return new Intent().putExtra(EXTRA_RESULT_SELECTION, (Serializable) new ArrayList<>(data));
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // Never null: an empty list when the Intent or the extra is missing or is not a List.
        List<LocalMedia> result = new ArrayList<>();
        if (data != null) {
            Serializable list = data.getSerializableExtra(EXTRA_RESULT_SELECTION);
            if (list instanceof List) {
                result = (List<LocalMedia>) list;
            }
        }
        return result;
    }

    public static void saveSelectorList(Bundle outState, List<LocalMedia> selectedImages) {
        // The stored list is a copy, so later changes to selectedImages don't reach the saved
        // state.
        outState.putSerializable(EXTRA_SELECT_LIST, (Serializable) new ArrayList<>(selectedImages));
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainSelectorList(Bundle bundle) {
        // An empty list for a null bundle or a missing key.
        if (bundle != null && bundle.getSerializable(EXTRA_SELECT_LIST) instanceof List) {
            return (List<LocalMedia>) bundle.getSerializable(EXTRA_SELECT_LIST);
        }
        return new ArrayList<>();
    }
}
