/*
 * Lazily created singleton that seeds the app's files directory from bundled asset folders, maps
 * resource names to local files and download URLs, queues DownloadTasks in DownloadManager, and
 * reports download state. Each state method treats an existing local file as SUCCESS and otherwise
 * asks DownloadManager for the state of the URL. An enqueue method and its state method must
 * therefore derive the same URL and the same target file for a resource. URLs point at a fixed
 * test host in debug builds and are resolved through CdnResManager otherwise.
 */
package com.prilaren.instories.manager;

import com.prilaren.cdn.CdnResManager;
import com.prilaren.instories.config.AppConfig;
import com.prilaren.instories.download.BackThumbTask;
import com.prilaren.instories.download.CollectionRes;
import com.prilaren.instories.download.DownloadManager;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask;
import com.prilaren.instories.download.DownloadTarget;
import com.prilaren.instories.download.DownloadTask3;
import com.prilaren.instories.download.FilterRes;
import com.prilaren.instories.download.FontRes;
import com.prilaren.instories.download.StickerThumbTask;
import com.prilaren.instories.download.VideoConfig2;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.utils.AppContextHolder;

import java.io.File;
import java.io.IOException;

public class ResManager {
    private static final String CLASS_NAME = "ResManager.class";

    /**
     * Directory constants are relative to cacheDir and end with '/', because callers join them to
     * file names by plain concatenation: VIDEO_DIR + "a.mp4" gives "video/a.mp4".
     */
    public static final String TEMPLATE_INSTORIES_DIR = "template_instories/";

    public static final String SMALL_COVER_STATIC_DIR = "small_cover/static_instories/";
    public static final String SMALL_COVER_DYNAMIC_DIR = "small_cover/dynamic_instories/";
    public static final String DYNAMIC_LISTCOVER_DIR = "dynamic_listcover_instories/";
    public static final String WIDGET_DIR = "widget/";
    public static final String LISTCOVER_DIR = "listcover_instories/";

    public static final String DYNAMIC_FILTER_EN_DIR = "dynamic/filter_en/";
    public static final String DYNAMIC_FILTER_THUMB_DIR = "dynamic/thumbnail/filter/";
    public static final String DEFAULT_IMAGE_DIR = "default_image/";
    public static final String FONT_TEXTURE_DIR = "fonttexture/";
    public static final String STICKER_COLOR_DIR = "stickercolor/";
    public static final String HIGHLIGHT_BACK_DIR = "highlightback/";
    public static final String HIGHLIGHTSTICKER_DIR = "highlightsticker/";
    public static final String HIGHLIGHT_BACK_THUMB_DIR = "highlight/back_thumb_instories/";
    public static final String HIGHLIGHT_STICKER_THUMB_DIR = "highlight/sticker_thumb_instories/";

    public static final String STORY_ARTIST_DIR = "storyartist/";
    public static final String PRO_VIDEO_DIR = "pro_video/";
    public static final String FONT_DIR = "font/";
    public static final String FONTS_DIR = "fonts/";
    public static final String BACKGROUND_IMAGES_DIR = "background_images/";
    public static final String CONFIGS_DIR = "configs/";
    public static final String NEW_COLLECTION_DIR = "new_collection/";
    public static final String VIDEO_DIR = "video/";

    public static final String PRESET_BACKGROUND_IMAGE_DIR = "preset_background/image/";
    public static final String PRESET_BACKGROUND_THUMB_DIR = "preset_background/thumb/";
    public static final String COLOR_CAPTURE_PRESET_DIR = "color_capture_preset/";
    public static final String COLOR_CAPTURE_DIR = "color_capture/preset/";
    public static final String ENCRYPT_WIDGET_DIR = "encrypt_instories/widget/";
    public static final String BACKGROUND_IMAGE_DIR = "background_image/";

    public static final String INSTA_HIGHLIGHT_BACK_DIR = "insta_highlightbackground/";
    public static final String INSTA_HIGHLIGHT_STICKER_DIR = "insta_highlightsticker/";

