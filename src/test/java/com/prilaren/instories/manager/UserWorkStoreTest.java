/*
 * Exercises UserWorkStore on real files in StoragePaths2's works directory. newWork writes a
 * project JSON and a cover for each id. The first test saves the store and parses its works file
 * back with fastjson. The second copies a work into a new custom folder, then moves the original
 * there, and checks the store's folder lookups.
 */
package com.prilaren.instories.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.configmodel.UserWork;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Works storage: a saved work is read back from user_work.json, and a work copied into a folder
 * gets its own files.
 */
@RunWith(RobolectricTestRunner.class)
public class UserWorkStoreTest {

    /**
     * Builds a work for template 3 whose file names carry the id, e.g. id 41 gives config_41.json
     * and cover_41.jpg, and writes both files so copying has something to duplicate.
     */
    private UserWorkUnit newWork(long id) {
        String dir = StoragePaths2.getInstance().getWorksDir();
        UserWorkUnit unit = new UserWorkUnit();
        unit.id = id;
        unit.templateId = 3;
        unit.projectJson = dir + "config_" + id + ".json";
        unit.cover = dir + "cover_" + id + ".jpg";
        FileUtil.writeStringToFile("{\"templateId\":3}", unit.projectJson);
        FileUtil.writeStringToFile("cover", unit.cover);
        return unit;
    }

    @Test
    public void savedWorkIsReadBackFromTheFile() {
        UserWorkStore store = UserWorkStore.getInstance();
        store.addToMainFolder(newWork(41));
        Folder folder = store.createCustomFolder("Trips");
        // Writes the whole store, including the folder just created, to the works file.
        store.saveUserWork();

        File file = new File(StoragePaths2.getInstance().getWorksDir(), UserWorkStore.USER_WORK_FILE_NAME);
        // Parsed straight into UserWork, so the saved field names must match UserWork's fields.
        UserWork read = JSON.parseObject(FileUtil.readFileAsString(file.getPath()), UserWork.class);
        assertEquals(41, read.mainFolder.workUnits.get(0).id);
        assertEquals(3, read.mainFolder.workUnits.get(0).templateId);
        assertEquals("Trips", read.customFolders.get(0).name);
        // The custom folder's id survives the save unchanged.
        assertEquals(folder.id, read.customFolders.get(0).id);
    }

    @Test
    public void copiedWorkGetsItsOwnFilesAndMoveKeepsTheUnit() {
        UserWorkStore store = UserWorkStore.getInstance();
        UserWorkUnit work = newWork(42);
        store.addToMainFolder(work);
        long mainId = store.getUserWork().mainFolder.id;
        Folder folder = store.createCustomFolder("Copies");

        // Copies from the main folder, identified by mainId, into the new folder; the copy must
        // get a new id and project path, while its cover still reads back as "cover".
        UserWorkUnit copy = store.copyUnitToFolder(work, mainId, folder.id);
        assertNotNull(copy);
        assertNotEquals(work.id, copy.id);
        assertNotEquals(work.projectJson, copy.projectJson);
        assertTrue(new File(copy.projectJson).exists());
        assertEquals("cover", FileUtil.readFileAsString(copy.cover));
        // assertSame: the folder must hold the returned object itself, at index 0.
        assertSame(copy, store.findFolderById(folder.id).workUnits.get(0));

        store.moveUnitToFolder(work, mainId, folder.id);
        // After the move, the original's id must be at index 0 of the folder, where the copy was
        // before.
        assertEquals(work.id, store.findFolderById(folder.id).workUnits.get(0).id);
        // The original's project path must now resolve to the custom folder.
        assertSame(folder, store.findFolderByProjectJson(work.projectJson));
    }
}
