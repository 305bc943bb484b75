/*
 * Resolves an editor Background into something displayable according to its type string. "color"
 * gives the color value and "native_image" a local path held in imageName. "unsplash_image",
 * "pixabay_image" and "server_image" give a ResManager background file, and "config_image" a
 * ResManager widget file fetched from background_image/. loadBackgroundImage reports through
 * LoadCallback, downloading a missing file on a background thread and replying on the UI thread.
 * openFilterActivity sends filter settings to PhotoFilterActivity as Intent extras, and
 * applyFilterResult copies the results back into the Background, whose resultPath then takes
 * precedence when loading.
 */
package com.prilaren.instories.imagesource;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.prilaren.instories.acitivity.PhotoFilterActivity;
import com.prilaren.instories.background.model.PhotoDetail;
import com.prilaren.instories.background.pixabay.model.PixabayPhoto;
import com.prilaren.instories.background.unsplash.model.UnsplashPhoto;
import com.prilaren.instories.configmodel.Background;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadManager;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask;
import com.prilaren.instories.resource.ResourceEntry;
import com.prilaren.instories.pixabay.PixabayManager;
import com.prilaren.instories.unsplash.UnsplashManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;

import java.io.File;

public class BackgroundImageHelper {
    /**
     * Static, yet filled by the private constructor, which runs once when INSTANCE is created at
     * class initialisation.
     */
    private static DownloadManager downloader;

    public static final BackgroundImageHelper INSTANCE = new BackgroundImageHelper();

    private BackgroundImageHelper() {
        downloader = DownloadManager.getInstance();
    }

    /**
     * Toast text for a download in progress; pixabay_image and any other type get an empty string.
     */
    private String getDownloadingHint(String type) {
        if ("unsplash_image".equals(type)) {
            return "Downloading Image from Unsplash...";
        } else if ("server_image".equals(type)
        ||  "config_image".equals(type)) {
            return "Downloading Image from Server...";
        } else {
            return "";
        }
    }

    /**
     * Copies the filter result extras onto background and returns the filtered image path. Missing
     * extras fall back to defaults: rotation 0, LUT and leak intensity 1.0, contrast and
     * saturation 1, seWenValue 5000, vignette 0.75. Missing curve arrays become null. Every filter
     * field is overwritten, so a result without extras resets them to these defaults.
     */
    public String applyFilterResult(Background background, Intent intent) {
        String resultPath = intent.getStringExtra("resultPath");
        int rotaion = intent.getIntExtra("rotaion", 0);
        float lutintensity = intent.getFloatExtra("lutintensity", 1.0f);
        float leaksIntensity = intent.getFloatExtra("leaksintensity", 1.0f);
        String name = intent.getStringExtra("name");
        float[] allValues = intent.getFloatArrayExtra("allvalues");
        float[] redValues = intent.getFloatArrayExtra("redvalues");
        float[] greenValues = intent.getFloatArrayExtra("greenvalues");
        float[] blueValues = intent.getFloatArrayExtra("bluevalues");
        float exposureValue = intent.getFloatExtra("exposureVlaue", 0);
        float contrastValue = intent.getFloatExtra("contrastValue", 1);
        float saturationValue = intent.getFloatExtra("saturationValue", 1);
        float seWenValue = intent.getFloatExtra("seWenValue", 5000);
        float seDiaoValue = intent.getFloatExtra("seDiaoValue", 0);
        float vignetteValue = intent.getFloatExtra("vignetteValue", 0.75f);
        float gaoGuangValue = intent.getFloatExtra("gaoGuangValue", 0);
        float yinYingValue = intent.getFloatExtra("yinYingValue", 0);
        float fenWeiValue = intent.getFloatExtra("fenWeiValue", 0);
        float liangDuValue = intent.getFloatExtra("liangDuValue", 0);
        float keliValue = intent.getFloatExtra("keliValue", 0);
        float ruiDuValue = intent.getFloatExtra("ruiDuValue", 0);

        background.filterName = name;
        background.imageRotation = rotaion;
        background.lutIntensity = lutintensity;
        background.leaksIntensity = leaksIntensity;
        background.allValues = allValues;
        background.redValues = redValues;
        background.greenValues = greenValues;
        background.blueValues = blueValues;
        background.exposureVlaue = exposureValue;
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
        background.ruiDuValue = ruiDuValue;

        // loadBackgroundImage checks resultPath before the source image, so while this file exists
        // it is the one loaded.
        background.resultPath = resultPath;
        return resultPath;
    }