    public static final String TUTORIAL_IMAGES_DIR = "tutorials/images/";

    /**
     * These are asset folder names read by copyAssetDir in the constructor. Unlike the directory
     * constants they carry no trailing slash, since copyAssetDir adds it.
     */
    private static final String TEMPLATE = "template";
    private static final String WIDGET = "widget";
    private static final String LISTCOVER = "listcover";
    private static final String STICKER = "sticker";
    private static final String FILTER_LUT = "filters/lut";
    private static final String FONT_FX = "fontfx";
    private static final String STICKER_COLOR = "stickcolor";
    private static final String HIGHLIGHT_BACK = "highlightback";
    private static final String STICKER_ASSET = "sticker";

    private static final String STORY_ARTIST_IMAGES = "storyartistimages";

    private static final String PRO_VIDEO = "pro_video";
    private static final String FONT = "font";
    private static final String COLLECTION_THUMBNAIL = "collection_thumbnail";

    private DownloadManager downloadManager;
    /**
     * The app's internal files directory, set once in the constructor; every local path here is
     * built under it.
     */
    public File cacheDir;

    private static ResManager instance;

    /**
     * Runs on the first getInstance call and copies every listed asset folder synchronously, so
     * that first call does file I/O on the caller's thread.
     */
    private ResManager() {
        downloadManager = DownloadManager.getInstance();
        cacheDir = AppContextHolder.context.getFilesDir();

        copyAssetDir(TEMPLATE);

        copyAssetDir(WIDGET);

        copyAssetDir(LISTCOVER);

        copyAssetDir(STICKER);

        copyAssetDir(FILTER_LUT);

        copyAssetDir(FONT_FX);

        copyAssetDir(STICKER_COLOR);

        copyAssetDir(HIGHLIGHT_BACK);

        copyAssetDir(STICKER_ASSET);

        copyAssetDir(STORY_ARTIST_IMAGES);

        copyAssetDir(PRO_VIDEO);

        copyAssetDir(FONT);

        copyAssetDir(COLLECTION_THUMBNAIL);
    }

