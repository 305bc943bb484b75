/*
 * Stores animated-story projects on disk and opens templates in the editor through a shared
 * instance from getInstance. Projects are serialized with Gson into .pjt files named by their
 * creation time, each with a cover .png of the same name, in a works folder and a thumbnails
 * folder under a root directory. On devices without scoped storage, saved works are also mirrored
 * into app-specific folders. Editing writes a scratch editing.pjt and editing.png, which
 * commitEditing later moves into the numbered work slots. Opening a template collects any assets
 * the downloader reports as missing, then launches EditActivity either at once or after a download
 * dialog finishes.
 */
package app.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import com.garviria.animatedstory.activity.EditActivity;
import com.garviria.animatedstory.animation.entity.AnimationPagerConfig;
import com.garviria.animatedstory.animation.entity.ParamDic;
import com.garviria.animatedstory.animation.entity.Project;
import com.garviria.animatedstory.animation.entity.TextAnimationConfig;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.garviria.animatedstory.bean.Shader;
import com.garviria.animatedstory.bean.TextFamily;
import com.garviria.animatedstory.bean.element.BaseElement;
import com.garviria.animatedstory.bean.element.MediaElement;
import com.garviria.animatedstory.bean.element.WidgetElement;
import com.garviria.animatedstory.bean.event.WorkUpdateEvent;
import com.garviria.instories.R;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prilaren.instories.MyApplication;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.StoragePaths;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.UserWorkManager;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.StorageUtils;
import com.prilaren.instories.util.TimeUtils;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.FileUtils;

