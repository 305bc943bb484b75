/*
 * Works out and caches the absolute paths of the app's storage folders, creating each folder on
 * disk as it goes. Every getter except getRootDir checks its own field, runs initDirectories when
 * that field is empty, then makes sure the folder exists before returning the path.
 * initDirectories is the only place the fields are set: it fills all of them in one pass, mostly
 * under the app's external files directory, plus one folder on shared external storage. The
 * resolve methods rewrite a path that starts with a folder from StoragePaths2 so it points at the
 * matching folder here.
 */
package com.prilaren.instories.manager;

import android.os.Environment;
import android.text.TextUtils;

import com.prilaren.instories.MyApplication;
import com.prilaren.instories.R;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.utils.AppContextHolder;

import java.io.File;

/**
 * Single shared holder of directory paths, reached only through getInstance.
 */
public class StoragePaths {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static StoragePaths instance;
    /**
     * Base for every hidden subfolder. It stays empty when the app's external files directory is
     * unavailable, so getRootDir runs initDirectories again on each call in that state.
     */
    private String rootDir;
    private String worksDir;
    private String configDir;
    private String coverDir;
    private String imagesDir;
    private String tempDir;
    private String videoCoverDir;
    private String errorDir;

    // 艺术故事
    private String storyArtDir;

    // 应用品牌
    private String logoDir;

    // 应用内部字体存储管理。
    private String fontDir;
    // 应用静态目录。
    private String appDir;
    // 应用目录下的字体存储管理。
    private String appFontDir;
    // 用户导入的音频
    private String importMusicDir;
    // 背景预设
    private String backgroundDir;
    /**
     * Nested under backgroundDir as "image/".
     */
    private String backgroundImageDir;
    // 取色预设
    private String colorCaptureDir;
    /**
     * Nested under colorCaptureDir as "image/".
     */
    private String colorCaptureImageDir;

    /**
     * All fields stay null until the first getter or initDirectories call fills them.
     */
    private StoragePaths() {
    }

    /**
     * The outer null check avoids taking the class lock once the instance exists. The inner check
     * stops two threads that both passed the outer check from each creating an instance.
     */
    public static StoragePaths getInstance() {
        if (instance == null) {
            synchronized (StoragePaths.class) {
                if (instance == null) {
                    instance = new StoragePaths();
                }
            }
        }
        return instance;
    }


    /**
     * String.replace swaps every occurrence of StoragePaths2's cover folder for this one, and a
     * path without that prefix comes back unchanged. For example, with "/a/cover/" there and
     * "/b/cover/" here, "/a/cover/1.png" becomes "/b/cover/1.png". Calling getCoverDir also
     * creates the target folder. A null argument throws NullPointerException.
     */
    public String resolveCoverPath(String cover) {
        return cover.replace(StoragePaths2.getInstance().getCoverDir(), getCoverDir());
    }

    /**
     * Same rewrite, using the two video cover folders.
     */
    public String resolveVideoCoverPath(String videoCover) {
        return videoCover.replace(StoragePaths2.getInstance().getVideoCoverDir(), getVideoCoverDir());
    }

    /**
     * Same rewrite, using the two image folders.
     */
    public String resolveImagePath(String useImage) {
        return useImage.replace(StoragePaths2.getInstance().getImagesDir(), getImagesDir());
    }

    /**
     * Same rewrite, using the two config folders. UserWorkManager also uses the result as the path
     * the copied template JSON is written to.
     */
    public String resolveConfigPath(String projectConfig) {
        return projectConfig.replace(StoragePaths2.getInstance().getConfigDir(), getConfigDir());
    }

    /**
     * Same rewrite, using the two background directories.
     */
    public String resolveBackgroundPath(String background) {
        return background.replace(StoragePaths2.getInstance().getBackgroundDir(), getBackgroundDir());
    }

    /**
     * mkdirs also creates any missing parent folders. Its boolean result is ignored, so a failure
     * here is silent.
     */
    public void ensureDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes only the direct children of the temp folder. File.delete does not remove a non-empty
     * subfolder, so subfolders that still hold files are left in place.
     */
    public void clearTempDir() {
        if (TextUtils.isEmpty(tempDir)) {
            initDirectories();
        }
        // The local variable hides the field, which is why the path is read through this.tempDir.
        File tempDir = new File(this.tempDir);
        File[] children = tempDir.listFiles();
        for (File child : children) {
            child.delete();
        }
    }