    /**
     * Queues an asynchronous download. The entry's key goes where loadBackgroundImage passes a
     * URL, and its value names the cache file in ResManager's background folder.
     */
    public void startDownload(ResourceEntry imageItem) {
        File file = getCacheFile(imageItem.value);

        DownloadTask task = new DownloadTask(imageItem.key, file, imageItem.value, imageItem);
        task.notifyProgress = true;
        downloader.enqueue(task);
    }

    /**
     * Returns null for anything other than an UnsplashPhoto or PixabayPhoto. Unsplash picks use
     * the regular-size url, Pixabay picks the large image url.
     */
    public ResourceEntry createPhotoItem(Object photo) {
        if (photo instanceof UnsplashPhoto) {
            UnsplashPhoto unsplashPhoto = (UnsplashPhoto) photo;
            return new ResourceEntry(unsplashPhoto.urls.regular, UnsplashManager.INSTANCE.getCacheFileName(unsplashPhoto));
        } else if (photo instanceof PixabayPhoto) {
            PixabayPhoto pixabayPhoto = (PixabayPhoto) photo;
            return new ResourceEntry(pixabayPhoto.largeImageURL, PixabayManager.getInstance().getCacheFileName(pixabayPhoto));
        }
        return null;
    }

    /**
     * A null or unrecognised background yields "#ffffff". The result is a color string for color
     * backgrounds and a file path otherwise, so callers must know the type.
     */
    public String getImagePath(Background background) {
        if (isColorBackground(background)) {
            return background.color;
        } else if (isNativeImage(background)) {
            return background.imageName;
        } else if (isRemoteImage(background)) {
            return ResManager.getInstance().getBackgroundFile(background.imageName).getPath();
        } else if (isConfigImage(background)) {
            return ResManager.getInstance().getWidgetFile(background.imageName).getPath();
        }
        return "#ffffff";
    }

    public PhotoDetail getPhotoDetail(Object photo) {
        if (photo instanceof UnsplashPhoto) {
            return UnsplashManager.INSTANCE.toPhotoDetail((UnsplashPhoto) photo);
        } else if (photo instanceof PixabayPhoto) {
            return PixabayManager.getInstance().toPhotoDetail((PixabayPhoto) photo);
        }
        return null;
    }

    public File getCacheFile(String key) {
        return ResManager.getInstance().getBackgroundFile(key);
    }

    /**
     * An existing cache file counts as SUCCESS regardless of the downloader; otherwise the state
     * is whatever DownloadManager holds for the entry's key.
     */
    public DownloadState getDownloadStatus(ResourceEntry pixel) {
        if (getCacheFile(pixel.value).exists()) {
            return DownloadState.SUCCESS;
        } else {
            return downloader.getState(pixel.key);
        }
    }

