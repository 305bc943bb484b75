/*
 * Opens the after-save page for a still image written to the cache dir and checks its two exits.
 * The two helpers write the image and start the activity with the extras it reads. In one test the
 * home button must finish with RESULT_OK. In the other the back button must set RESULT_CANCELED,
 * and the image file must be gone once the activity is destroyed.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.prilaren.instories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The page shown after a story is saved: it previews the saved image and leads home or back.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveSuccessfullyActivityTest {

    /**
     * Writes a 90x160 green JPEG named story_1.jpg to the cache dir and returns its path; each
     * call overwrites the same file.
     */
    private static String savedStory() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "story_1.jpg");
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * The extras mark the result as an image, not a video, entered from the edit flow. visible()
     * attaches the window so the views get shown, and idling the looper runs work posted during
     * creation before the caller checks anything.
     */
    private static ActivityController<SaveSuccessfullyActivity> open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveSuccessfullyActivity.class);
        intent.putExtra("isVideo", false);
        intent.putExtra("resultPath", path);
        intent.putExtra("editType", 0);
        intent.putExtra("enterFrom", "enter_from_edit");
        ActivityController<SaveSuccessfullyActivity> controller =
                Robolectric.buildActivity(SaveSuccessfullyActivity.class, intent).setup().visible();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void savedStoryIsShownAndHomeLeavesWithOk() throws Exception {
        SaveSuccessfullyActivity activity = open(savedStory()).get();

        View content = activity.findViewById(R.id.iv_content);
        assertEquals(View.VISIBLE, content.getVisibility());
        activity.findViewById(R.id.iv_home).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backLeavesWithoutOkAndTheWorkingFileIsRemoved() throws Exception {
        String path = savedStory();
        ActivityController<SaveSuccessfullyActivity> controller = open(path);

        controller.get().findViewById(R.id.iv_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        // The whole teardown runs before the file is checked, since the removal is expected only
        // once the activity is destroyed.
        controller.pause().stop().destroy();

        // The removal may lag the destroy call, so the file is polled for up to five seconds. The
        // loop only sleeps, so the removal must complete without further main-looper work.
        long end = System.currentTimeMillis() + 5000;
        while (new File(path).exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(!new File(path).exists());
    }
}
