/*
 * Opens the photo filter page with an intent carrying a photo path and filter settings, presses
 * its buttons and checks the result intent it finishes with. The done step completes
 * asynchronously. Each test therefore polls, idling the main looper and sleeping, until the
 * activity is finishing or ten seconds pass. One test rotates a photo and checks the rendered copy
 * and its extras. The other marks a filter product bought through the billing classes and checks
 * that a photo opened with that filter's name returns it.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The photo filter page as DiyActivity opens it for a picked photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFilterActivityTest {

    @Test
    public void rotatedPhotoIsRenderedToANewFileAndReturnedWithItsEdits() throws Exception {
        // A 40x60 portrait JPEG in the app's cache dir serves as the picked photo; the known size
        // lets the rotation be checked from the saved file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoFilterActivity.class);
        intent.putExtra("enterType", 100);
        intent.putExtra("imagePath", photo.getPath());
        intent.putExtra("name", "");
        intent.putExtra("lutintensity", 1.0f);
        intent.putExtra("leaksintensity", 1.0f);
        PhotoFilterActivity activity = Robolectric.buildActivity(PhotoFilterActivity.class, intent).setup().get();

        // One rotate click is expected to give a rotation of 90 in the result.
        activity.rotateBtn.performClick();
        activity.doneBtn.performClick();
        // The ten-second deadline keeps a done step that never finishes from hanging the run; the
        // assertions below then fail on the missing result.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            // Runs the main-looper tasks posted by the background work, then sleeps briefly to let
            // that work advance.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(photo.getPath(), result.getStringExtra("srcPath"));
        // The key is spelled "rotaion" in the result intent, so it must be read as written.
        assertEquals(90, result.getIntExtra("rotaion", 0));
        assertEquals("None", result.getStringExtra("name"));
        assertArrayEquals(new float[]{0, 25, 50, 75, 100}, result.getFloatArrayExtra("allvalues"), 0.001f);
        // Turning 40x60 by 90 degrees gives a 60x40 image, so width and height swap in the saved
        // file.
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("resultPath"));
        assertEquals(60, saved.getWidth());
        assertEquals(40, saved.getHeight());
        // The value equals the saved width over height: 60 / 40 = 1.5.
        assertEquals(1.5f, result.getFloatExtra("radio", 0), 0.01f);
        // The result path must differ from the source, so the edit is written to a new file.
        assertTrue(!result.getStringExtra("resultPath").equals(photo.getPath()));
    }

    @Test
    public void boughtVipFilterOfAPhotoOpensSelectedAgain() throws Exception {
        try {
            // The product is marked purchased first so that buyInApp, run from a throwaway
            // activity, completes as a purchase; idling the looper lets its callbacks run.
            com.android.billingclient.api.BillingClient.markPurchasedForTest("com.garviria.instories.fliter", com.android.billingclient.api.BillingClient.SkuType.INAPP);
            com.prilaren.instories.billing.BillingManager.buyInApp(Robolectric.buildActivity(Activity.class).setup().get(), "com.garviria.instories.fliter", 1, "test");
            ShadowLooper.idleMainLooper();
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
            Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoFilterActivity.class);
            // Only the path and the filter name are passed; the other extras the first test sets
            // are left to the activity's defaults.
            intent.putExtra("imagePath", photo.getPath());
            intent.putExtra("name", "Kodak");
            PhotoFilterActivity activity = Robolectric.buildActivity(PhotoFilterActivity.class, intent).setup().get();

            activity.doneBtn.performClick();
            long end = System.currentTimeMillis() + 10000;
            while (!activity.isFinishing() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }

            // The bought filter's name must come back unchanged in the result.
            assertEquals("Kodak", shadowOf(activity).getResultIntent().getStringExtra("name"));
        } finally {
            // Resetting the billing state in finally keeps the purchase from leaking into later
            // tests, even when an assertion fails.
            com.android.billingclient.api.BillingClient.resetForTest();
        }
    }
}