import app.player.ElementStream;
import app.dialog.AssetsDownloadDialog;
import app.download.DownloadState;
import app.download.StoryAssetsDownloadProgress;
import app.cache.ConfigManager;
import app.cache.ResourceDownloader;
import app.cache.RuntimeTypeAdapter;
import app.util.AppUtils;
import app.util.FontWhitelist;
import app.util.ThreadUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed manager.
     */
    private static volatile WorkManager instance;
    /**
     * Held only in memory; nothing in this class reads it apart from getCurrentProject.
     */
    private Project currentProject;

    /**
     * Shared serializer for writing projects; reading uses its own instances in loadProject and
     * commitEditing, which add the element type adapter.
     */
    public Gson gson;
    /**
     * Holds the editing scratch files and, below it, the works and thumbnails folders.
     */
    private File rootDir;
    public File worksDir;
    public File thumbnailsDir;
    /**
     * Always the app-specific external files folder, whichever branch chose rootDir.
     */
    private File privateRootDir;
    public File privateWorksDir;
    public File privateThumbnailsDir;

    public WorkManager() {
        // With scoped storage, rootDir comes from the same call as privateRootDir, so the works
        // folders and the private works folders resolve to one place. saveProject writes its
        // private copies only when this check is false.
        if (StorageUtils.canUseScopedStorage()){
            rootDir = AppContextHolder.context.getExternalFilesDir(null);
        }else{
            rootDir = new File(Environment.getExternalStorageDirectory(), MyApplication.appContext.getString(R.string.app_dir));
        }

        // The root is created with mkdirs first because the subfolders below use mkdir, which does
        // not create missing parents.
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        worksDir = new File(rootDir, ".dynamic_works");
        if (!worksDir.exists()) {
            worksDir.mkdir();
        }

        thumbnailsDir = new File(rootDir, ".dynamic_thumbnails");
        if (!thumbnailsDir.exists()) {
            thumbnailsDir.mkdir();
        }

        // The private folder tree is built the same way as the main one, with the same folder
        // names, so work and cover file names match in both trees.
        privateRootDir = AppContextHolder.context.getExternalFilesDir(null);
        if (!privateRootDir.exists()){
            privateRootDir.mkdirs();
        }
        privateWorksDir = new File(privateRootDir, ".dynamic_works");
        if (!privateWorksDir.exists()) {
            privateWorksDir.mkdir();
        }
        privateThumbnailsDir = new File(privateRootDir, ".dynamic_thumbnails");
        if (!privateThumbnailsDir.exists()) {
            privateThumbnailsDir.mkdir();
        }

        // Fields whose name contains lowercase "bitmap" and classes whose name contains "Bitmap"
        // or "DownloadState" are left out of the JSON. The special floating-point option lets NaN
        // and Infinity be written instead of Gson throwing on them.
        gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return (f.getName().contains("bitmap"));
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return clazz.getName().contains("Bitmap") | clazz.getName().contains("DownloadState");
            }
        }).serializeSpecialFloatingPointValues().create();
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each building
     * one.
     */
    public static WorkManager getInstance() {
        if (instance == null) {
            synchronized (WorkManager.class) {
                if (instance == null) {
                    instance = new WorkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts EditActivity with the template id under "storyName" and "formWork" set to false; the
     * context must be able to start activities.
     */
    private void openEditor(String templateId, Context context) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("storyName", templateId);
        intent.putExtra("formWork", false);
        context.startActivity(intent);
    }

    /**
     * Same launch as openEditor, with "selectMedia" also set to true.
     */
    private void openEditorSelectMedia(String templateId, Context context) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("storyName", templateId);
        intent.putExtra("formWork", false);
        intent.putExtra("selectMedia", true);
        context.startActivity(intent);
    }

    /**
     * Builds a map from download URL to target file for every asset the downloader does not report
     * as SUCCESS. It then downloads them behind a dialog before opening the editor, or opens the
     * editor at once when the map is empty. project.pages is iterated without a null check, so the
     * project must have pages.
     */
    private void openWithAssetCheck(Project project, final Activity activity, final boolean isSelectMedia) {
        StoryAssetsDownloadProgress progress = new StoryAssetsDownloadProgress();
        progress.filesByName = new HashMap<>();

        for (AnimationPagerConfig page : project.pages) {
            List<BaseElement> elements = page.elements;

            // 缺少Airbnb进行下载
            ElementStream.of(elements).filter(element -> element instanceof WidgetElement).forEach(element -> {
                WidgetElement widgetElement = (WidgetElement) element;
                String name = widgetElement.name;
                String s = "checkAssets: " + project.templateId;
                if (!TextUtils.isEmpty(name) &&
                    ResourceDownloader.getInstance().ensureAirbnb(name) != DownloadState.SUCCESS) {
                    String url = ResourceDownloader.getInstance().getAirbnbUrl(name);
                    File path = ResourceDownloader.getInstance().getAirbnbFile(name);
                    if (!progress.filesByName.keySet().contains(url)) {
                        progress.filesByName.put(url, path);
                    }
                }
            });

            // 缺少mask
            ElementStream.of(elements).filter(element -> element instanceof MediaElement).forEach(element -> {
                final MediaElement mediaElement = (MediaElement) element;
                final String maskName = mediaElement.maskName;
                if (
                    !TextUtils.isEmpty(maskName)
                    && ResourceDownloader.getInstance().ensureAirbnb(maskName) != DownloadState.SUCCESS
                ) {
                    String url = ResourceDownloader.getInstance().getAirbnbUrl(maskName);
                    File path = ResourceDownloader.getInstance().getAirbnbFile(maskName);
                    if (!progress.filesByName.keySet().contains(url)) {
                        progress.filesByName.put(url, path);
                    }
                }
            });
        }

        // 缺少贴纸
        List<Shader> shaders = project.shaders;
        // A null or empty shader list is skipped. Within each shader, only textures whose type is
        // exactly "sticker" are checked, using their image name.
        if (shaders != null && shaders.size() > 0) {
            for (Shader shader : project.shaders) {
                ElementStream.of(shader.textures).filter(texture -> "sticker".equals(texture.type)).forEach(texture -> {
                    String stickerName = texture.image;
                    if (
                        !TextUtils.isEmpty(stickerName)
                        && ResourceDownloader.getInstance().ensureAirbnb(stickerName) != DownloadState.SUCCESS
                    ) {
                        String url = ResourceDownloader.getInstance().getAirbnbUrl(stickerName);
                        File path = ResourceDownloader.getInstance().getAirbnbFile(stickerName);
                        if (!progress.filesByName.keySet().contains(url)) {
                            progress.filesByName.put(url, path);
                        }
                    }
                });
            }
        }

        //缺少字体
        ArrayList<TextSticker> texts = project.texts;
        // Each text sticker can add fonts and an animation image. A null or empty text list adds
        // nothing.
        if (texts != null && texts.size() > 0) {
            ElementStream.of(project.texts).forEach(text -> {
                String fontFamily = null;
                fontFamily = text.fontName;
                if (fontFamily != null) {
                    File fontDir = new File(StoragePaths2.getInstance().getFontDir() + fontFamily);
                    // A font is queued only when all four checks hold: the name is non-empty, the
                    // downloader does not report SUCCESS, no font folder exists at the font dir
                    // path joined with the name, and the name is not in FontWhitelist.
                    if (!TextUtils.isEmpty(fontFamily)
                        && ResourceDownloader.getInstance().ensureFont(fontFamily) != DownloadState.SUCCESS
                        && !fontDir.exists()
                        && !FontWhitelist.fontNames.contains(fontFamily)
                    ) {
                        List<String> fontNameList = new ArrayList<>();
                        // When the name belongs to a known text family, every valid font of that
                        // family is queued. Otherwise only the name itself is, so a family of
                        // three valid fonts adds up to three URLs.
                        TextFamily family = ConfigManager.getInstance().findTextFamily(fontFamily);
                        if (family != null) {
                            fontNameList.addAll(family.getValidFonts());
                        }else{
                            fontNameList.add(fontFamily);
                        }

                        for (String fontName : fontNameList) {
                            String fontUrl = ResourceDownloader.getInstance().getFontUrl(fontName);
                            File fontFile = ResourceDownloader.getInstance().getFontFile(fontName);
                            if (!progress.filesByName.containsKey(fontUrl)) {
                                progress.filesByName.put(fontUrl, fontFile);
                            }
                        }
                    }
                }
                // Text animations may point to an image in their parameter dictionary. It is
                // checked like widget assets, and a null animation or dictionary is skipped.
                TextAnimationConfig textAnimation = text.textAnimation;
                if (textAnimation != null) {
                    ParamDic dic = textAnimation.paramDic;
                    if (dic != null) {
                        String imageName = dic.imageName;
                        if (!TextUtils.isEmpty(imageName) &&
                            ResourceDownloader.getInstance().ensureAirbnb(imageName) != DownloadState.SUCCESS) {
                            String imageUrl = ResourceDownloader.getInstance().getAirbnbUrl(imageName);
                            File imageFile = ResourceDownloader.getInstance().getAirbnbFile(imageName);
                            if (!progress.filesByName.containsKey(imageUrl)) {
                                progress.filesByName.put(imageUrl, imageFile);
                            }
                        }
                    }
                }
            });
        }

        // downloadAll starts before the dialog is shown. The dialog's callback hides the system UI
        // and opens the editor in the mode the caller asked for.
        if (progress.filesByName.size() > 0) {
            String s = "checkAssets: " + progress.filesByName.keySet();

            ResourceDownloader.getInstance().downloadAll(progress);
            AssetsDownloadDialog dialog = new AssetsDownloadDialog(activity, () -> {
                AppUtils.hideSystemUi(activity);
                if (isSelectMedia) {
                    openEditorSelectMedia(project.templateId, activity);
                } else {
                    openEditor(project.templateId, activity);
                }
            });
            dialog.show();
        } else {
            if (isSelectMedia) {
                openEditorSelectMedia(project.templateId, activity);
            } else {
                openEditor(project.templateId, activity);
            }
        }
    }


    //**********************私有存储目录**********************
    public File getPrivateCoverFile(long workId) {
        // Recreates the private thumbnails folder if it was removed, then returns "<workId>.png"
        // in it, for example 42.png for workId 42.
        if (!privateThumbnailsDir.exists()) {
            privateThumbnailsDir.mkdirs();
        }

        return new File(privateThumbnailsDir, workId + ".png");
    }


    //**********************工程保存**********************
    public void saveProject(Project project, Bitmap coverBitmap) {
        // A project's createTime is its work id. It names the .pjt and .png files and becomes the
        // UserWorkUnit id.
        long workId = project.createTime;

        //先保存json
        File workFile = getWorkFile(workId);
        UserWorkUnit unit = buildWorkUnit(project);
        // An existing work file means this work was saved before. The file is deleted and the
        // entry moved to the top of the list instead of adding a second entry.
        if (workFile.exists()) {
            workFile.delete();
            // The work list is saved only when moveUnitToTop reports a move; the private list
            // follows the same rule.
            boolean moved = UserWorkStore.getInstance().moveUnitToTop(unit);
            if (moved) {
                UserWorkStore.getInstance().saveUserWork();
                if (!StorageUtils.canUseScopedStorage()) {
                    // The private entry is a copy of the unit pointed at the private .pjt and .png
                    // paths for the same id.
                    UserWorkUnit privateUnit = unit.copy();
                    privateUnit.projectJson = getPrivateWorkFile(workId).getPath();
                    privateUnit.cover = getPrivateCoverFile(workId).getPath();
                    boolean privateMoved = UserWorkManager.getInstance().moveUnitToTop(privateUnit);
                    if (privateMoved) {
                        UserWorkManager.getInstance().saveUserWork();
                    }
                }
            }
        } else {
            // A first save adds the entry to the main folder of the work list and persists it
            // right away, mirroring it into the private list on legacy storage.
            UserWorkStore.getInstance().addToMainFolder(unit);
            UserWorkStore.getInstance().saveUserWork();
            if (!StorageUtils.canUseScopedStorage()) {
                UserWorkUnit privateUnit = unit.copy();
                privateUnit.projectJson = getPrivateWorkFile(workId).getPath();
                privateUnit.cover = getPrivateCoverFile(workId).getPath();
                UserWorkManager.getInstance().addToMainFolder(privateUnit);
                UserWorkManager.getInstance().saveUserWork();
            }
        }

        // The main JSON is serialized before the image paths are rewritten below, so it keeps the
        // project's original media paths.
        String projectJson = gson.toJson(project);
        if (projectJson != null) {
            FileUtils.writeString(projectJson, workFile.getPath());
        }
        //再保存缩略图
        if (coverBitmap != null) {
            FileUtils.saveBitmap(coverBitmap, getCoverFile(workId).getPath());
            // 通用私密存储存储：图片和工程

            if (!StorageUtils.canUseScopedStorage()) {

                //先copy 图片
                List<AnimationPagerConfig> pages = project.pages;
                if (pages != null) {
                    for (AnimationPagerConfig page : pages) {
                        List<BaseElement> elements = page.elements;
                        for (BaseElement element : elements) {
                            if (element instanceof MediaElement) {
                                MediaElement mediaElement = (MediaElement) element;
                                // Only images that exist and sit under the images folder are
                                // copied to their resolved path. useImage is then rewritten on the
                                // caller's project object, so the change stays visible after this
                                // method returns.
                                if (!TextUtils.isEmpty(mediaElement.useImage)
                                        && FileUtil.fileExists(mediaElement.useImage)
                                        && mediaElement.useImage.startsWith(StoragePaths2.getInstance().getImagesDir())) {
                                    String imageNewPath = StoragePaths.getInstance().resolveImagePath(mediaElement.useImage);
                                    FileUtils.copyFile(mediaElement.useImage, imageNewPath);
                                    mediaElement.useImage = imageNewPath;
                                    String s = "saveToProjectDir: " + mediaElement.useImage;
                                }
                            }
                        }
                    }
                }
                // Serialized after the rewrite, so the private JSON points at the copied images.
                String privateProjectJson = gson.toJson(project);
                FileUtils.saveBitmap(coverBitmap, getPrivateCoverFile(workId).getPath());
                FileUtils.writeString(privateProjectJson, getPrivateWorkFile(workId).getPath());
            }
        }

        // Posted after every save, whether or not a cover was written.
        EventBus.getDefault().post(new WorkUpdateEvent());
    }

    public void setCurrentProject(Project project) {
        this.currentProject = project;
    }

    public void saveEditingProject(Project project, Bitmap thumbnailBitmap) {
        //保存工程
        File previousTmpFile = getEditingTmpFile();
        // Any stale scratch file is removed first so the write starts from an empty file.
        if (previousTmpFile.exists()) {
            previousTmpFile.delete();
        }
        String json = gson.toJson(project);
        if (json != null) {
            // The editing file is replaced only after the scratch write succeeds. A failed write
            // leaves the previous editing file as it was.
            boolean writeSuc = FileUtils.writeString(json, previousTmpFile.getPath());
            if (writeSuc) {
                File file = getEditingProjectFile();
                if (file.exists()) {
                    file.delete();
                }
                previousTmpFile.renameTo(file);
            }
        }

        //保存缩略图(长宽最大值480)
        if (thumbnailBitmap != null) {
            String path = getEditingCoverFile().getPath();
            // Ratio of the longer side to 480. For a 1080x1920 bitmap it is 4, giving a 0.25 scale
            // and a 270x480 thumbnail; at 480 or less the bitmap is saved unscaled.
            float ratio = Math.max(thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight()) / 480f;
            if (ratio > 1) {
                Matrix matrix = new Matrix();
                matrix.setScale(1 / ratio, 1 / ratio);
                Bitmap b;
                try {
                    b = Bitmap.createBitmap(thumbnailBitmap, 0, 0, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(), matrix, true);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return;
                }
                FileUtils.saveBitmap(b, path);
                // Only the scaled copy is recycled. The caller's bitmap stays usable.
                b.recycle();
            } else {
                FileUtils.saveBitmap(thumbnailBitmap, path);
            }
        }
    }

    //**********************工程打开**********************
    public void openTemplate(int templateId, final Activity activity) {
        // The numeric id is turned into the string form that ConfigManager looks projects up by.
        openTemplateById("" + templateId, activity);
    }

    public void openTemplateSelectMedia(int templateId, final Activity activity, boolean isSelectMedia) {
        openTemplateByIdSelectMedia("" + templateId, activity, isSelectMedia);
    }

    public void openTemplateById(String templateId, final Activity activity) {
        // openWithAssetCheck reads the project's pages directly, so ConfigManager must return a
        // project for this id.
        Project project = ConfigManager.getInstance().loadProject(templateId);
        openWithAssetCheck(project, activity, false);
    }

    /**
     * Loads the template and opens it with media selection turned on.
     */
    public void openTemplateByIdSelectMedia(String templateId, final Activity activity, boolean isSelectMedia) {
        Project project = ConfigManager.getInstance().loadProject(templateId);
        openWithAssetCheck(project, activity, true);
    }

    //**********************工程提交**********************
    public void commitEditing() {
        // With no editing file there is nothing to commit, so any leftover editing cover is
        // cleared as well.
        File projectFile = getEditingProjectFile();
        if (!projectFile.exists()) {
            clearEditing();
            return;
        }

        String readString = FileUtils.readString(projectFile.getPath());
        // BaseElement entries are read back as MediaElement or WidgetElement by their "type" value
        // ("media" or "widget"). Other values fall back to BaseElement.
        RuntimeTypeAdapter<BaseElement> adapter =
                RuntimeTypeAdapter.of(BaseElement.class, "type")
                        .registerSubtype(MediaElement.class, "media")
                        .registerSubtype(WidgetElement.class, "widget")
                        .registerSubtype(BaseElement.class, null);
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return (f.getName().contains("bitmap"));
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return clazz.getName().contains("Bitmap") | clazz.getName().contains("DownloadState");
                    }
                })
                .registerTypeAdapterFactory(adapter)
                .create();

        Project project = null;
        try {
            // A parse failure is swallowed and leaves project null, which clears the editing files
            // below.
            project = gson.fromJson(readString, Project.class);
        } catch (Exception e) {
        }

        if (project == null) {
            clearEditing();
            return;
        }

        // Type strings are written back onto each element after parsing. Only elements with a
        // non-empty list are visited, but every page must be non-null.
        if (project != null) {
            for (AnimationPagerConfig page : project.pages) {
                List<BaseElement> elements = page.elements;
                if (elements != null && elements.size() > 0) {
                    for (BaseElement element : page.elements) {
                        if (element instanceof MediaElement) {
                            element.type = "media";
                        } else if (element instanceof WidgetElement) {
                            element.type = "widget";
                        }

                    }
                }
            }
        }

        // The committed file takes the slot named by the project's createTime and replaces any
        // earlier save with that id.
        File workFile = getWorkFile(project.createTime);
        if (workFile.exists()) {
            workFile.delete();
        }
        // The delete afterwards removes the editing file if the move left it behind.
        FileUtils.moveFile(projectFile, workFile);
        projectFile.delete();

        // The editing cover is moved to the matching numbered cover only if one was saved;
        // otherwise the old cover for that id is kept.
        File coverFile = getEditingCoverFile();
        if (coverFile.exists()) {
            File file = getCoverFile(project.createTime);
            if (file.exists()) {
                file.delete();
            }
            FileUtils.moveFile(coverFile, file);
            coverFile.delete();
        }

        EventBus.getDefault().post(new WorkUpdateEvent());
    }

    /**
     * Runs saveEditingProject off the calling thread without a thumbnail, so the existing editing
     * cover is left as it is.
     */
    public void saveEditingAsync(Project project) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                saveEditingProject(project, null);
            }
        });
    }


    //**********************工程重复（复制）**********************
    public UserWorkUnit duplicateWork(UserWorkUnit unit) {
        // A null result means the source JSON could not be read or parsed.
        Project project = loadProject(unit.projectJson);
        if (project == null) {
            return null;
        }

        long oldTime = project.createTime;
        // The copy gets a fresh id from TimeUtils, so its files never overwrite the source's
        // files.
        long newTime = TimeUtils.nextUniqueTime();
        project.createTime = newTime;

        //先保存json
        File workFile = getWorkFile(newTime);
        // Built after createTime changes, so the unit points at the new id's files; this method
        // does not add it to any work list.
        UserWorkUnit newUnit = buildWorkUnit(project);
        String projectJson = gson.toJson(project);
        boolean jsonSuc = false;
        if (projectJson != null) {
            jsonSuc = FileUtils.writeString(projectJson, workFile.getPath());
        }

        //再保存缩略图
        boolean coverSuc = FileUtils.copyFile(getCoverFile(oldTime).getPath(), getCoverFile(newTime).getPath());
        if (jsonSuc && coverSuc) {
            return newUnit;
        } else {
            return null;
        }
    }

    public UserWorkUnit relocateWork(UserWorkUnit unit) {
        // Moves a work into the private folders under its existing id. A null unit or path returns
        // null.
        if (unit == null || unit.projectJson == null) {
            return null;
        }

        Project project = loadProject(unit.projectJson);
        if (project == null) {
            return null;
        }

        List<AnimationPagerConfig> pages = project.pages;
        if (pages != null) {
            for (AnimationPagerConfig page : pages) {
                List<BaseElement> elements = page.elements;
                for (BaseElement element : elements) {
                    if (element instanceof MediaElement) {
                        MediaElement mediaElement = (MediaElement) element;
                        // Same image rule as saveProject: only existing images under the images
                        // folder are copied, and their paths are rewritten in the loaded project.
                        if (
                            !TextUtils.isEmpty(mediaElement.useImage)
                            && FileUtil.fileExists(mediaElement.useImage)
                            && mediaElement.useImage.startsWith(StoragePaths2.getInstance().getImagesDir())
                        ) {
                            String imageNewPath = StoragePaths.getInstance().resolveImagePath(mediaElement.useImage);
                            FileUtils.copyFile(mediaElement.useImage, imageNewPath);
                            mediaElement.useImage = imageNewPath;
                        }

                    }
                }
            }
        }

        long oldTime = project.createTime;
        long newTime = oldTime;
        project.createTime = newTime;


        //先保存json
        File workFile = getPrivateWorkFile(newTime);
        // Copied from the given unit, so fields such as the template id and save date stay the
        // same; only the JSON and cover paths change.
        UserWorkUnit newUnit = unit.copy();
        newUnit.projectJson = workFile.getPath();
        String projectJson = gson.toJson(project);
        boolean jsonSuc = false;
        if (projectJson != null) {
            jsonSuc = FileUtils.writeString(projectJson, workFile.getPath());
        }

        //再保存缩略图
        boolean coverSuc = FileUtils.copyFile(getCoverFile(oldTime).getPath(), getPrivateCoverFile(newTime).getPath());
        newUnit.cover = getPrivateCoverFile(newTime).getPath();

        if (jsonSuc && coverSuc) {
            return newUnit;
        } else {
            return null;
        }
    }


    //*Work的build
    UserWorkUnit buildWorkUnit(Project project) {
        // Creates a non-directory, non-highlighted, dynamic work entry whose id and file paths all
        // come from createTime.
        UserWorkUnit unit = new UserWorkUnit();
        unit.id = project.createTime;
        // Throws NumberFormatException when the project's templateId is not a decimal integer.
        unit.templateId = Integer.parseInt(project.templateId);
        unit.cover = getCoverFile(project.createTime).getPath();
        unit.projectJson = getWorkFile(project.createTime).getPath();
        unit.isDir = false;
        unit.isHighlight = false;
        unit.isDynamic = true;
        // Stamped with the current time on every build, so a re-save also refreshes the entry's
        // date.
        unit.saveDate = System.currentTimeMillis();
        return unit;
    }

    public void clearEditing() {
        // Removes both editing scratch files. Either may be missing, and the call has no effect
        // when neither exists.
        File projectFile = getEditingProjectFile();
        if (projectFile.exists()) {
            projectFile.delete();
        }

        File coverFile = getEditingCoverFile();
        if (coverFile.exists()) {
            coverFile.delete();
        }
    }

    //获取当前编辑的工程文件
    public File getEditingProjectFile() {
        // The editing file sits directly in rootDir, beside the works folder rather than inside
        // it, so it never collides with a numbered work.
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return new File(rootDir, "editing.pjt");
    }
    public File getEditingCoverFile() {
        // Like the other getters, it recreates the thumbnails folder if it was removed before
        // returning the path.
        if (!thumbnailsDir.exists()) {
            thumbnailsDir.mkdirs();
        }
        return new File(thumbnailsDir, "editing.png");
    }

    //私有目录下的编辑中封面
    public File getEditingPrivateCover() {
        // Private counterpart of the editing cover, inside the private thumbnails folder.
        if (!privateThumbnailsDir.exists()) {
            privateThumbnailsDir.mkdirs();
        }
        return new File(privateThumbnailsDir, "editing.png");
    }

    public File getEditingTmpFile() {
        // The scratch file that saveEditingProject writes before renaming it into the editing
        // file.
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return new File(rootDir, "editing_tmp.pjt");
    }

    public Project getCurrentProject() {
        return currentProject;
    }

    public File getRootDir() {
        return rootDir;
    }


    public Project loadProject(String oldProjectJson) {
        // Reads and parses a project from a file path. It returns null when parsing throws, and
        // per Gson also when the read gives null.
        String readString = FileUtils.readString(oldProjectJson);
        RuntimeTypeAdapter<BaseElement> adapter =
                RuntimeTypeAdapter.of(BaseElement.class, "type")
                        .registerSubtype(MediaElement.class, "media")
                        .registerSubtype(WidgetElement.class, "widget")
                        .registerSubtype(BaseElement.class, null);
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return (f.getName().contains("bitmap"));
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return clazz.getName().contains("Bitmap") | clazz.getName().contains("DownloadState");
                    }
                })
                .registerTypeAdapterFactory(adapter)
                .create();
        Project project = null;
        try {
            // The element type adapter lets the pages' element lists rebuild their media and
            // widget subclasses.
            project = gson.fromJson(readString, Project.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (project != null) {
            // Each element's type string is restored from its runtime class so the project
            // serializes with the same tags again.
            for (AnimationPagerConfig page : project.pages) {
                List<BaseElement> elements = page.elements;
                if (elements != null && elements.size() > 0) {
                    for (BaseElement element : page.elements) {
                        if (element instanceof MediaElement) {
                            element.type = "media";
                        } else if (element instanceof WidgetElement) {
                            element.type = "widget";
                        }
                    }
                }
            }
        }

        return project;
    }

    /**
     * Work files are named "<id>.pjt" in the works folder, for example 42.pjt; the folder is
     * recreated if it was removed.
     */
    public File getWorkFile(long id) {
        if (!worksDir.exists()) {
            worksDir.mkdirs();
        }
        return new File(worksDir, id + ".pjt");
    }

    /**
     * Same naming as getWorkFile, inside the private works folder.
     */
    public File getPrivateWorkFile(long id) {
        if (!privateWorksDir.exists()) {
            privateWorksDir.mkdirs();
        }
        return new File(privateWorksDir, id + ".pjt");
    }

    /**
     * Covers share the work's id with a .png extension, which lets a cover be found from a
     * project's createTime alone.
     */
    public File getCoverFile(long id) {
        if (!thumbnailsDir.exists()) {
            thumbnailsDir.mkdirs();
        }
        return new File(thumbnailsDir, id + ".png");
    }

}