    /**
     * Lists the asset folder and copies each entry flat into cacheDir under its bare name,
     * skipping names that already exist. Earlier folders therefore win name clashes, and files
     * already present, whether copied or downloaded, are never overwritten. An IOException
     * abandons the rest of this folder, but the constructor still goes on to the remaining
     * folders.
     */
    private void copyAssetDir(final String filesDir) {
        try {
            String[] files = AppContextHolder.context.getAssets().list(filesDir);
            File cacheFile;
            for (String file : files) {
                cacheFile = new File(cacheDir, file);
                if (!cacheFile.exists()) {
                    FileUtil.copyAssetToFile(filesDir + "/" + file, cacheFile.getPath());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance once under the class lock; later calls return it without locking.
     */
    public static ResManager getInstance() {
        if (instance == null) {
            synchronized (ResManager.class) {
                if (instance == null) {
                    instance = new ResManager();
                }
            }
        }

        return instance;
    }

    /**
     * 添加下载任务队列
     */
    public void enqueueDynamicVideo(VideoConfig2 videoConfig) {
        // For id 12 the name is "dynamic_video_12.mp4". It is fetched from
        // "video/dynamic_video_12.mp4" into cacheDir/video/dynamic_video_12.mp4, and downloadVideo
        // must be given the same name to see this task's state.
        String name = "dynamic_video_" + videoConfig.id + ".mp4";
        String url = buildVideoUrl(name);
        File target = getVideoFile(name);
        DownloadTask task = new DownloadTask(url, target, target.getName(), videoConfig);
        // Only the video, image and downloadFont tasks ask for progress updates.
        task.notifyProgress = true;
        downloadManager.enqueue(task);
    }

    public void enqueueHighlight(BackThumbTask backInfo) {
        // buildResUrl and buildUrl give the same string, so this URL matches the one
        // downloadHighlightRes looks up.
        String url = buildResUrl(backInfo.dir, backInfo.fileName);
        File target = getResFile(backInfo.dir, backInfo.fileName);
        DownloadTask task = new DownloadTask(url, target, backInfo.fileName, backInfo);
        task.setRelativeDir(backInfo.dir);
        downloadManager.enqueue(task);
    }

    /**
     * 添加下载任务队列
     */
    public void enqueueTemplate(StickerThumbTask templateInfo) {
        String url = buildResUrl(templateInfo.dir, templateInfo.fileName);
        File target = getResFile(templateInfo.dir, templateInfo.fileName);
        DownloadTask task = new DownloadTask(url, target, templateInfo.fileName, templateInfo);
        task.setRelativeDir(templateInfo.dir);
        downloadManager.enqueue(task);
    }

    /**
     * 添加下载任务队列
     */
    public void enqueueFile(DownloadTarget templateInfo) {
        // The dir only shapes the URL. The file lands at the cacheDir root under its bare name,
        // where downloadWidget looks, so two targets with the same fileName in different dirs
        // share one local file.
        String url = buildUrl(templateInfo.dir, templateInfo.fileName);
        File target = getWidgetFile(templateInfo.fileName);
        DownloadTask task = new DownloadTask(url, target, templateInfo.fileName, templateInfo);
        task.setRelativeDir(templateInfo.dir);
        downloadManager.enqueue(task);
    }

    /**
     * 添加图片下载任务队列
     */
    public void enqueueImage(DownloadTarget templateInfo) {
        String url = buildUrl(templateInfo.dir, templateInfo.fileName);
        String log = "downloadImageHasPercent: " + url;
        File target = getWidgetFile(templateInfo.fileName);
        DownloadTask task = new DownloadTask(url, target, templateInfo.fileName, templateInfo);

        task.notifyProgress = true;

        task.setRelativeDir(templateInfo.dir);
        downloadManager.enqueue(task);
    }

    /**
     * 添加下载任务队列
     */
    public void downloadFont(DownloadTarget widgetInfo) {
        String url = buildUrl(widgetInfo.dir, widgetInfo.fileName);
        // The target is under fonts/, the file getFontDownloadState checks, not the root used by
        // getWidgetFile.
        File target = getFontFile(widgetInfo.fileName);
        DownloadTask task = new DownloadTask(url, target, widgetInfo.fileName, widgetInfo);

        task.notifyProgress = true;

        task.setRelativeDir(widgetInfo.dir);
        downloadManager.enqueue(task);
    }

    /**
     * 添加下载任务队列
     */
    public void enqueueFilter(FilterRes filterRes) {
        // Both the URL and the local path use the fixed filter-thumbnail directory rather than
        // filterRes.dir, matching downloadFilterThumb.
        String url = buildFilterThumbUrl(filterRes.fileName);
        File target = getFilterThumbFile(filterRes.fileName);
        DownloadTask task = new DownloadTask(url, target, filterRes.fileName, filterRes);
        task.setRelativeDir(filterRes.dir);
        downloadManager.enqueue(task);
    }

    /**
     * 添加下载任务队列
     */
    public void enqueueFont(FontRes fontInfo) {
        String url = buildUrl(fontInfo.dir, fontInfo.fileName);
        // Stored under cacheDir/dir/, the path downloadFontRes checks, unlike downloadFont, which
        // uses fonts/.
        File target = getResFile(fontInfo.dir, fontInfo.fileName);
        DownloadTask task = new DownloadTask(url, target, fontInfo.fileName, fontInfo);
        task.setRelativeDir(fontInfo.dir);
        downloadManager.enqueue(task);
    }

    /**
     * 添加下载任务队列
     */
    public void enqueueListCover(DownloadTask3 coverInfo) {
        String url = buildResUrl(coverInfo.dir, coverInfo.fileName);
        // Stored under background_images/. downloadBackground takes its URL from the caller, who
        // must pass this same built URL for the states to match.
        File target = getBackgroundFile(coverInfo.fileName);
        DownloadTask task = new DownloadTask(url, target, coverInfo.fileName, coverInfo);
        task.setRelativeDir(coverInfo.dir);
        downloadManager.enqueue(task);
    }

    /**
     * 添加下载任务队列
     */
    public void enqueueCollection(CollectionRes collectionRes) {
        String url = buildResUrl(collectionRes.dir, collectionRes.fileName);
        // Stored under color_capture_preset/; as with list covers, downloadColorCapture needs the
        // caller to pass the URL built here.
        File target = getColorCaptureFile(collectionRes.fileName);
        DownloadTask task = new DownloadTask(url, target, collectionRes.fileName, collectionRes);
        task.setRelativeDir(collectionRes.dir);
        downloadManager.enqueue(task);
    }

    public File getVideoFile(String filename) {
        // Every get*File method here except getCacheFile and getWidgetFile creates its directory
        // as a side effect.
        FileUtil.createDirectory(cacheDir + "/" + VIDEO_DIR);

        return new File(cacheDir, VIDEO_DIR + filename);
    }

    /**
     * http下载 dynamic video ...
     */
    public DownloadState downloadVideo(String name) {
        File target = getVideoFile(name);

        // An existing file short-circuits to SUCCESS without consulting DownloadManager. Only a
        // missing file leads to a lookup by URL, which needs the same name that
        // enqueueDynamicVideo used.
        if (target.exists()) {
            return DownloadState.SUCCESS;
        }
        String url = buildVideoUrl(name);
        return downloadManager.getState(url);
    }

    public String buildVideoUrl(String name) {
        String url;
        // Debug builds fetch from a fixed test host; other builds pass the relative path, such as
        // "video/a.mp4", to CdnResManager to get the URL.
        if (AppConfig.isDebug()) {
            url = "http://cdn-test.example/InstaStory/2.0.9/" + VIDEO_DIR + name;
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, VIDEO_DIR + name);
        }
        return url;
    }

    /**
     * http下载 http download color capture background image
     */
    public DownloadState downloadColorCapture(String filename, String url) {
        // Unlike the name-based state methods, this one takes the URL from the caller, so it must
        // equal the URL the task was queued with.
        File target = getColorCaptureFile(filename);
        if (target.exists()) {
            return DownloadState.SUCCESS;
        }
        return downloadManager.getState(url);
    }

    public DownloadState downloadBackground(String fileName, String url) {
        File target = getBackgroundFile(fileName);
        if (target.exists()) {
            return DownloadState.SUCCESS;
        }
        return downloadManager.getState(url);
    }

    public DownloadState getFontDownloadState(DownloadTarget info) {
        File target = getFontFile(info.fileName);
        if (target.exists()) {
            return DownloadState.SUCCESS;
        }
        String url = buildUrl(info.dir, info.fileName);
        return downloadManager.getState(url);
    }

    public DownloadState downloadWidget(DownloadTarget info) {
        // Files copied from bundled assets also live at the cacheDir root, so a widget whose name
        // matches a bundled asset reports SUCCESS without any download.
        File target = getWidgetFile(info.fileName);
        if (target.exists()) {
            return DownloadState.SUCCESS;
        }
        String url = buildUrl(info.dir, info.fileName);
        return downloadManager.getState(url);
    }

    public DownloadState downloadFontRes(FontRes info) {
        File target = getResFile(info.dir, info.fileName);
        if (target.exists()) {
            return DownloadState.SUCCESS;
        }
        String url = buildUrl(info.dir, info.fileName);
        return downloadManager.getState(url);
    }

    /**
     * 获取 缓存文件 , 可能不存在
     */
    public File getCacheFile(String fileName) {
        // Creates no directory and does not check existence, so the returned file may be absent.
        return new File(cacheDir, fileName);
    }

    /**
     * 获取 下载的 filter 缩略图 ...
     */
    public File getFilterThumbFile(String name) {
        FileUtil.createDirectory(cacheDir + "/" + DYNAMIC_FILTER_THUMB_DIR);

        return new File(cacheDir, DYNAMIC_FILTER_THUMB_DIR + name);
    }

    /**
     * http下载 filter 缩略图
     */
    public DownloadState downloadFilterThumb(FilterRes info) {
        File target = getFilterThumbFile(info.fileName);

        if (target.exists()) {
            return DownloadState.SUCCESS;
        }
        String url = buildFilterThumbUrl(info.fileName);
        return downloadManager.getState(url);
    }

    public String buildFilterThumbUrl(String filename) {
        String url;
        if (AppConfig.isDebug()) {
            url = "http://cdn-test.example/InstaStory/2.0.9/" + DYNAMIC_FILTER_THUMB_DIR + filename;
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, DYNAMIC_FILTER_THUMB_DIR + filename);
        }
        return url;
    }

    public File getBackgroundFile(String name) {
        // Goes through getInstance rather than this; once the singleton exists, both name the same
        // object.
        FileUtil.createDirectory(getInstance().cacheDir + "/" + BACKGROUND_IMAGES_DIR);

        return new File(getInstance().cacheDir + "/" + BACKGROUND_IMAGES_DIR, name);
    }

    public File getColorCaptureFile(String name) {
        FileUtil.createDirectory(getInstance().cacheDir + "/" + COLOR_CAPTURE_PRESET_DIR);

        return new File(getInstance().cacheDir + "/" + COLOR_CAPTURE_PRESET_DIR, name);
    }

    /**
     * 获取 fonts 目录下的文件
     *
     * @param filename file名字  包括后缀
     */
    public File getFontFile(String filename) {
        FileUtil.createDirectory(cacheDir + "/" + FONTS_DIR);

        return new File(cacheDir, FONTS_DIR + filename);
    }

    /**
     * 获取 下载的  resource 资源包
     */
    public File getResFile(String utilPath, String fileName) {
        // utilPath must end with '/': "highlight/" with "a.png" gives cacheDir/highlight/a.png,
        // whereas "highlight" would give cacheDir/highlighta.png in the root.
        FileUtil.createDirectory(cacheDir + "/" + utilPath);
        return new File(cacheDir, utilPath + fileName);
    }

    public DownloadState downloadHighlightRes(BackThumbTask templateInfo) {
        File target = getResFile(templateInfo.dir, templateInfo.fileName);
        if (target.exists()) {
            return DownloadState.SUCCESS;
        }
        String url = buildUrl(templateInfo.dir, templateInfo.fileName);
        return downloadManager.getState(url);
    }

    public DownloadState downloadTemplateRes(StickerThumbTask templateInfo) {
        File target = getResFile(templateInfo.dir, templateInfo.fileName);
        if (target.exists()) {
            return DownloadState.SUCCESS;
        }
        String url = buildUrl(templateInfo.dir, templateInfo.fileName);
        return downloadManager.getState(url);
    }

    /**
     * http下载 resource
     */
    public DownloadState downloadRes(String util, String fileName) {
        // For a given dir and name, this derives the same URL and file as enqueueHighlight and
        // enqueueTemplate, so it reports those tasks' state.
        String url = buildResUrl(util, fileName);
        File target = getResFile(util, fileName);
        if (target.exists()) {
            return DownloadState.SUCCESS;
        }
        return downloadManager.getState(url);
    }

    public String buildResUrl(String utilPath, String filename) {
        String url;
        if (AppConfig.isDebug()) {
            url = "http://cdn-test.example/InstaStory/2.0.9/" + utilPath + filename;
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, utilPath + filename);
        }
        return url;
    }

    /**
     * Builds the same string as buildResUrl for the same arguments, so the two are
     * interchangeable.
     */
    public String buildUrl(String Url, String Name) {
        String url;
        if (AppConfig.isDebug()) {
            url = "http://cdn-test.example/InstaStory/2.0.9/" + Url + Name;
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, Url + Name);
        }
        return url;
    }

    /**
     * No directory is created, since the file sits directly in cacheDir.
     */
    public File getWidgetFile(String fileName) {
        return new File(cacheDir, fileName);
    }

}
