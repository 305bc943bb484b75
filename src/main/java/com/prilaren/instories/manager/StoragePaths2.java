/*
 * Resolves and creates the app's on-disk folder layout and builds new file paths for exported
 * images and videos. A lazily created singleton holds each folder path in a field, and initDirs
 * fills them all at once: it uses the app's external files folder when scoped storage is usable,
 * and a folder on shared external storage otherwise. The instance getters call initDirs when their
 * field is still empty, and all but getAppDir also recreate a missing folder, so callers need not
 * call initDirs first. Static helpers build timestamped temp paths under the cache-based temp
 * folder, insert MediaStore gallery rows on Android 10 and later, and start a media scan.
 */
package com.prilaren.instories.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.prilaren.instories.MyApplication;
import com.prilaren.instories.R;
import com.prilaren.instories.util.StorageUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.utils.AppContextHolder;

import java.io.File;

public class StoragePaths2 {
    // app目录
    private String appDir;
    // 文件夹
    private String tempWorksDir, coverDir, imagesDir, videoCoverDir, worksDir, configDir, spareDir, logoDir, errorDir, mediaDir;
    // 字体目录
    private String fontDir;
    // 配乐目录
    private String importMusicDir;
    // 背景目录
    private String backgroundImageDir, backgroundDir;
    private String colorCaptureImageDir, colorCaptureDir;
    /**
     * Evaluated once when the class is first loaded, so ResManager's cacheDir must already be set
     * by then. It is the root for the static temp paths and is separate from appDir.
     */
    public static final String baseDir = ResManager.getInstance().cacheDir.getPath();

    /**
     * Used only by getTempImagePath and newVideoFilePath. It is distinct from tempWorksDir, which
     * lives under appDir.
     */
    private static final String tempDir = baseDir + File.separator + "temp";
    /**
     * These constants are bare file names with no folder part, so they must be joined to a folder
     * before use.
     */
    public static final String recentUsedLogoFile = "recentUsedLogo.json";
    public static final String customFontFile = "customFont.json";
    public static final String importMusicFile = "importMusic.json";
    public static final String favoritesMusicFile = "favoritesMusic.json";
    public static final String backgroundPresetRecentFile = "backgroundPresetRecent.json";

    /**
     * Shared by mediaDir in both storage modes and by the MediaStore RELATIVE_PATH
     * "DCIM/Insta_Story_Art".
     */
    private static final String storyArtFolderName = "Insta_Story_Art";
    private static StoragePaths2 instance;

    private StoragePaths2() {
    }

