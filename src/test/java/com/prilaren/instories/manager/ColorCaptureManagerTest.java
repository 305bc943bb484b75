/*
 * Builds a 10 × 10 bitmap of three flat colours and checks that
 * PaletteExtractor.extractColorsByHsvBucket returns them ordered by pixel count. It turns those
 * colours into hash-prefixed hex strings and stores them through ColorCaptureManager.addCapture.
 * It then checks the manager's lookups and the color_capture.json file under StoragePaths2's
 * colour-capture directory.
 */
package com.prilaren.instories.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.util.ColorUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.PaletteExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Colour capture: the palette taken from an image holds its dominant colours, largest area
 * first, and a captured palette is stored with a copy of its image.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorCaptureManagerTest {

    @Test
    public void capturedPaletteHoldsTheDominantColoursAndIsStored() throws Exception {
        int[] pixels = new int[100];
        for (int i = 0; i < 100; i++) {
            // 50 red, 30 blue and 20 green pixels, so by area the expected order is red, blue,
            // green.
            pixels[i] = i < 50 ? Color.RED : i < 80 ? Color.BLUE : Color.GREEN;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 10, 10, Bitmap.Config.ARGB_8888);
        List<Integer> extracted = PaletteExtractor.extractColorsByHsvBucket(bitmap);
        assertEquals(3, extracted.size());
        // OR-ing in 0xFF000000 forces full alpha, so only the RGB part of each extracted colour is
        // compared.
        assertEquals(Color.RED, extracted.get(0) | 0xFF000000);
        assertEquals(Color.BLUE, extracted.get(1) | 0xFF000000);
        assertEquals(Color.GREEN, extracted.get(2) | 0xFF000000);

        List<String> colors = new ArrayList<>();
        for (int color : extracted) {
            // Full alpha is forced again before conversion, so red becomes the "#FF0000" searched
            // for in the stored JSON below.
            colors.add(ColorUtils.toHexStringWithHash(color | 0xFF000000));
        }
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The bytes are arbitrary; only the file's existence at image.getPath() matters to
            // addCapture here.
            out.write(new byte[]{1, 2, 3});
        }
        ColorCaptureManager manager = ColorCaptureManager.getInstance();
        ColorCapture capture = manager.addCapture("Flags", colors, image.getPath(), 10, 10);

        // A capture added this way is typed CUSTOM_TYPE, and its imagePath must point at a file
        // that exists.
        assertEquals(ColorCapture.CUSTOM_TYPE, capture.type);
        assertTrue(new File(capture.imagePath).exists());
        assertEquals(colors, manager.findCapture(capture.id).colors);
        // The newest capture must come first in getCaptures.
        assertEquals(capture, manager.getCaptures().get(0));
        // The stored JSON must hold both the quoted name and the hex colour.
        String stored = FileUtil.readFileAsString(StoragePaths2.getInstance().getColorCaptureDir() + "color_capture.json");
        assertTrue(stored.contains("\"Flags\"") && stored.contains("#FF0000"));

        // A path with no file behind it makes addCapture return null instead of a capture.
        assertNull(manager.addCapture("Missing", colors, image.getPath() + ".gone", 10, 10));
        // The custom capture does not enter the preset list, which stays at three.
        assertEquals(3, manager.getPresetCaptures().size());
    }
}
