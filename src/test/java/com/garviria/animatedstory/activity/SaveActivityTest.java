/*
 * Runs SaveActivity under Robolectric in two flows. The first launches it twice with the same
 * intent and expects no dialog after the first launch, a dialog after the second, and the home
 * view to start MainActivity. The second flow writes a real video file and registers an Instagram
 * package, then checks the intent handed on by the share view.
 */
package com.garviria.animatedstory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.garviria.instories.R;
import com.prilaren.instories.acitivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    @Test
    public void theSecondSaveAsksForARatingAndHomeGoesToTheMainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class);
        intent.putExtra("path", "/missing/story.mp4");
        intent.putExtra("group", "Minimal");
        Robolectric.buildActivity(SaveActivity.class, intent).setup();
        // Runs whatever the activity posted to the main looper, so a posted dialog would already
        // be showing before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Same intent again: the only difference from the first launch is that one has already run
        // in this process.
        SaveActivity second = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());

        second.findViewById(R.id.iv_home).performClick();
        // Robolectric records each intent passed to startActivity, and this returns the oldest one
        // not yet read.
        Intent home = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void shareHandsTheSavedVideoToInstagramAsAVideo() throws Exception {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Adding the package to the shadow package manager makes it look installed to the
        // activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "story.mp4");
        // Sixteen zero bytes are enough for the file to exist, unlike the "/missing" path in the
        // first test.
        Files.write(video.toPath(), new byte[16]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).putExtra("path", video.getPath());
        ActivityController<SaveActivity> save = Robolectric.buildActivity(SaveActivity.class, intent).setup();
        SaveActivity activity = save.get();

        activity.findViewById(R.id.fl_share).performClick();
        // The started intent wraps the real share intent in EXTRA_INTENT, as a chooser intent
        // does, so the checks read the inner one.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", shared.getPackage());
        assertEquals("video/*", shared.getType());
        // stops the player's render thread
        save.pause().stop().destroy();
    }
}