    /**
     * The result arrives at the activity with requestCode and can be passed to applyFilterResult.
     * For a color background, the imagePath extra carries the color string from getImagePath.
     */
    public void openFilterActivity(Background background, Activity activity, int requestCode, int targetIndex) {
        Intent intent = new Intent(activity, PhotoFilterActivity.class);
        intent.putExtra("index", targetIndex);
        intent.putExtra("imagePath", getImagePath(background));
        intent.putExtra("name", background.filterName);
        intent.putExtra("rotaion", background.imageRotation);
        intent.putExtra("leaksIntensity", background.leaksIntensity);
        intent.putExtra("lutintensity", background.lutIntensity);
        intent.putExtra("allvalues", background.allValues);
        intent.putExtra("redvalues", background.redValues);
        intent.putExtra("greenvalues", background.greenValues);
        intent.putExtra("bluevalues", background.blueValues);
        intent.putExtra("exposureVlaue", background.exposureVlaue);
        intent.putExtra("contrastValue", background.contrastValue);
        intent.putExtra("saturationValue", background.saturationValue);
        intent.putExtra("seWenValue", background.seWenValue);
        intent.putExtra("seDiaoValue", background.seDiaoValue);
        intent.putExtra("vignetteValue", background.vignetteValue);
        intent.putExtra("gaoGuangValue", background.gaoGuangValue);
        intent.putExtra("yinYingValue", background.yinYingValue);
        intent.putExtra("fenWeiValue", background.fenWeiValue);
        intent.putExtra("liangDuValue", background.liangDuValue);
        intent.putExtra("keliValue", background.keliValue);
        intent.putExtra("ruiDuValue", background.ruiDuValue);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * For downloads the sequence is onLoading, then onSuccess or onError on the UI thread; every
     * other case gets a single synchronous call.
     */
    public interface LoadCallback {
        void onLoading();
        void onSuccess(String path);
        void onError();
        void onColor(String color);
    }

    /**
     * These type checks return false for null and are mutually exclusive, since each compares
     * against distinct strings.
     */
    public boolean isColorBackground(Background background) {
        if (background == null) return false;
        return "color".equals(background.type);
    }

    public boolean isConfigImage(Background background) {
        if (background == null) return false;
        return "config_image".equals(background.type);
    }

    public boolean isNativeImage(Background background) {
        if (background == null) return false;
        return "native_image".equals(background.type);
    }

    public boolean isRemoteImage(Background background) {
        if (background == null) return false;
        return "unsplash_image".equals(background.type)
                || "pixabay_image".equals(background.type)
                || "server_image".equals(background.type);
    }

    // 统一回调模式，color模式或者已经下载直接返回，需要下载的在子线程中下载准备
    public void loadBackgroundImage(Background background, LoadCallback loadCallback) {
        // Color is checked first, then an existing filtered resultPath, then the source image.
        // E.g. a native_image whose resultPath file exists returns resultPath even if imageName is
        // missing. A null background or callback results in no call at all.
        if (background == null || loadCallback == null) return;
        if (isColorBackground(background)) {
            loadCallback.onColor(background.color);
        } else if (!TextUtils.isEmpty(background.resultPath) && FileUtil.fileExists(background.resultPath)) {
            loadCallback.onSuccess(background.resultPath);
        } else if (isNativeImage(background)) {
            if (FileUtil.fileExists(background.imageName)) {
                loadCallback.onSuccess(background.imageName);
            } else {
                loadCallback.onError();
            }
        } else if (isRemoteImage(background) || isConfigImage(background)) {
            // Remote types cache in ResManager's background files and config images in its widget
            // files, matching getImagePath.
            File file;
            if (isRemoteImage(background)) {
                file = ResManager.getInstance().getBackgroundFile(background.imageName);
            } else {
                file = ResManager.getInstance().getWidgetFile(background.imageName);
            }

            String url;
            if (isRemoteImage(background)) {
                url = background.imageUrl;
            } else {
                // Config images carry no stored URL, so one is built from the background_image/
                // folder and the file name.
                url = ResManager.getInstance().buildResUrl("background_image/", background.imageName);
            }

            // A cached file is answered synchronously, without the toast.
            if (file.exists()) {
                loadCallback.onSuccess(file.getPath());
            } else {
                loadCallback.onLoading();

                ToastUtils.showToast(getDownloadingHint(background.type));

                // downloadSync blocks, so it runs off the UI thread; both outcomes are posted back
                // so the callback can touch views.
                ThreadUtils.runBackground(() -> {

                    DownloadTask task = new DownloadTask(url, file, background.imageName, new CoverItem());
                    DownloadState state = DownloadManager.getInstance().downloadSync(task);

                    if (state == DownloadState.SUCCESS) {
                        ThreadUtils.runOnUiThread(() -> {
                            loadCallback.onSuccess(file.getPath());
                        });
                    } else {
                        ThreadUtils.runOnUiThread(loadCallback::onError);
                    }
                });
            }

        } else {
            // Any other type reports an error immediately.
            loadCallback.onError();
        }
    }
}
