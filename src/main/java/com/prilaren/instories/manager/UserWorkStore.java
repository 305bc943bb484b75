package com.prilaren.instories.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.configmodel.UserWork;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.event.UserWorkUpdatedEvent;
import com.prilaren.instories.util.FileUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's works as saved in the app's own storage (StoragePaths2's works dir, user_work.json):
 * a main folder, a highlight folder and custom folders. Changes stay in memory until
 * saveUserWork; createCustomFolder, renameFolder and deleteCustomFolder save by themselves.
 * UserWorkManager keeps the legacy copy on shared storage and reads this store as its backup.
 */
public class UserWorkStore {

    public static final String USER_WORK_FILE_NAME = "user_work.json";
    public static final long MAIN_FOLDER_ID = 1;
    public static final long HIGHLIGHT_FOLDER_ID = 2;

    private UserWork userWork;
    private long loadedModified = -1;

    private static class InstanceHolder {
        private static final UserWorkStore INSTANCE = new UserWorkStore();
    }

    public static UserWorkStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private File getUserWorkFile() {
        return new File(StoragePaths2.getInstance().getWorksDir(), USER_WORK_FILE_NAME);
    }

    /**
     * The saved works, read from the file on first use; a fresh set of empty folders when there is
     * no readable file.
     */
    public synchronized UserWork getUserWork() {
        if (userWork == null) {
            load();
        }
        return userWork;
    }

    private void load() {
        File file = getUserWorkFile();
        UserWork loaded = null;
        if (file.exists()) {
            try {
                loaded = JSON.parseObject(FileUtil.readFileAsString(file.getPath()), UserWork.class);
            } catch (Exception e) {
                // an unreadable file gives a fresh set of folders
            }
            loadedModified = file.lastModified();
        }
        if (loaded == null || loaded.mainFolder == null) {
            loaded = new UserWork();
            loaded.mainFolder = newFolder(MAIN_FOLDER_ID, "My Stories");
        }
        if (loaded.highlightFolder == null) {
            loaded.highlightFolder = newFolder(HIGHLIGHT_FOLDER_ID, "Highlights");
        }
        if (loaded.mainFolder.workUnits == null) {
            loaded.mainFolder.workUnits = new ArrayList<>();
        }
        if (loaded.highlightFolder.workUnits == null) {
            loaded.highlightFolder.workUnits = new ArrayList<>();
        }
        if (loaded.customFolders == null) {
            loaded.customFolders = new ArrayList<>();
        }
        userWork = loaded;
    }

    private static Folder newFolder(long id, String name) {
        Folder folder = new Folder();
        folder.id = id;
        folder.name = name;
        folder.workUnits = new ArrayList<>();
        return folder;
    }

    /**
     * True when nothing is loaded yet or the file changed on disk since it was read; the next
     * getUserWork then reads it again.
     */
    public synchronized boolean needReload() {
        File file = getUserWorkFile();
        if (userWork == null || (file.exists() && file.lastModified() != loadedModified)) {
            userWork = null;
            return true;
        }
        return false;
    }

    /**
     * Writes the works; an empty result leaves the file as it is.
     */
    public synchronized void saveUserWork() {
        if (userWork == null) {
            return;
        }
        File file = getUserWorkFile();
        String json = JSON.toJSONString(userWork);
        if (!TextUtils.isEmpty(json) && FileUtil.writeStringToFile(json, file.getPath())) {
            loadedModified = file.lastModified();
        }
        // My Stories and an open folder reload on it
        EventBus.getDefault().post(new UserWorkUpdatedEvent());
    }

    public synchronized void addToMainFolder(UserWorkUnit unit) {
        if (unit != null) {
            getUserWork().mainFolder.workUnits.add(0, unit);
        }
    }

    public synchronized void addToHighlightFolder(UserWorkUnit unit) {
        if (unit != null) {
            getUserWork().highlightFolder.workUnits.add(0, unit);
        }
    }

    /**
     * The main folder or a custom folder; never the highlight folder.
     */
    public synchronized Folder findFolderById(long folderId) {
        UserWork work = getUserWork();
        if (work.mainFolder.id == folderId) {
            return work.mainFolder;
        }
        for (Folder folder : work.customFolders) {
            if (folder != null && folder.id == folderId) {
                return folder;
            }
        }
        return null;
    }

    /**
     * The folder (main or custom) holding the unit whose config is at this path.
     */
    public synchronized Folder findFolderByProjectJson(String projectJson) {
        UserWork work = getUserWork();
        List<Folder> folders = new ArrayList<>();
        folders.add(work.mainFolder);
        folders.addAll(work.customFolders);
        for (Folder folder : folders) {
            if (folder == null || folder.workUnits == null) {
                continue;
            }
            for (UserWorkUnit unit : folder.workUnits) {
                if (!TextUtils.isEmpty(unit.projectJson) && unit.projectJson.equals(projectJson)) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * A new empty custom folder first in the list; saved at once.
     */
    public synchronized Folder createCustomFolder(String name) {
        Folder folder = newFolder(newId(), name);
        getUserWork().customFolders.add(0, folder);
        saveUserWork();
        return folder;
    }

    private long lastId;

    private long newId() {
        long id = Math.max(System.currentTimeMillis(), lastId + 1);
        lastId = id;
        return id;
    }

    /**
     * A copy of the custom folder, with copies of its works' files, placed before it. Null when
     * there is no such folder.
     */
    public synchronized Folder duplicateCustomFolder(long folderId) {
        List<Folder> customFolders = getUserWork().customFolders;
        for (int i = 0; i < customFolders.size(); i++) {
            Folder source = customFolders.get(i);
            if (source != null && source.id == folderId) {
                Folder copy = newFolder(newId(), source.name);
                if (source.workUnits != null) {
                    for (UserWorkUnit unit : source.workUnits) {
                        UserWorkUnit newUnit = copyUnitFiles(unit);
                        if (newUnit != null) {
                            copy.workUnits.add(newUnit);
                        }
                    }
                }
                customFolders.add(i, copy);
                return copy;
            }
        }
        return null;
    }

    /**
     * Deletes the custom folder with its works' config and cover files; saved at once.
     */
    public synchronized void deleteCustomFolder(long folderId) {
        List<Folder> customFolders = getUserWork().customFolders;
        for (Folder folder : customFolders) {
            if (folder != null && folder.id == folderId) {
                if (folder.workUnits != null) {
                    for (UserWorkUnit unit : folder.workUnits) {
                        FileUtil.deleteFile(unit.projectJson);
                        FileUtil.deleteFile(unit.cover);
                    }
                }
                customFolders.remove(folder);
                saveUserWork();
                return;
            }
        }
    }

    public synchronized void renameFolder(long folderId, String name) {
        Folder folder = findFolderById(folderId);
        if (folder != null) {
            folder.name = name;
            saveUserWork();
        }
    }

    /**
     * Copies the work (with its config and cover files, under a new id) into the target folder:
     * right before the original when both folders are the same, else at the top. Returns the new
     * unit, or null when a folder, the unit or a file copy is missing.
     */
    public synchronized UserWorkUnit copyUnitToFolder(UserWorkUnit unit, long fromFolderId, long toFolderId) {
        Folder from = findFolderById(fromFolderId);
        Folder to = findFolderById(toFolderId);
        if (unit == null || from == null || to == null || from.workUnits == null) {
            return null;
        }
        UserWorkUnit original = null;
        for (UserWorkUnit candidate : from.workUnits) {
            if (candidate.id == unit.id) {
                original = candidate;
                break;
            }
        }
        if (original == null) {
            return null;
        }
        UserWorkUnit newUnit = copyUnitFiles(original);
        if (newUnit == null) {
            return null;
        }
        if (to.workUnits == null) {
            to.workUnits = new ArrayList<>();
        }
        if (fromFolderId == toFolderId) {
            to.workUnits.add(to.workUnits.indexOf(original), newUnit);
        } else {
            to.workUnits.add(0, newUnit);
        }
        return newUnit;
    }

    private UserWorkUnit copyUnitFiles(UserWorkUnit unit) {
        UserWorkUnit newUnit = unit.copy();
        newUnit.id = newId();
        newUnit.saveDate = System.currentTimeMillis();
        if (!TextUtils.isEmpty(unit.projectJson)) {
            newUnit.projectJson = siblingPath(unit.projectJson, newUnit.id);
            if (!FileUtil.copyFile(unit.projectJson, newUnit.projectJson)) {
                return null;
            }
        }
        if (!TextUtils.isEmpty(unit.cover)) {
            newUnit.cover = siblingPath(unit.cover, newUnit.id);
            if (!FileUtil.copyFile(unit.cover, newUnit.cover)) {
                return null;
            }
        }
        return newUnit;
    }

    /**
     * The same directory and extension, named after the id: "/w/config/7.json" gives
     * "/w/config/1700000000000.json".
     */
    private static String siblingPath(String path, long id) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : "";
        return new File(file.getParentFile(), id + extension).getPath();
    }

    /**
     * Moves the stored unit to the top of the target folder.
     */
    public synchronized void moveUnitToFolder(UserWorkUnit unit, long fromFolderId, long toFolderId) {
        Folder from = findFolderById(fromFolderId);
        Folder to = findFolderById(toFolderId);
        if (unit == null || from == null || to == null || from.workUnits == null) {
            return;
        }
        for (UserWorkUnit candidate : from.workUnits) {
            if (candidate.id == unit.id) {
                from.workUnits.remove(candidate);
                if (to.workUnits == null) {
                    to.workUnits = new ArrayList<>();
                }
                to.workUnits.add(0, candidate);
                return;
            }
        }
    }

    /**
     * Puts the given unit at the top of the folder (main or custom) holding a unit with its id.
     */
    public synchronized boolean moveUnitToTop(UserWorkUnit toMove) {
        if (toMove == null) {
            return false;
        }
        UserWork work = getUserWork();
        List<Folder> folders = new ArrayList<>();
        folders.add(work.mainFolder);
        folders.addAll(work.customFolders);
        for (Folder folder : folders) {
            if (folder == null || folder.workUnits == null) {
                continue;
            }
            for (UserWorkUnit unit : folder.workUnits) {
                if (unit.id == toMove.id) {
                    folder.workUnits.remove(unit);
                    folder.workUnits.add(0, toMove);
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void removeMainUnit(long unitId) {
        removeUnit(getUserWork().mainFolder, unitId);
    }

    public synchronized void removeHighlightUnit(long unitId) {
        removeUnit(getUserWork().highlightFolder, unitId);
    }

    public synchronized void removeCustomUnit(long folderId, long unitId) {
        Folder folder = findFolderById(folderId);
        if (folder != null && folder != getUserWork().mainFolder) {
            removeUnit(folder, unitId);
        }
    }

    /**
     * Only the list entry goes; the files stay.
     */
    private static void removeUnit(Folder folder, long unitId) {
        if (folder == null || folder.workUnits == null) {
            return;
        }
        for (UserWorkUnit unit : folder.workUnits) {
            if (unit.id == unitId) {
                folder.workUnits.remove(unit);
                return;
            }
        }
    }
}
