/*
 * Maps resource file names to local files under the app's files directory and to download URLs,
 * then checks or starts downloads through DownloadHelper. Each resource kind has a folder
 * constant. The file getters create that folder and return the path. The URL getters use a fixed
 * debug host when AppConfig.isDebugServer() is true, and otherwise ask CdnResManager for the
 * latest URL of the same relative path. The state methods report SUCCESS for a local copy, or for
 * some kinds a bundled asset, and otherwise the helper's state for the URL. downloadAll and
 * downloadFamily run blocking downloads one after another on a shared pool, and a
 * CancelDownloadEvent stops downloadAll between files.
 */
package app.cache;

import com.garviria.animatedstory.bean.Filter;
import com.garviria.animatedstory.bean.FilterThumbnail;
import com.garviria.animatedstory.bean.HomeImageConfig;
import com.garviria.animatedstory.bean.SoundConfig;
import com.garviria.animatedstory.bean.TextFamily;
import com.garviria.animatedstory.bean.TextFont;
import com.garviria.animatedstory.bean.VideoConfig;
import com.garviria.animatedstory.bean.event.CancelDownloadEvent;
import com.prilaren.cdn.CdnResManager;
import com.prilaren.instories.MyApplication;
import com.prilaren.instories.config.AppConfig;
import com.prilaren.utils.AppContextHolder;

