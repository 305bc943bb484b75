/*
 * Tests the ColorCaptureView inside ColorCaptureActivity by writing image files into the cache
 * folder and returning them as the photo picker's result. pick() grants storage permission, opens
 * the activity and clicks iv_select_photo. It then checks the started PictureSelectorActivity and
 * the shared PictureSelectionConfig (images only, one photo). It answers that intent with a
 * LocalMedia for the file and waits until the view reports the file's path. Tests then wait on
 * getColors(), the view's list of hex strings, and compare its first entries with the colours
 * painted into the file. HomeTestSupport supplies view search, layout and polling.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.prilaren.instories.R;
import com.prilaren.instories.manager.ColorCaptureManager;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.mediaselector.PictureSelectorActivity;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.config.PictureSelectionConfig;
import com.prilaren.instories.widget.colorcapture.ColorCaptureView;
import com.prilaren.instories.widget.colorcapture.CustomSingleColorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * Colour capture as the home screen opens it: its data-bound screens come up, choosing a photo
 * opens the single-photo picker, and the picked photo's dominant colours are added as a palette.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decoding the photo file needs --add-opens java.base/java.io
public class ColorCaptureActivityTest {

    /** Colour capture as the home screen opens it, with the photo picked in the single-photo picker. */
    private static ColorCaptureView pick(File photo) {
        // Storage permission is granted before the activity is built, and the test then expects
        // the photo button to start the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ColorCaptureActivity activity = Robolectric.buildActivity(ColorCaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ColorCaptureActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        // The capture view is found by type anywhere under the decor view.
        ColorCaptureView captureView = HomeTestSupport.findView(activity.getWindow().getDecorView(), v -> v instanceof ColorCaptureView);
        assertNotNull(captureView);

        captureView.findViewById(R.id.iv_select_photo).performClick();
        ShadowLooper.idleMainLooper();

        // The intent taken from Robolectric's queue of started activities is passed back to
        // receiveResult, so the result is matched to the request that started it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), started.getComponent().getClassName());
        // The config is a shared singleton, so these checks read what the click has just set.
        assertEquals(PictureMimeType.ofImage(), PictureSelectionConfig.getInstance().mimeType);
        assertEquals(1, PictureSelectionConfig.getInstance().maxSelectNum);

        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(media)));
        HomeTestSupport.layout(activity);
        // The image path can be set by later looper work, so it is polled instead of read once.
        HomeTestSupport.waitFor(() -> photo.getPath().equals(captureView.getImagePath()));
        return captureView;
    }

    /** A 100 x 100 photo in the cache folder, its pixels row by row. */
    private static File photo(String name, int[] pixels) throws Exception {
        // createBitmap(int[], 100, 100) reads pixels row by row, so index i is at x = i % 100 and
        // y = i / 100. PNG is lossless, so the colours decode unchanged.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(pixels, 100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    @Test
    public void aPickedPhotosDominantColoursAreAddedAsAPalette() throws Exception {
        // a photo that is half red, then blue, then green
        int[] pixels = new int[100 * 100];
        for (int i = 0; i < pixels.length; i++) {
            // Rows 0-49 are red (5000 px), rows 50-79 blue (3000 px) and rows 80-99 green (2000
            // px), so the areas rank red, blue, green.
            pixels[i] = i < 5000 ? Color.RED : i < 8000 ? Color.BLUE : Color.GREEN;
        }
        ColorCaptureView captureView = pick(photo("flag.png", pixels));
        // Blue can only appear once this photo's colours are in, so it marks the end of the wait.
        HomeTestSupport.waitFor(() -> captureView.getColors().contains("#0000FF"));
        // largest area first; the fourth slot takes whatever blend the scaled edges give
        assertEquals(Arrays.asList("#FF0000", "#0000FF", "#00FF00"), captureView.getColors().subList(0, 3));

        // The count is taken just before the add click, so the check is for exactly one new
        // capture, whatever earlier tests left in the manager singleton.
        int before = ColorCaptureManager.getInstance().getCaptures().size();
        captureView.findViewById(R.id.ll_add).performClick();
        HomeTestSupport.waitFor(() -> ColorCaptureManager.getInstance().getCaptures().size() == before + 1);
        // The new capture is expected at the front of the list, holding the view's colours.
        assertEquals(captureView.getColors(), ColorCaptureManager.getInstance().getCaptures().get(0).colors);
    }

    @Test
    public void aPhotoHalfRedHalfWhiteGivesBothColours() throws Exception {
        // red and white share a hue, and they cover the same area
        int[] pixels = new int[100 * 100];
        for (int i = 0; i < pixels.length; i++) {
            // Rows 0-49 are red and rows 50-99 white, 5000 px each.
            pixels[i] = i < 5000 ? Color.RED : Color.WHITE;
        }
        ColorCaptureView captureView = pick(photo("halves.png", pixels));
        HomeTestSupport.waitFor(() -> captureView.getColors().contains("#FF0000"));

        // Compared as sets, because equal areas leave the order of the two open.
        assertEquals(new HashSet<>(Arrays.asList("#FF0000", "#FFFFFF")), new HashSet<>(captureView.getColors().subList(0, 2)));
    }

    @Test
    public void theDropperOfAnUprightPhonePhotoTakesThePhotosCentre() throws Exception {
        // stored sideways as a camera stores it (400 x 100, turned 90 degrees): red, a green band across the middle
        Bitmap stored = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        // A red 400 x 100 image with a 20 px green band at x 190-209, the centre of the long side.
        // With ROTATE_90 the upright photo is 100 x 400, and the band runs across its middle.
        stored.eraseColor(Color.RED);
        for (int x = 190; x < 210; x++) {
            for (int y = 0; y < 100; y++) {
                stored.setPixel(x, y, Color.GREEN);
            }
        }
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upright.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG is lossy even at quality 100, so the final check allows a range instead of
            // exact green.
            stored.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is added to the file after compression, since Bitmap.compress writes
        // no EXIF orientation.
        android.media.ExifInterface exif = new android.media.ExifInterface(photo.getPath());
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ColorCaptureView captureView = pick(photo);
        // The wait treats a first colour other than #FFFFFF as the sign that the photo's colours
        // are in.
        HomeTestSupport.waitFor(() -> !"#FFFFFF".equals(captureView.getColors().get(0)));

        captureView.findViewById(R.id.iv_right_color_absorption).performClick();

        // The colour that the dropper put into slot 0 passes if its green is above 200 and its red
        // below 60.
        int taken = Color.parseColor(captureView.getColors().get(0));
        assertTrue(captureView.getColors().get(0), Color.green(taken) > 200 && Color.red(taken) < 60);
    }

    @Test
    public void theSingleColourPickersKeypadSetsTheSelectedSlot() {
        ColorCaptureActivity activity = Robolectric.buildActivity(ColorCaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ColorCaptureActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ColorCaptureView captureView = HomeTestSupport.findView(activity.getWindow().getDecorView(), v -> v instanceof ColorCaptureView);
        // tapping the slot already selected opens the picker
        captureView.findViewById(R.id.v_color_1).performClick();
        CustomSingleColorView picker = HomeTestSupport.findView(activity.getWindow().getDecorView(), v -> v instanceof CustomSingleColorView);

        // fl_hex_bg switches the picker to its hex keypad, and six deletes clear a six-digit value
        // whatever it held.
        picker.findViewById(R.id.fl_hex_bg).performClick();
        for (int i = 0; i < 6; i++) {
            picker.findViewById(R.id.btn_delete).performClick();
        }
        // Typing 3 and then F gives "3F", which is padded to #00003F: blue 63, red and green 0.
        picker.findViewById(R.id.btn_3).performClick();
        picker.findViewById(R.id.btn_f).performClick();
        picker.findViewById(R.id.tv_done).performClick(); // back from the keypad
        // The second done closes the picker and removes it from the view tree, which the
        // assertNull checks.
        picker.findViewById(R.id.tv_done).performClick();

        assertEquals("#00003F", captureView.getColors().get(0));
        assertNull(HomeTestSupport.findView(activity.getWindow().getDecorView(), v -> v instanceof CustomSingleColorView));
    }
}