    /**
     * Same as clearTempDir, but for the video cover folder.
     */
    public void clearVideoCoverDir() {
        if (TextUtils.isEmpty(videoCoverDir)) {
            initDirectories();
        }
        File videoCoverDir = new File(this.videoCoverDir);
        File[] children = videoCoverDir.listFiles();
        for (File child : children) {
            child.delete();
        }
    }

    /**
     * Unlike the other getters, this one does not create the folder on disk.
     */
    public String getRootDir() {
        if (TextUtils.isEmpty(rootDir)) {
            initDirectories();
        }
        return rootDir;
    }

    /**
     * Lazy pattern shared by the getters below: fill every field on first use, then recreate this
     * folder if something deleted it since.
     */
    public String getBackgroundImageDir() {
        if (TextUtils.isEmpty(backgroundImageDir)) {
            initDirectories();
        }
        File dir = new File(backgroundImageDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // Unlike most getters here, this one and the colour capture getters print the
            // exception instead of ignoring it.
            e.printStackTrace();
        }
        return backgroundImageDir;
    }

    public String getBackgroundDir() {
        if (TextUtils.isEmpty(backgroundDir)) {
            initDirectories();
        }
        File dir = new File(backgroundDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
        return backgroundDir;
    }

    public String getColorCaptureImageDir() {
        if (TextUtils.isEmpty(colorCaptureImageDir)) {
            initDirectories();
        }
        File dir = new File(colorCaptureImageDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return colorCaptureImageDir;
    }

    public String getColorCaptureDir() {
        if (TextUtils.isEmpty(colorCaptureDir)) {
            initDirectories();
        }
        File dir = new File(colorCaptureDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return colorCaptureDir;
    }

    public String getFontDir() {
        if (TextUtils.isEmpty(fontDir)) {
            initDirectories();
        }
        File dir = new File(fontDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
        return fontDir;
    }

    public String getErrorDir() {
        if (TextUtils.isEmpty(errorDir)) {
            initDirectories();
        }
        File dir = new File(errorDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
        return errorDir;
    }

    public String getImportMusicDir() {
        if (TextUtils.isEmpty(importMusicDir)) {
            initDirectories();
        }
        File dir = new File(importMusicDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
        return importMusicDir;
    }

    public String getLogoDir() {
        if (TextUtils.isEmpty(logoDir)) {
            initDirectories();
        }
        File dir = new File(logoDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
        return logoDir;
    }

    public String getStoryArtDir() {
        if (TextUtils.isEmpty(storyArtDir)) {
            initDirectories();
        }
        File dir = new File(storyArtDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
        return storyArtDir;
    }

    public String getAppFontDir() {
        if (TextUtils.isEmpty(appFontDir)) {
            initDirectories();
        }
        File dir = new File(appFontDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
        return appFontDir;
    }

    public String getTempDir() {
        if (TextUtils.isEmpty(tempDir)) {
            initDirectories();
        }
        File dir = new File(tempDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
        return tempDir;
    }

    public String getWorksDir() {
        if (TextUtils.isEmpty(worksDir)) {
            initDirectories();
        }
        File dir = new File(worksDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
        return worksDir;
    }

    public String getCoverDir() {
        if (TextUtils.isEmpty(coverDir)) {
            initDirectories();
        }
        File dir = new File(coverDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
        return coverDir;
    }

    public String getImagesDir() {
        if (TextUtils.isEmpty(imagesDir)) {
            initDirectories();
        }
        File dir = new File(imagesDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        boolean exist = dir.exists();
        return imagesDir;
    }

    public String getConfigDir() {
        if (TextUtils.isEmpty(configDir)) {
            initDirectories();
        }
        File dir = new File(configDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
        return configDir;
    }

    public String getVideoCoverDir() {
        if (TextUtils.isEmpty(videoCoverDir)) {
            initDirectories();
        }
        File dir = new File(videoCoverDir);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
        return videoCoverDir;
    }

    /**
     * Recomputes every path and creates each folder in a fixed order. It can be called again at
     * any time; folders that already exist are left alone.
     */
    public void initDirectories() {
        try {
            // getExternalFilesDir can return null, for example when storage is unavailable.
            // Calling getPath on null throws the NullPointerException caught here, which leaves
            // rootDir empty.
            rootDir = AppContextHolder.context.getExternalFilesDir(null).getPath();
        } catch (NullPointerException e) {
            rootDir = "";
        }

        File storageDir = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {//判断SDCard是否存在
            storageDir = Environment.getExternalStorageDirectory();
        } else {
            // When storage is not mounted, the user sees a toast, storageDir stays null and sdPath
            // stays empty.
            ToastUtils.showToast(AppContextHolder.context.getResources().getString(R.string.sdcard_not_exist));
        }

        String sdPath = "";
        if (storageDir != null) {
            sdPath = storageDir.toString();
        }

        // The shared app folder is named by the app_dir string resource. With an empty sdPath this
        // resolves to a folder directly under the filesystem root.
        File appFile = new File(sdPath + "/" + MyApplication.appContext.getString(R.string.app_dir) + "/");
        try {
            if (!appFile.exists()) {
                appFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
        // File removes the trailing separator, which is why "/.font/" is added with a leading
        // slash.
        appDir = appFile.getPath();
        appFontDir = appDir + "/.font/";
        File appFontFile = new File(appFontDir);
        try {
            if (!appFontFile.exists()) {
                appFontFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        // app内部目录，隐藏
        if (AppContextHolder.context.getExternalFilesDir(null) != null) {
            rootDir = AppContextHolder.context.getExternalFilesDir(null).getPath();
        }

        // app 内部的临时缓存目录
        tempDir = rootDir + "/temp/";
        // rootDir was reassigned just above only when the files dir exists, and every directory from here
        // on is built on it. For example, rootDir "/x/files" gives tempDir "/x/files/temp/".
        File tempFile = new File(tempDir);
        try {
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        // app 内部的store作品目录
        worksDir = rootDir + "/.works/";
        // The config, cover, images and video cover folders below all live inside this works
        // folder.
        File worksFile = new File(worksDir);
        try {
            if (!worksFile.exists()) {
                worksFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        // app 内部的config作品目录
        configDir = rootDir + "/.works/config/";
        File configFile = new File(configDir);
        try {
            if (!configFile.exists()) {
                configFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        // app 内部的封面目录
        coverDir = rootDir + "/.works/cover/";
        File coverFile = new File(coverDir);
        try {
            if (!coverFile.exists()) {
                coverFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        // app 内部的image目录
        imagesDir = rootDir + "/.works/images/";
        File imageFile = new File(imagesDir);
        try {
            if (!imageFile.exists()) {
                imageFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        // app 内部的videoCover目录
        videoCoverDir = rootDir + "/.works/videocover/";
        // The local File hides the field of the same name, so the path is read through
        // this.videoCoverDir.
        File videoCoverDir = new File(this.videoCoverDir);
        try {
            if (!videoCoverDir.exists()) {
                videoCoverDir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        // app 内部的 story art 目录
        storyArtDir = rootDir + "/Insta_Story_Art/";
        File storyArtFile = new File(storyArtDir);
        try {
            if (!storyArtFile.exists()) {
                storyArtFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        // app 内部的错误资源目录
        errorDir = rootDir + "/.error/";
        // The local File hides the field, so the path is read through this.errorDir.
        File errorDir = new File(this.errorDir);
        try {
            if (!errorDir.exists()) {
                errorDir.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        // app 内部的 logo 目录
        logoDir = rootDir + "/.logo/";
        File logoDirFile = new File(logoDir);
        try {
            if (!logoDirFile.exists()) {
                logoDirFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        // app 内部的 font 目录
        fontDir = rootDir + "/.font/";
        // This is the hidden font folder under rootDir, which is separate from appFontDir on
        // shared storage.
        File fontFile = new File(fontDir);
        try {
            if (!fontFile.exists()) {
                fontFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        // app 内部的用户导入music目录
        importMusicDir = rootDir + "/.import_music/";
        File musicFile = new File(importMusicDir);
        try {
            if (!musicFile.exists()) {
                musicFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        // app 内部的背景预设目录
        backgroundDir = rootDir + "/.background/";
        File backgroundFile = new File(backgroundDir);
        try {
            if (!backgroundFile.exists()) {
                backgroundFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        // Created after its parent folder, although mkdirs would also create the parent if it were
        // missing.
        backgroundImageDir = rootDir + "/.background/image/";
        File backgroundImageFile = new File(backgroundImageDir);
        try {
            if (!backgroundImageFile.exists()) {
                backgroundImageFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        colorCaptureDir = rootDir + "/.colorCapture/";
        File colorCaptureFile = new File(colorCaptureDir);
        try {
            if (!colorCaptureFile.exists()) {
                colorCaptureFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }

        colorCaptureImageDir = rootDir + "/.colorCapture/image/";
        File colorCaptureImageFile = new File(colorCaptureImageDir);
        try {
            if (!colorCaptureImageFile.exists()) {
                colorCaptureImageFile.mkdirs();
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
