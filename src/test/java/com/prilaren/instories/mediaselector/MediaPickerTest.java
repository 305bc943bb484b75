/*
 * Drives the picker screens end to end, opening them as a caller would through PictureSelector on
 * a plain host Activity. Each test builds the started picker Activity from the Intent that call
 * produced. setUp grants storage and camera permissions and fills MediaStore through
 * FakeMediaStoreProvider, so the grid loads those rows. openPicker waits for the grid to fill and
 * lays it out so its children can be clicked. One test selects photos in multi mode and follows
 * the hand-off through SelectedMedia; the other taps a video in single mode and reads the result
 * Intent.
 */
package com.prilaren.instories.mediaselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.ShowMediaNumTemplateActivity;
import com.prilaren.instories.manager.SelectedMedia;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The media picker as a screen opens it through PictureSelector, reading the device's media from
 * MediaStore (answered by FakeMediaStoreProvider).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted before media is inserted and before any picker starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        FakeMediaStoreProvider.insertDeviceMedia(app);
    }

    /**
     * Polls up to 200 times with 20 ms sleeps, idling the main looper each round; it returns
     * quietly on timeout, so callers assert the condition themselves afterwards.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Opens the picker as the selector's caller would and waits until its grid holds n items. */
    private <T extends PictureBaseActivity> T openPicker(Class<T> screen, int mimeType, int maxSelectNum,
                                                         int selectionMode, int n) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // maxSelectNum and selectionMode come from the caller and 188 is passed as it stands; the
        // item counts the tests wait for, 3 and 4, hold with isCamera(false).
        PictureSelector.create(host).openGallery(mimeType).maxSelectNum(maxSelectNum)
                .selectionMode(selectionMode).isCamera(false).forResult(188);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The started Intent must name the expected picker class, which confirms the screen chosen
        // for these options.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T picker = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.picture_recycler);
        // Waits until the adapter holds exactly n items, then asserts it in case the wait timed
        // out.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == n);
        assertEquals(n, grid.getAdapter().getItemCount());
        // Measuring and laying out the grid creates its child views, so getChildAt can return
        // them.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        return picker;
    }

    @Test
    public void pickerListsThePhotosAndHandsTheChosenOnesToTheTemplates() throws Exception {
        MultPictureSelectorActivity picker = openPicker(MultPictureSelectorActivity.class,
                PictureMimeType.ofImage(), 2, 2, 3);
        RecyclerView grid = picker.findViewById(R.id.picture_recycler);
        assertEquals("Camera Roll", ((TextView) picker.findViewById(R.id.picture_title)).getText().toString());

        // Three taps against a cap of two: the third is refused, as the "Add (2)" label shows.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        assertEquals("Add (2)", ((TextView) picker.findViewById(R.id.tv_add_picture)).getText().toString());

        picker.findViewById(R.id.tv_add_picture).performClick();
        // Pressing add starts ShowMediaNumTemplateActivity and leaves the choice in SelectedMedia,
        // in tap order.
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(ShowMediaNumTemplateActivity.class.getName(), next.getComponent().getClassName());
        List<LocalMedia> chosen = SelectedMedia.getInstance().getSelected();
        assertEquals(2, chosen.size());
        // The grid is newest first by date added: b.jpg (300), c.png (200), a.jpg (100), so the
        // two accepted taps chose b.jpg and c.png.
        assertTrue(chosen.get(0).getPath().endsWith("b.jpg"));
        assertTrue(chosen.get(1).getPath().endsWith("c.png"));
    }

    @Test
    public void singleModeReturnsTheTappedVideoAtOnce() throws Exception {
        // All kinds, one item at most, selection mode 1, and 4 items expected.
        PictureSelectorActivity picker = openPicker(PictureSelectorActivity.class, PictureMimeType.ofAll(), 1, 1, 4);
        RecyclerView grid = picker.findViewById(R.id.picture_recycler);

        // With all kinds the video, dated 400, is the newest and sits first; in single mode one
        // tap finishes the screen.
        grid.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        // obtainMultipleResult reads the chosen list back from the picker's result Intent.
        List<LocalMedia> result = PictureSelector.obtainMultipleResult(shadowOf(picker).getResultIntent());
        assertEquals(1, result.size());
        assertTrue(result.get(0).getPath().endsWith("v.mp4"));
        // The 4000 ms inserted for v.mp4 must survive into the result.
        assertEquals(4000, result.get(0).getDuration());
    }
}