    /**
     * Returns without doing anything when context is null or the path is empty. When the scanner
     * reports back, it also broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the uri the scanner
     * assigned.
     */
    public static void scanMediaFile(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, (path, uri) -> {
            final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(uri);
            context.sendBroadcast(scanIntent);
        });
    }

    /**
     * Creates a gallery row under DCIM/Insta_Story_Art named story_<millis>.jpg and returns its
     * content uri, which may be null if the insert is refused. The caller writes the image bytes
     * to that uri.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri insertImageToGallery(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + storyArtFolderName);
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "story_" + System.currentTimeMillis() + ".jpg");
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Same as insertImageToGallery, but for an mp4 row. duration is stored in MediaStore's
     * DURATION column, which is in milliseconds.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri insertVideoToGallery(Context context, long duration) {
        // insert video file to gallery folder
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/" + storyArtFolderName);
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, "story_" + System.currentTimeMillis() + ".mp4");
        contentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        contentValues.put(MediaStore.Video.Media.DURATION, duration);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Creates tempDir if it is missing and names the file by the current millisecond. Two calls
     * within the same millisecond therefore return the same path.
     */
    public static String getTempImagePath() {
        String format = ".jpg";
        File file = new File(tempDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return tempDir + File.separator + System.currentTimeMillis() + format;
    }

    public static String newVideoFilePath() {
        String format = ".mp4";
        File file = new File(tempDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return tempDir + File.separator + System.currentTimeMillis() + format;
    }

    /**
     * Uses double-checked locking. The constructor sets nothing, so the folder fields stay null
     * until initDirs runs, either directly or through a getter.
     */
    public static StoragePaths2 getInstance() {
        if (instance == null) {
            synchronized (StoragePaths2.class) {
                if (instance == null) {
                    instance = new StoragePaths2();
                }
            }
        }
        return instance;
    }

    /**
     * Sets every folder field from one root. With scoped storage the root is the app-specific
     * external files folder; otherwise it is <sdcard>/<app_dir string>, and media goes to
     * <sdcard>/DCIM/Insta_Story_Art.
     */
    public void initDirs() {
        boolean useScopeStorage = StorageUtils.canUseScopedStorage();
        if (useScopeStorage) {
            try {
                // getExternalFilesDir can return null when external storage is unavailable. The
                // resulting NullPointerException leaves appDir as "", so tempWorksDir becomes
                // "/temp/" and mediaDir becomes "/Insta_Story_Art/".
                appDir = AppContextHolder.context.getExternalFilesDir(null).getPath();
            } catch (NullPointerException e) {
                appDir = "";
            }
            // Media stays inside the app-specific folder in this mode rather than in shared DCIM;
            // the gallery helpers above are the route into DCIM.
            mediaDir = appDir + "/" + storyArtFolderName + "/"; // Android/data下边
        } else {
            String sdcardPath = null;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                sdcardPath = Environment.getExternalStorageDirectory()
                        .toString();
            } else {
                // Only a toast is shown. sdcardPath then becomes "", so appDir resolves to
                // "/<app_dir>" at the filesystem root.
                ToastUtils.showToast(AppContextHolder.context.getResources().getString(R.string.sdcard_not_exist));
            }

            sdcardPath = sdcardPath == null ? "" : sdcardPath;
            // Reads the folder name through MyApplication.appContext, while other lines use
            // AppContextHolder.context, so both must be set before this runs.
            File appDirFile = new File(sdcardPath + "/" + MyApplication.appContext.getString(R.string.app_dir) + "/");
            if(!appDirFile.exists()){
                try {
                    appDirFile.mkdirs();
                }catch (Exception e){}
            }
            appDir = appDirFile.getPath();
            mediaDir = sdcardPath + "/DCIM/" + storyArtFolderName + "/";
        }
        // mkdirs reports failure by returning false, which is ignored, and the catch only absorbs
        // exceptions such as SecurityException. A folder may therefore still be missing after
        // initDirs, which is why the getters check again. The same pattern repeats for each folder
        // below.
        File mediaDirFile = new File(mediaDir);
        if (!mediaDirFile.exists()) {
            try {
                mediaDirFile.mkdirs();
            } catch (Exception e) {
            }
        }
        // Per-work temp files live here, under appDir, which is different from the static
        // cache-based tempDir.
        tempWorksDir = appDir + "/temp/";
        File tempWorksDirFile = new File(tempWorksDir);
        if (!tempWorksDirFile.exists()) {
            try {
                tempWorksDirFile.mkdirs();
            } catch (Exception e) {
            }
        }
        // The folder names start with a dot. The config, cover, images and videocover folders nest
        // under it, and mkdirs creates missing parents, so the order of these blocks is not
        // required for creation.
        worksDir = appDir + "/.works/";
        File worksDirFile = new File(worksDir);
        if (!worksDirFile.exists()) {
            try {
                worksDirFile.mkdirs();
            } catch (Exception e) {
            }
        }
        configDir = appDir + "/.works/config/";
        File configDirFile = new File(configDir);
        if (!configDirFile.exists()) {
            try {
                configDirFile.mkdirs();
            } catch (Exception e) {
            }
        }
        coverDir = appDir + "/.works/cover/";
        File coverDirFile = new File(coverDir);
        if (!coverDirFile.exists()) {
            try {
                coverDirFile.mkdirs();
            } catch (Exception e) {
            }
        }
        imagesDir = appDir + "/.works/images/";
        File imagesDirFile = new File(imagesDir);
        if (!imagesDirFile.exists()) {
            try {
                imagesDirFile.mkdirs();
            } catch (Exception e) {
            }
        }
        videoCoverDir = appDir + "/.works/videocover/";
        File videoCoverDirFile = new File(videoCoverDir);
        if (!videoCoverDirFile.exists()) {
            try {
                videoCoverDirFile.mkdirs();
            } catch (Exception e) {
            }
        }
        errorDir = appDir + "/.error/";
        File errorDirFile = new File(errorDir);
        if (!errorDirFile.exists()) {
            try {
                errorDirFile.mkdirs();
            } catch (Exception e) {
            }
        }
        logoDir = appDir + "/.logo/";
        File logoDirFile = new File(logoDir);
        if (!logoDirFile.exists()) {
            try {
                logoDirFile.mkdirs();
            } catch (Exception e) {
            }
        }

        fontDir = appDir + "/.font/";
        File fontDirFile = new File(fontDir);
        if (!fontDirFile.exists()) {
            try {
                fontDirFile.mkdirs();
            } catch (Exception e) {
            }
        }

        // This folder is the one getSpareDir returns.
        importMusicDir = appDir + "/.import_music/";
        File importMusicDirFile = new File(importMusicDir);
        if (!importMusicDirFile.exists()) {
            try {
                importMusicDirFile.mkdirs();
            } catch (Exception e) {
            }
        }

        backgroundDir = appDir + "/.background/";
        File backgroundFile = new File(backgroundDir);
        if (!backgroundFile.exists()) {
            try {
                backgroundFile.mkdirs();
            } catch (Exception e) {
            }
        }

        // backgroundImageDir and colorCaptureImageDir are subfolders of backgroundDir and
        // colorCaptureDir.
        backgroundImageDir = appDir + "/.background/image/";
        File backgroundFile2 = new File(backgroundImageDir);
        if (!backgroundFile2.exists()) {
            try {
                backgroundFile2.mkdirs();
            } catch (Exception e) {
            }
        }

        colorCaptureDir = appDir + "/.colorCapture/";
        File colorCaptureFile = new File(colorCaptureDir);
        if (!colorCaptureFile.exists()) {
            try {
                colorCaptureFile.mkdirs();
            } catch (Exception e) {
            }
        }

        colorCaptureImageDir = appDir + "/.colorCapture/image/";
        File colorCaptureFile2 = new File(colorCaptureImageDir);
        if (!colorCaptureFile2.exists()) {
            try {
                colorCaptureFile2.mkdirs();
            } catch (Exception e) {
            }
        }

    }

    // 检查目录是否存在, 不存在则创建
    public void ensureDir(String path) {
        // Unlike the getters, no exception is caught here. A null path throws from the File
        // constructor.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void clearTempDir() {
        // Deletes only the direct children of the folder. File.delete fails on non-empty
        // subfolders and on locked files, and those failures are ignored.
        if (TextUtils.isEmpty(tempWorksDir)) {
            initDirs();
        }
        File file = new File(tempWorksDir);
        File[] files = file.listFiles();
        // listFiles returns null when the folder is missing or cannot be read, so there is nothing
        // to delete.
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

    public void clearVideoCoverDir() {
        // Works the same way as clearTempDir, but on the video cover folder.
        if (TextUtils.isEmpty(videoCoverDir)) {
            initDirs();
        }
        File file = new File(videoCoverDir);
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

    // 对外提供创建新的story帧路径
    public String newStoryImagePath() {
        // getMediaDir already ends with "/", so the result reads like
        // .../Insta_Story_Art//story_<millis>.jpg, and java.io.File treats the doubled slash as
        // one separator.
        String format = ".jpg";
        return getMediaDir() + File.separator + "story_" + System.currentTimeMillis() + format;
    }

    public String newStoryVideoPath() {
        String format = ".mp4";
        return getMediaDir() + File.separator + "story_" + System.currentTimeMillis() + format;
    }

    // 不会变的直接给
    public String getAppDir() {
        // Only initialises the fields and does not recreate the folder. If appDir ended up as ""
        // because external storage was unavailable, every call runs initDirs again.
        if (TextUtils.isEmpty(appDir)) {
            initDirs();
        }

        return appDir;
    }

    public String getBackgroundImageDir() {
        // This is the getter pattern: lazily initialise the field, recreate the folder if it was
        // deleted since, then return the path. The path ends with "/".
        if (TextUtils.isEmpty(backgroundImageDir)) {
            initDirs();
        }
        File file = new File(backgroundImageDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return backgroundImageDir;
    }

    public String getBackgroundDir() {
        if (TextUtils.isEmpty(backgroundDir)) {
            initDirs();
        }
        File file = new File(backgroundDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        return backgroundDir;
    }

    public String getColorCaptureImageDir() {
        if (TextUtils.isEmpty(colorCaptureImageDir)) {
            initDirs();
        }
        File file = new File(colorCaptureImageDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return colorCaptureImageDir;
    }

    public String getColorCaptureDir() {
        if (TextUtils.isEmpty(colorCaptureDir)) {
            initDirs();
        }
        File file = new File(colorCaptureDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return colorCaptureDir;
    }

    public String getFontDir() {
        if (TextUtils.isEmpty(fontDir)) {
            initDirs();
        }
        File file = new File(fontDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        return fontDir;
    }

    public String getErrorDir() {
        if (TextUtils.isEmpty(errorDir)) {
            initDirs();
        }
        File file = new File(errorDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        return errorDir;
    }

    public String getSpareDir() {
        // Checks and returns importMusicDir; the spareDir field is not consulted.
        if (TextUtils.isEmpty(importMusicDir)) {
            initDirs();
        }
        File file = new File(importMusicDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        return importMusicDir;
    }

    public String getLogoDir() {
        if (TextUtils.isEmpty(logoDir)) {
            initDirs();
        }
        File file = new File(logoDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        return logoDir;
    }

    public String getMediaDir() {
        // Both newStoryImagePath and newStoryVideoPath build their paths from this.
        if (TextUtils.isEmpty(mediaDir)) {
            initDirs();
        }
        File file = new File(mediaDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        return mediaDir;
    }

    public String getTempDir() {
        if (TextUtils.isEmpty(tempWorksDir)) {
            initDirs();
        }
        File file = new File(tempWorksDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        return tempWorksDir;
    }

    public String getWorksDir() {
        if (TextUtils.isEmpty(worksDir)) {
            initDirs();
        }
        File file = new File(worksDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        return worksDir;
    }

    public String getCoverDir() {
        if (TextUtils.isEmpty(coverDir)) {
            initDirs();
        }
        File file = new File(coverDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        return coverDir;
    }

    public String getImagesDir() {
        if (TextUtils.isEmpty(imagesDir)) {
            initDirs();
        }
        File file = new File(imagesDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        if (!file.exists()) {
        }
        return imagesDir;
    }

    public String getConfigDir() {
        if (TextUtils.isEmpty(configDir)) {
            initDirs();
        }
        File file = new File(configDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        return configDir;
    }

    public String getVideoCoverDir() {
        if (TextUtils.isEmpty(videoCoverDir)) {
            initDirs();
        }
        File file = new File(videoCoverDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        return videoCoverDir;
    }

    /**
     * Keeps a value about saved files (such as the last saved uri) in preferences.
     */
    public static void saveString(String key, String value) {
        // Writes to the private "storage_paths" preferences. apply() commits to disk
        // asynchronously, and AppContextHolder.context must be set before the call.
        AppContextHolder.context.getSharedPreferences("storage_paths", Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
}
