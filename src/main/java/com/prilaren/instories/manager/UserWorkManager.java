/*
 * Holds the user's saved-work library in memory: a main folder, a highlight folder and a list of
 * custom folders, each with its own work units. The library is stored as user_work.json in the
 * works folder. The single instance loads that file in its constructor; if nothing usable is
 * found, initUserWork builds an empty library that takes its folder ids and names from the backup
 * held by UserWorkStore. Most edits change only the in-memory lists, so callers must call
 * saveUserWork afterwards to persist them; createCustomFolder, renameFolder and restoreFromBackup
 * save on their own. Restoring and importing copy each unit's files through copyUnitAssets, which
 * uses StoragePaths to rewrite paths into the current folders. All library methods synchronize on
 * the instance, and setCancelled can interrupt a restore that is running.
 */
package com.prilaren.instories.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.configmodel.UserWork;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.parser.TemplateJsonParser;
import com.prilaren.instories.template.entity.BaseElement;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.template.entity.Template;
import com.prilaren.instories.util.FileUtil;

import app.work.WorkManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UserWorkManager {
    /**
     * Stored inside StoragePaths' works folder, both when loading and when saving.
     */
    public static final String USER_WORK_FILE_NAME = "user_work.json";
    /**
     * Upper limit on how many units a restore can leave in the main folder.
     */
    private static final int MAX_MAIN_WORK_UNITS = 30;

    /**
     * Null when no file could be loaded and no backup was available. Almost every method returns
     * early in that case.
     */
    private UserWork userWork;
    /**
     * volatile because setCancelled runs without the lock, from another thread, while the restore
     * loop reads this flag.
     */
    private volatile boolean cancelled;

    /**
     * Loading must come first: initUserWork only builds an empty library when userWork is still
     * null afterwards.
     */
    private UserWorkManager() {
        loadUserWork();
        initUserWork(loadBackupWork());
    }

    // 复制作品及其资源文件到当前目录，失败时返回 null
    private synchronized UserWorkUnit copyUnitAssets(UserWorkUnit unit) {
        UserWorkUnit newUnit;
        if (unit.isDynamic) {
            newUnit = WorkManager.getInstance().relocateWork(unit);
        } else {
            newUnit = unit.copy();
            String json = newUnit.projectJson;
            String cover = newUnit.cover;
            Template template = TemplateJsonParser.parseTemplate(json, false);
            if (template == null) {
                return null;
            }
            if (template.elements != null) {
                for (BaseElement element : template.elements) {
                    if (element instanceof MediaElement) {
                        MediaElement m = (MediaElement) element;
                        // The template's paths are changed only when the file was actually found
                        // and copied. Paths to missing files are kept as they were.
                        if (!TextUtils.isEmpty(m.videoCoverPath) && FileUtil.fileExists(m.videoCoverPath)) {
                            // copy videoCover
                            String coverNew = StoragePaths.getInstance().resolveVideoCoverPath(m.videoCoverPath);
                            FileUtil.copyFile(m.videoCoverPath, coverNew);
                            m.videoCoverPath = coverNew;
                        }
                        if (!TextUtils.isEmpty(m.useImage) && FileUtil.fileExists(m.useImage)) {
                            // copy useImage
                            String useImage = StoragePaths.getInstance().resolveImagePath(m.useImage);
                            FileUtil.copyFile(m.useImage, useImage);
                            m.useImage = useImage;
                        }
                    }
                }
            }
            // The new config and cover paths are derived from the old ones. Then the template, now
            // holding the rewritten media paths, is serialized to the new config path and the
            // cover file is copied. If either step fails, the method returns null.
            newUnit.projectJson = StoragePaths.getInstance().resolveConfigPath(json);
            newUnit.cover = StoragePaths.getInstance().resolveCoverPath(cover);
            boolean toSuccess = FileUtil.writeStringToFile(JSON.toJSONString(template), newUnit.projectJson);
            boolean copySuccess = FileUtil.copyFile(cover, newUnit.cover);
            if (!toSuccess || !copySuccess) {
                return null;
            }
        }
        return newUnit;
    }

    /**
     * Uses the holder-class idiom. The JVM creates INSTANCE, and so runs the constructor's
     * loading, the first time getInstance is called, and class initialization runs only once even
     * with several threads.
     */
    public static UserWorkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final UserWorkManager INSTANCE = new UserWorkManager();
    }

    /**
     * A read or parse failure is ignored and leaves userWork as it was, which is null on the first
     * load.
     */
    private synchronized void loadUserWork() {
        File userWorkFile = new File(StoragePaths.getInstance().getWorksDir(), USER_WORK_FILE_NAME);
        if (userWorkFile.exists()) {
            try {
                userWork = JSON.parseObject(FileUtil.readFileAsString(userWorkFile.getPath()), UserWork.class);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Puts the unit at the top of the list, at index 0. It changes memory only and does nothing
     * when the library or the highlight folder is missing.
     */
    public synchronized void addToHighlightFolder(UserWorkUnit unit) {
        if (unit == null) {
            return;
        }
        if (userWork == null) {
            return;
        }
        if (userWork.highlightFolder == null) {
            return;
        }
        if (userWork.highlightFolder.workUnits == null) {
            userWork.highlightFolder.workUnits = new ArrayList<>();
        }
        userWork.highlightFolder.workUnits.add(0, unit);
    }

    /**
     * Same as addToHighlightFolder, but for the main folder.
     */
    public synchronized void addToMainFolder(UserWorkUnit unit) {
        if (unit == null) {
            return;
        }
        if (userWork == null) {
            return;
        }
        if (userWork.mainFolder == null) {
            return;
        }
        if (userWork.mainFolder.workUnits == null) {
            userWork.mainFolder.workUnits = new ArrayList<>();
        }
        userWork.mainFolder.workUnits.add(0, unit);
    }

    /**
     * Does nothing without a backup. When userWork is null it reloads the file; a loaded library
     * that has no main folder is discarded and its file deleted. It then builds an empty library
     * whose main and highlight folders take their ids and names from the backup.
     */
    public synchronized void initUserWork(UserWork backupWork) {
        if (backupWork == null) {
            return;
        }
        File userWorkFile = new File(StoragePaths.getInstance().getWorksDir(), USER_WORK_FILE_NAME);
        if (userWork == null) {
            loadUserWork();
            if (userWork == null || userWork.mainFolder == null) {
                userWork = null;
                userWorkFile.delete();
            }
        }
        if (userWork != null) {
            return;
        }
        try {
            // Creates only an empty placeholder file. The new library is written to it later, by
            // saveUserWork.
            userWorkFile.createNewFile();
        } catch (IOException e) {
            userWorkFile.delete();
        }
        try {
            userWork = new UserWork();
            Folder mainFolder = new Folder();
            mainFolder.id = backupWork.mainFolder.id;
            mainFolder.name = backupWork.mainFolder.name;
            mainFolder.workUnits = new ArrayList<>();
            userWork.mainFolder = mainFolder;
            Folder highlightFolder = new Folder();
            highlightFolder.id = backupWork.highlightFolder.id;
            highlightFolder.name = backupWork.highlightFolder.name;
            highlightFolder.workUnits = new ArrayList<>();
            userWork.highlightFolder = highlightFolder;
            userWork.customFolders = new ArrayList<>();
        } catch (Exception e) {
            userWork = null;
        }
    }

    /**
     * Copies backup main-folder units into the main folder until it holds MAX_MAIN_WORK_UNITS
     * units. For example, with a 40-unit backup and 25 units already present, the total is min(30,
     * 40) = 30 and progress runs 26/30 to 30/30. The callback must be non-null, and it receives
     * onFinish on every normal return.
     */
    public synchronized void restoreFromBackup(ProgressCallback callback) {
        cancelled = false;
        UserWork backupWork = loadBackupWork();
        if (backupWork == null || backupWork.mainFolder == null || backupWork.mainFolder.workUnits == null) {
            callback.onFinish();
            return;
        }
        int toRestoreTotal = Math.min(MAX_MAIN_WORK_UNITS, backupWork.mainFolder.workUnits.size());
        callback.onStart(toRestoreTotal);
        initUserWork(backupWork);
        // Nothing to copy when the library could not be built or the main folder is already full.
        if (userWork == null || userWork.mainFolder.workUnits.size() >= MAX_MAIN_WORK_UNITS) {
            callback.onFinish();
            return;
        }
        int count = userWork.mainFolder.workUnits.size();
        int index = 0;
        // Stops when the main folder reaches the cap, when the backup runs out, or when
        // setCancelled(true) is called.
        while (count < MAX_MAIN_WORK_UNITS && index < backupWork.mainFolder.workUnits.size() && !cancelled) {
            UserWorkUnit backupUnit = backupWork.mainFolder.workUnits.get(index);
            boolean alreadyExist = false;
            for (UserWorkUnit oldUnit : userWork.mainFolder.workUnits) {
                // A backup unit is skipped when a unit with the same id is already in the main
                // folder, so running the restore again does not add duplicates.
                if (oldUnit.id == backupUnit.id) {
                    alreadyExist = true;
                    break;
                }
            }
            if (!alreadyExist) {
                UserWorkUnit newUnit = copyUnitAssets(backupUnit);
                if (newUnit != null) {
                    // A unit whose copy failed does not count toward the cap and sends no
                    // progress.
                    callback.onProgress(++count, toRestoreTotal);
                    userWork.mainFolder.workUnits.add(newUnit);
                }
            }
            index++;
        }
        // Saves even after a cancel, so the units already copied are kept. The restore is marked
        // as done only when it was not cancelled, and hasSavedWorks reads that mark.
        saveUserWork();
        if (!cancelled) {
            UserDataManager.getInstance().markSaveSdWork();
        }
        callback.onFinish();
    }

    /**
     * Adds a copy of toImportFolder just before the custom folder with id beforeFolderId. If no
     * such folder exists, nothing is added. Units that fail to copy are left out. This changes
     * memory only.
     */
    public synchronized void insertFolderBefore(long beforeFolderId, Folder toImportFolder) {
        if (userWork == null) {
            return;
        }
        if (userWork.customFolders == null) {
            return;
        }
        Folder insertFolder = new Folder();
        insertFolder.id = toImportFolder.id;
        insertFolder.name = toImportFolder.name;
        insertFolder.workUnits = new ArrayList<>();

        int index = -1;
        for (int i = 0; i < userWork.customFolders.size(); i++) {
            if (userWork.customFolders.get(i).id == beforeFolderId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            userWork.customFolders.add(index, insertFolder);
        } else {
            return;
        }

        if (toImportFolder.workUnits != null) {
            for (UserWorkUnit unit : toImportFolder.workUnits) {
                UserWorkUnit newUnit = copyUnitAssets(unit);
                if (newUnit != null) {
                    insertFolder.workUnits.add(newUnit);
                }
            }
        }
    }

    /**
     * Leaves the original unit in folderFrom and adds a copy of unitToCopyTo to folderTo. In the
     * same folder the copy goes just before the original; otherwise it goes to the top. The
     * highlight folder cannot be found through findFolderById, so it is never a source or target
     * here.
     */
    public synchronized void moveWorkUnit(UserWorkUnit oldUnitFrom, UserWorkUnit unitToCopyTo,
                                          long folderFromId, long folderToId) {
        if (unitToCopyTo.isHighlight) {
            // can not move highlight unit to folder
            return;
        }
        Folder folderFrom = findFolderById(folderFromId);
        Folder folderTo = findFolderById(folderToId);
        if (folderFrom == null || folderTo == null) {
            return;
        }
        UserWorkUnit oldUnitInFolder = null;
        for (UserWorkUnit oldUnit : folderFrom.workUnits) {
            if (oldUnit.id == oldUnitFrom.id) {
                oldUnitInFolder = oldUnit;
                break;
            }
        }
        if (oldUnitInFolder == null) {
            return;
        }
        UserWorkUnit newUnit = copyUnitAssets(unitToCopyTo);
        if (newUnit == null) {
            return;
        }
        if (folderTo.workUnits == null) {
            folderTo.workUnits = new ArrayList<>();
        }
        if (folderFromId == folderToId) {
            int index = folderTo.workUnits.indexOf(oldUnitInFolder);
            if (index >= 0) {
                folderTo.workUnits.add(index, newUnit);
            }
        } else {
            folderTo.workUnits.add(0, newUnit);
        }
    }

    /**
     * Adds a fresh folder, with the given id and name and an empty list, to the top of the custom
     * folders and saves at once. It returns the new object, not the argument.
     */
    public synchronized Folder createCustomFolder(Folder folderCreate) {
        if (userWork == null) {
            return null;
        }
        Folder newFolder = new Folder();
        newFolder.id = folderCreate.id;
        newFolder.name = folderCreate.name;
        newFolder.workUnits = new ArrayList<>();
        if (userWork.customFolders == null) {
            userWork.customFolders = new ArrayList<>();
        }
        userWork.customFolders.add(0, newFolder);
        saveUserWork();
        return newFolder;
    }

    /**
     * Deletes each unit's project JSON and cover files, then removes the folder. Returning right
     * after the removal stops iteration over the list that was just changed, which would otherwise
     * throw ConcurrentModificationException.
     */
    public synchronized void deleteCustomFolder(long folderId) {
        if (userWork == null) {
            return;
        }
        if (userWork.customFolders == null) {
            return;
        }
        for (Folder folderWithWorks : userWork.customFolders) {
            if (folderWithWorks != null && folderWithWorks.id == folderId) {
                if (folderWithWorks.workUnits != null) {
                    for (UserWorkUnit unit : folderWithWorks.workUnits) {
                        FileUtil.deleteFile(unit.projectJson);
                        FileUtil.deleteFile(unit.cover);
                    }
                }
                userWork.customFolders.remove(folderWithWorks);
                return;
            }
        }
    }

    /**
     * Removes the first unit with this id, in memory only and without deleting its files.
     * Returning right after the removal keeps the loop from going on over the changed list.
     */
    public synchronized void deleteHighlightUnit(long unitId) {
        if (userWork == null) {
            return;
        }
        if (userWork.highlightFolder == null) {
            return;
        }
        if (userWork.highlightFolder.workUnits == null) {
            return;
        }
        for (UserWorkUnit unit : userWork.highlightFolder.workUnits) {
            if (unit.id == unitId) {
                userWork.highlightFolder.workUnits.remove(unit);
                return;
            }
        }
    }

    /**
     * Same as deleteHighlightUnit, but for the main folder.
     */
    public synchronized void deleteMainUnit(long unitId) {
        if (userWork == null) {
            return;
        }
        if (userWork.mainFolder == null) {
            return;
        }
        if (userWork.mainFolder.workUnits == null) {
            return;
        }
        for (UserWorkUnit unit : userWork.mainFolder.workUnits) {
            if (unit.id == unitId) {
                userWork.mainFolder.workUnits.remove(unit);
                return;
            }
        }
    }

    /**
     * Removes the matching unit from the matching custom folder, in memory only.
     */
    public synchronized void deleteCustomFolderUnit(long folderId, long unitId) {
        if (userWork == null) {
            return;
        }
        if (userWork.customFolders == null) {
            return;
        }
        for (Folder folderWithWorks : userWork.customFolders) {
            if (folderWithWorks != null && folderId == folderWithWorks.id) {
                if (folderWithWorks.workUnits != null) {
                    for (UserWorkUnit unit : folderWithWorks.workUnits) {
                        if (unit.id == unitId) {
                            folderWithWorks.workUnits.remove(unit);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Searches the main folder and then the custom folders. The highlight folder is not searched.
     */
    public synchronized Folder findFolderById(long folderId) {
        if (userWork == null) {
            return null;
        }
        if (userWork.mainFolder != null && userWork.mainFolder.id == folderId) {
            return userWork.mainFolder;
        }
        if (userWork.customFolders == null) {
            return null;
        }
        for (Folder folderWithWorks : userWork.customFolders) {
            if (folderWithWorks != null && folderWithWorks.id == folderId) {
                return folderWithWorks;
            }
        }
        return null;
    }

    /**
     * Matches on the exact projectJson string, skipping units with an empty path. The main folder
     * is checked before the custom folders.
     */
    public synchronized Folder findFolderByProjectJson(String projectJson) {
        if (userWork == null) {
            return null;
        }
        if (userWork.mainFolder != null && userWork.mainFolder.workUnits != null) {
            for (UserWorkUnit unit : userWork.mainFolder.workUnits) {
                if (TextUtils.isEmpty(unit.projectJson)) {
                    continue;
                }
                if (unit.projectJson.equals(projectJson)) {
                    return userWork.mainFolder;
                }
            }
        }
        if (userWork.customFolders == null) {
            return null;
        }
        for (Folder folderWithWorks : userWork.customFolders) {
            if (folderWithWorks != null && folderWithWorks.workUnits != null) {
                for (UserWorkUnit unit : folderWithWorks.workUnits) {
                    if (TextUtils.isEmpty(unit.projectJson)) {
                        continue;
                    }
                    if (unit.projectJson.equals(projectJson)) {
                        return folderWithWorks;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Not synchronized: it only reads from UserWorkStore.
     */
    public UserWork loadBackupWork() {
        return UserWorkStore.getInstance().getUserWork();
    }

    /**
     * Moves the stored unit object itself to the top of the new folder, matched by id. When both
     * ids name the same folder, this moves the unit to the top. If no unit matches, nothing
     * changes.
     */
    public synchronized void transferUnitToFolder(UserWorkUnit unit, long oldFolderId, long newFolderId) {
        Folder oldFolder = findFolderById(oldFolderId);
        Folder newFolder = findFolderById(newFolderId);
        if (oldFolder == null || newFolder == null) {
            return;
        }
        if (oldFolder.workUnits == null) {
            oldFolder.workUnits = new ArrayList<>();
        }
        if (newFolder.workUnits == null) {
            newFolder.workUnits = new ArrayList<>();
        }
        UserWorkUnit oldUnit = null;
        for (UserWorkUnit candidate : oldFolder.workUnits) {
            if (candidate.id == unit.id) {
                oldFolder.workUnits.remove(candidate);
                oldUnit = candidate;
                break;
            }
        }
        if (oldUnit != null) {
            newFolder.workUnits.add(0, oldUnit);
        }
    }

    /**
     * Returns false once a restore has been marked as done. Otherwise it returns true only when
     * the backup's main folder has at least one unit.
     */
    public boolean hasSavedWorks() {
        if (UserDataManager.getInstance().hasSaveSdWork()) {
            return false; //此时不用判断backupWork的作品数量
        }
        UserWork backupWork = loadBackupWork();
        return backupWork != null && backupWork.mainFolder != null && backupWork.mainFolder.workUnits != null && !backupWork.mainFolder.workUnits.isEmpty();
    }

    public synchronized void renameFolder(long folderId, String newName) {
        Folder folder = findFolderById(folderId);
        if (folder == null) {
            return;
        }
        folder.name = newName;
        saveUserWork();
    }

    /**
     * Writes the whole in-memory library over the file. Errors are swallowed, and an empty
     * serialization is not written.
     */
    public synchronized void saveUserWork() {
        try {
            File userWorkFile = new File(StoragePaths.getInstance().getWorksDir(), USER_WORK_FILE_NAME);
            String json = JSON.toJSONString(userWork);
            if (!TextUtils.isEmpty(json)) {
                FileUtil.writeStringToFile(json, userWorkFile.getPath());
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Not synchronized, so it can run while restoreFromBackup holds the lock. restoreFromBackup
     * resets the flag to false when it starts.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Finds a unit by id, first in the main folder and then in the custom folders. It replaces
     * that unit with the toMove object at index 0, so the list keeps toMove rather than the old
     * instance. Changes memory only.
     */
    public synchronized boolean moveUnitToTop(UserWorkUnit toMove) {
        if (toMove == null || userWork == null) {
            return false;
        }
        if (userWork.mainFolder != null && userWork.mainFolder.workUnits != null) {
            for (UserWorkUnit unit : userWork.mainFolder.workUnits) {
                if (unit.id == toMove.id) {
                    userWork.mainFolder.workUnits.remove(unit);
                    userWork.mainFolder.workUnits.add(0, toMove);
                    return true;
                }
            }
        }
        if (userWork.customFolders == null) {
            return false;
        }
        for (Folder customFolder : userWork.customFolders) {
            if (customFolder != null && customFolder.workUnits != null) {
                for (UserWorkUnit unit : customFolder.workUnits) {
                    if (unit.id == toMove.id) {
                        customFolder.workUnits.remove(unit);
                        customFolder.workUnits.add(0, toMove);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finds a unit by its old project JSON path, gives it the new path, the new cover and the
     * current time, and moves it to the top of its folder. Returns whether a unit was found.
     * Changes memory only.
     */
    public synchronized boolean updateWorkUnit(String projectJsonNew, String projectJsonOld, String coverPath) {
        if (userWork == null) {
            return false;
        }
        if (userWork.mainFolder != null && userWork.mainFolder.workUnits != null) {
            for (UserWorkUnit unit : userWork.mainFolder.workUnits) {
                if (TextUtils.isEmpty(unit.projectJson)) {
                    continue;
                }
                if (unit.projectJson.equals(projectJsonOld)) {
                    unit.projectJson = projectJsonNew;
                    unit.cover = coverPath;
                    unit.saveDate = System.currentTimeMillis();
                    userWork.mainFolder.workUnits.remove(unit);
                    userWork.mainFolder.workUnits.add(0, unit);
                    return true;
                }
            }
        }
        if (userWork.customFolders == null) {
            return false;
        }
        for (Folder folderWithWorks : userWork.customFolders) {
            if (folderWithWorks != null && folderWithWorks.workUnits != null) {
                for (UserWorkUnit unit : folderWithWorks.workUnits) {
                    if (TextUtils.isEmpty(unit.projectJson)) {
                        continue;
                    }
                    if (unit.projectJson.equals(projectJsonOld)) {
                        unit.projectJson = projectJsonNew;
                        unit.cover = coverPath;
                        unit.saveDate = System.currentTimeMillis();
                        folderWithWorks.workUnits.remove(unit);
                        folderWithWorks.workUnits.add(0, unit);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The restore of saved works that My Stories offers (restoreFromBackup), reported as a sync:
     * onProgress gets the zero-based index of each copied unit, then onTransferCancelled if
     * setCancelled(true) stopped it, onTransferError if it failed, or onTransferSuccess.
     */
    public void transferUserWorks(SyncCallback callback) {
        try {
            // Runs synchronously, so the outcome below is known only after the whole restore has
            // returned.
            restoreFromBackup(new ProgressCallback() {
                @Override
                public void onStart(int total) {
                }

                @Override
                public void onProgress(int value, int total) {
                    // value is the unit count after the increment. On an empty main folder, the
                    // first copied unit reports index 0 with the message "1/12" for a 12-unit
                    // backup; with units already present, the index starts above 0.
                    callback.onProgress(value - 1, total, value + "/" + total);
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
            // Any exception thrown during the restore is reported here, and no other outcome is
            // sent.
            callback.onTransferError();
            return;
        }
        // Reads the flag after the restore has finished, so a cancel that arrives after the last
        // unit still reports as cancelled.
        if (cancelled) {
            callback.onTransferCancelled();
        } else {
            callback.onTransferSuccess();
        }
    }

    public interface SyncCallback {
        void onProgress(int index, int total, String message);

        void onTransferSuccess();

        void onTransferError();

        void onTransferCancelled();
    }

    /**
     * onStart gets the number of units to reach, onProgress gets the running unit count, and
     * onFinish marks the end of every normal return.
     */
    public interface ProgressCallback {
        void onStart(int total);

        void onProgress(int value, int total);

        void onFinish();
    }
}