import app.download.DownloadHelper;
import app.download.DownloadState;
import app.download.DownloadTask;
import app.download.Downloadable;
import app.download.StoryAssetsDownloadProgress;
import app.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResourceDownloader {
    /**
     * The app's internal files directory, which every local path below resolves against.
     */
    public File rootDir;

    private DownloadHelper downloader;

    /**
     * Each folder string is used both under rootDir and as the relative CDN path, except fonts,
     * which are fetched from fontDir but stored in fontsDir.
     */
    public static final String shaderDir = "shader_2/";
    public static final String airbnbDir = "airbnb_loader_encrypt_2/";

    public static final String homeThumbnailDir = "art_story/home_thumbnail/";
    public static final String soundDir = "dynamic/sound_c/";

    public static final String homeDir = "home/";
    public static final String videoDir = "video/";
    public static final String filterDir = "dynamic/filter_en/";
    public static final String thumbnailFilterDir = "dynamic/thumbnail/filter/";
    public static final String fontDir = "font/";
    public static final String fontsDir = "fonts/";

    /**
     * The constructor registers this instance with EventBus, so onCancel receives events for as
     * long as the process lives.
     */
    private static ResourceDownloader instance = new ResourceDownloader();
    private ResourceDownloader() {
        EventBus.getDefault().register(this);

        downloader = DownloadHelper.getInstance();
        rootDir = AppContextHolder.context.getFilesDir();
    }

    public static ResourceDownloader getInstance() {
        return instance;
    }

    public File getHomeFile(String filename) {
        // Creates the folder on every call, even when the path is only used to check existence.
        FileUtil.createDirectory(rootDir + "/" + homeDir);
        return new File(rootDir, homeDir + filename);
    }

    public DownloadState ensureHomeImage(String filename) {
        File file = getHomeFile(filename);

        try {
            // A file bundled under dynamic_assets/home also counts as SUCCESS even though nothing
            // exists on disk. Readers must then load it from assets.
            if (file.exists() || Arrays.asList(MyApplication.appContext.getResources().getAssets().list("dynamic_assets/home")).contains(filename)) {
                return DownloadState.SUCCESS;
            }
        } catch (IOException e) {
            // If listing the assets fails, the error is logged and the download state for the URL
            // is reported instead.
            e.printStackTrace();
        }

        String url = getHomeUrl(filename);
        return downloader.getDownloadState(url);
    }

    public String getHomeUrl(String filename) {
        String url;
        if (AppConfig.isDebugServer()) {
            url = "http://res.example/story/2.0.9/home/" + filename;
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, homeDir + filename);
        }
        return url;
    }

    public File getSoundFile(String filename) {
        FileUtil.createDirectory(rootDir + "/" + soundDir);
        return new File(rootDir, soundDir + filename);
    }

    /**
     * Checks disk only, with no bundled-asset fallback.
     */
    public DownloadState ensureSound(String filename) {
        File file = getSoundFile(filename);
        if (file.exists()) {
            return DownloadState.SUCCESS;
        }

        String url = getSoundUrl(filename);
        return downloader.getDownloadState(url);
    }

    public String getSoundUrl(String filename) {
        String url;
        if (AppConfig.isDebugServer()) {
            url = "http://res.example/story/2.0.9/" + soundDir + filename;
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, soundDir + filename);

        }
        return url;
    }

    /**
     * Unlike the typed getters, these create no directory.
     */
    public File getRootFile(String name) {
        return new File(rootDir, name);
    }

    public String getRootPath(String name) {
        return rootDir + File.separator + name;
    }

    public File getShaderFile(String filename) {
        FileUtil.createDirectory(rootDir + "/" + shaderDir);
        return new File(rootDir, shaderDir + filename);
    }

    public String getShaderUrl(String filename) {
        String url;
        if (AppConfig.isDebugServer()) {
            url = "http://res.example/story/2.0.9/" + shaderDir + filename;
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, shaderDir + filename);

        }
        return url;
    }

    /**
     * Appends .m4a to both the local name and the URL. Example: beat becomes
     * dynamic/sound_c/beat.m4a, next to any plain beat file in the same folder.
     */
    public File getSoundM4aFile(String filename) {
        FileUtil.createDirectory(rootDir + "/" + soundDir);
        return new File(rootDir, soundDir + filename + ".m4a");
    }

    public DownloadState ensureSoundM4a(String filename) {
        File file = getSoundM4aFile(filename);
        if (file.exists()) {
            return DownloadState.SUCCESS;
        }

        String url = getSoundM4aUrl(filename);
        return downloader.getDownloadState(url);
    }

    public String getSoundM4aUrl(String filename) {
        String url;
        if (AppConfig.isDebugServer()) {
            url = "http://res.example/story/2.0.9/" + soundDir + filename + ".m4a";
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, soundDir + filename + ".m4a");

        }
        return url;
    }

    public File getVideoFile(String filename) {
        FileUtil.createDirectory(rootDir + "/" + videoDir);
        return new File(rootDir, videoDir + filename);
    }

    public DownloadState ensureVideo(String filename) {
        File file = getVideoFile(filename);
        if (file.exists()) {
            return DownloadState.SUCCESS;
        }

        String url = getVideoUrl(filename);
        return downloader.getDownloadState(url);
    }

    public String getVideoUrl(String filename) {
        String url;
        if (AppConfig.isDebugServer()) {
            url = "http://res.example/story/2.0.9/video/" + filename;
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, videoDir + filename);
        }
        return url;
    }

    public DownloadState ensureShader(String filename) {
        File file = getShaderFile(filename);
        if (file.exists()) {
            return DownloadState.SUCCESS;
        }

        String url = getShaderUrl(filename);
        return downloader.getDownloadState(url);
    }

    public File getAirbnbFile(String filename) {
        FileUtil.createDirectory(rootDir + "/" + airbnbDir);
        return new File(rootDir, airbnbDir + filename);
    }

    /**
     * Same disk-or-bundled-asset check as ensureHomeImage, using dynamic_assets/airbnb_loader.
     */
    public DownloadState ensureAirbnb(String filename) {
        File file = getAirbnbFile(filename);

        try {
            if (file.exists() || Arrays.asList(MyApplication.appContext.getResources().getAssets().list("dynamic_assets/airbnb_loader")).contains(filename)) {
                return DownloadState.SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String url = getAirbnbUrl(filename);
        return downloader.getDownloadState(url);
    }

    public String getAirbnbUrl(String filename) {
        String url;
        if (AppConfig.isDebugServer()) {
            url = "http://res.example/story/2.0.9/" + airbnbDir + filename;
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, airbnbDir + filename);
        }
        return url;
    }

    public String getHomeThumbnailUrl(String filename) {
        String url;
        if (AppConfig.isDebugServer()) {
            url = "http://res.example/story/2.0.9/" + homeThumbnailDir + filename;
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, homeThumbnailDir + filename);

        }
        return url;
    }

    public void downloadFilter(Filter filter) {
        // Uses lookUpImage for both the URL and the file, matching the names ensureFilter checks.
        String url = getFilterUrl(filter.lookUpImage);
        File file = getFilterFile(filter.lookUpImage);
        DownloadTask task = new DownloadTask(url, file, filter);
        downloader.startDownload(task);
    }

    public void downloadFilterThumbnail(FilterThumbnail filterThumbnail) {
        String url = getFilterThumbUrl(filterThumbnail.getThumbName());
        File file = getFilterThumbFile(filterThumbnail.getThumbName());
        DownloadTask task = new DownloadTask(url, file, filterThumbnail);
        downloader.startDownload(task);
    }

    public void downloadFont(TextFont font) {
        final String fontFileName = font.fontName;
        // A font with no file name starts nothing and its state is left unchanged.
        if (fontFileName == null) {
            return;
        }

        String url = getFontUrl(fontFileName);
        File file = getFontFile(fontFileName);

        DownloadTask task = new DownloadTask(url, file, font);
        downloader.startDownload(task);
    }

    public void downloadHomeImage(HomeImageConfig imageConfig) {
        String url = getHomeUrl(imageConfig.fileName);
        File file = getHomeFile(imageConfig.fileName);
        DownloadTask task = new DownloadTask(url, file, imageConfig);
        downloader.startDownload(task);
    }

    public void downloadMusic(SoundConfig sound) {
        String url = getSoundUrl(sound.filename);
        File file = getSoundFile(sound.filename);
        DownloadTask task = new DownloadTask(url, file, sound);

        downloader.startDownload(task);
    }

    public void downloadSoundM4a(SoundConfig sound) {
        String url = getSoundM4aUrl(sound.filename);
        File file = getSoundM4aFile(sound.filename);
        DownloadTask task = new DownloadTask(url, file, sound);

        downloader.startDownload(task);
    }

    /**
     * Downloads every entry of filesByName in turn on a pool thread and marks the progress ING
     * first. A failing URL that is not in pendingUrls sets FAIL, reports through task.fail and
     * ends the batch. Failures of pending URLs are ignored and the loop goes on. Starting a batch
     * clears any earlier cancel.
     */
    public void downloadAll(StoryAssetsDownloadProgress progress) {
        cancelled = false;
        runningAll.incrementAndGet();
        executor.execute(new Runnable() {
            public void run() {
                progress.downloadState = DownloadState.ING;
                if(!progress.filesByName.isEmpty()) {
                    int i = 0;
                    for (String url : progress.filesByName.keySet()) {
                        // Checked only between files, so a file already downloading finishes
                        // first.
                        if (cancelled) {
                            break;
                        }
                        DownloadTask task = new DownloadTask(url, progress.filesByName.get(url), progress);
                        // Each task gets the total count and its position. Example: 3 files get
                        // index 0, 1 and 2 of 3.
                        task.setSegmentCount(progress.filesByName.size());
                        task.setSegmentIndex(i++);

                        // Blocks until the file is done. A non-null result is treated as failure
                        // and passed to task.fail.
                        String res = downloader.executeDownload(task);
                        if(res != null) {
                            if(url == null || !progress.pendingUrls.contains(url)) {
                                ((Downloadable) progress).downloadState = DownloadState.FAIL;
                                task.fail(res);
                                break;
                            } else {
                                // 当前项允许失败
                            }
                        }
                    }
                }

                // The flag is cleared only when no batch is left running, so one cancel stops
                // every batch still in flight.
                if (runningAll.decrementAndGet() == 0) {
                    cancelled = false;
                }
            }
        });
    }

    /**
     * Shared by downloadAll and downloadFamily, so at most five batches run at once, each
     * downloading its files one at a time.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Set by onCancel and read by downloadAll between files.
     */
    private boolean cancelled = false;
    /**
     * Number of downloadAll batches currently running.
     */
    private final AtomicInteger runningAll = new AtomicInteger();
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCancel(CancelDownloadEvent e) {
        cancelled = true;
    }

    public void downloadFamily(TextFamily family) {
        executor.execute(() -> {
            // A family that has already loaded starts no work and keeps its state.
            if(family.hasLoaded()) return;

            ((Downloadable) family).downloadState = DownloadState.ING;

            // Fonts are fetched in list order from fontDir URLs into fontsDir files. The first
            // failure sets FAIL and stops, and SUCCESS is set only after all of them finish.
            // Cancel events do not stop this loop.
            List<String> fonts = family.getValidFonts();
            for (int i = 0; i < fonts.size(); i++) {
                String font = fonts.get(i);

                DownloadTask task = new DownloadTask(getFontUrl(font), getFontFile(font), family);
                task.setSegmentCount(fonts.size());
                task.setSegmentIndex(i);

                String res = downloader.executeDownload(task);
                if(res != null) {
                    ((Downloadable) family).downloadState = DownloadState.FAIL;
                    task.fail(res);
                    return;
                }
            }

            ((Downloadable) family).downloadState = DownloadState.SUCCESS;
        });
    }

    public void downloadVideo(VideoConfig video) {
        // The name is built from templateId. Example: 12 gives animated_story_video_12.mp4 under
        // video/, both locally and in the URL.
        String filename = "animated_story_video_" + video.templateId + ".mp4";
        String url = getVideoUrl(filename);
        File file = getVideoFile(filename);
        DownloadTask task = new DownloadTask(url, file, video);

        downloader.startDownload(task);
    }

    public File getFilterFile(String filename) {
        FileUtil.createDirectory(rootDir + "/" + filterDir);
        return new File(rootDir, filterDir + filename);
    }

    public DownloadState ensureFilter(String filename) {
        File file = getFilterFile(filename);

        try {
            // A filter bundled under dynamic_assets/filter counts as present.
            if (file.exists() || Arrays.asList(MyApplication.appContext.getResources().getAssets().list("dynamic_assets/filter")).contains(filename)) {
                return DownloadState.SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String url = getFilterUrl(filename);
        return downloader.getDownloadState(url);
    }

    public File getFilterThumbFile(String filename) {
        FileUtil.createDirectory(rootDir + "/" + thumbnailFilterDir);
        return new File(rootDir, thumbnailFilterDir + filename);
    }

    /**
     * Checks disk only, with no bundled-asset fallback.
     */
    public DownloadState getFilterThumbnailState(String filename) {
        File file = getFilterThumbFile(filename);
        if (file.exists()) {
            return DownloadState.SUCCESS;
        }

        String url = getFilterThumbUrl(filename);
        return downloader.getDownloadState(url);
    }

    public String getFilterThumbUrl(String filename) {
        String url;
        if (AppConfig.isDebugServer()) {
            url = "http://res.example/story/2.0.9/" + thumbnailFilterDir + filename;
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, thumbnailFilterDir + filename);

        }
        return url;
    }

    public String getFilterUrl(String filename) {
        String url;
        if (AppConfig.isDebugServer()) {
            url = "http://res.example/story/2.0.9/" + filterDir + filename;
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, filterDir + filename);
        }
        return url;
    }

    public File getFontFile(String filename) {
        // Stored under fontsDir, while getFontUrl uses fontDir.
        FileUtil.createDirectory(rootDir + "/" + fontsDir);
        return new File(rootDir, fontsDir + filename);
    }

    public DownloadState ensureFont(String filename) {
        File file = getFontFile(filename);

        try {
            // A font bundled under dynamic_assets/fonts counts as present.
            if (file.exists() || Arrays.asList(MyApplication.appContext.getResources().getAssets().list("dynamic_assets/fonts")).contains(filename)) {
                return DownloadState.SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String url = getFontUrl(filename);
        return downloader.getDownloadState(url);
    }

    public String getFontUrl(String filename) {
        String url;
        if (AppConfig.isDebugServer()) {
            url = "http://res.example/story/2.0.9/" + fontDir + filename;
        } else {
            url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, fontDir + filename);

        }
        return url;

    }

    // ---- the same lookups under the names their callers use ----

    /**
     * Where a template's cover from getHomeThumbnailUrl is kept.
     */
    public File getTemplateCoverFile(String filename) {
        FileUtil.createDirectory(rootDir + "/" + homeThumbnailDir);
        return new File(rootDir, homeThumbnailDir + filename);
    }

    /**
     * Checks disk only. Otherwise it reports the helper's state for the same URL
     * getHomeThumbnailUrl builds.
     */
    public DownloadState getTemplateCoverState(String filename) {
        if (getTemplateCoverFile(filename).exists()) {
            return DownloadState.SUCCESS;
        }
        return downloader.getDownloadState(getHomeThumbnailUrl(filename));
    }
}
