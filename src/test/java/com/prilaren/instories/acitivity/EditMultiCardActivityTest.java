package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The several-cards editor opened on a works folder: its pages, exporting every page, and the
 * page manage mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditMultiCardActivityTest {

    private static UserWorkUnit work(int templateId, long id) {
        UserWorkUnit unit = new UserWorkUnit();
        unit.id = id;
        unit.templateId = templateId;
        unit.projectJson = StoragePaths2.getInstance().getWorksDir() + "card_" + id + ".json";
        unit.cover = StoragePaths2.getInstance().getCoverDir() + "card_" + id + ".jpg";
        FileUtil.writeStringToFile(FileUtil.readAssetAsString("config/template/Template" + templateId + ".json"), unit.projectJson);
        return unit;
    }

    private static EditMultiCardActivity openFolder(int... templateIds) {
        Folder folder = UserWorkStore.getInstance().createCustomFolder("Cards");
        long id = System.currentTimeMillis();
        for (int templateId : templateIds) {
            folder.workUnits.add(work(templateId, id++));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMultiCardActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("selectPos", 0);
        intent.putExtra("unitId", folder.id);
        EditMultiCardActivity activity = Robolectric.buildActivity(EditMultiCardActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void folderOpensWithOnePagePerWorkAndAnAddPage() {
        EditMultiCardActivity activity = openFolder(1, 2);

        assertEquals(2, activity.templates.size());
        assertEquals(3, activity.editViewPager.getAdapter().getCount());
    }

    @Test
    public void savingExportsEveryPageAndOpensTheSuccessPage() throws Exception {
        EditMultiCardActivity activity = openFolder(1, 3);
        File mediaDir = new File(StoragePaths2.getInstance().getMediaDir());
        int before = count(mediaDir);

        activity.saveBtn.performClick();

        Intent next = null;
        long end = System.currentTimeMillis() + 30000;
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.runMainLooperOneTask();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(5);
        }
        assertNotNull(next);
        assertEquals(SaveSuccessfullyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, activity.exportedCount);
        assertEquals(before + 2, count(mediaDir));
        // Home on the success page goes back past the editor.
        shadowOf(activity).receiveResult(next, android.app.Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manageModeMovesAPageForward() {
        EditMultiCardActivity activity = openFolder(1, 2);
        int first = activity.templates.get(0).templateId;

        activity.manageCardBtn.performClick();
        activity.onManageMoveNext();

        assertEquals(first, activity.templates.get(1).templateId);
        assertEquals(1, activity.editViewPager.getCurrentItem());
    }

    private static int count(File dir) {
        String[] names = dir.list((d, name) -> name.startsWith("story_") && name.endsWith(".jpg"));
        return names == null ? 0 : names.length;
    }
}
