/*
 * Opens DiyActivity through an ActivityController with the extras the store passes, then checks
 * its view tree. countStickers counts every OKStickerView under a view, and findSticker returns
 * the first DiyStickerView in depth-first order. Each test stores its controller in the field so
 * that the @After method can pause, stop and destroy that activity. The rotation test answers the
 * picker and filter screens by taking each started-for-result intent and calling receiveResult
 * with it. It then sends two-finger MotionEvents built by twoFingers, which touch() maps into the
 * sticker's own coordinates.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prilaren.instories.R;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.widget.DiyStickerView;
import com.prilaren.instories.widget.OKStickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * The DIY highlight sticker editor as the store opens it for a blank DIY cover: adding text puts a
 * new text sticker on the canvas. A highlight group's template opens with its text.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyActivityTest {

    /**
     * Every test must assign this before anything can fail, because closeEditor dereferences it.
     */
    private ActivityController<DiyActivity> controller;

    /** The editor's window goes, so work it posts late can't lay it out in the next test. */
    @After
    public void closeEditor() {
        controller.pause().stop().destroy();
    }

    private static int countStickers(View view) {
        // Counts this view and then recurses into its children, so each sticker at any depth adds
        // one.
        int count = view instanceof OKStickerView ? 1 : 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += countStickers(group.getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void addingTextMakesATextSticker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyActivity.class)
                .putExtra("templateType", DiyActivity.TYPE_DIY)
                .putExtra("groupName", "DIY");
        controller = Robolectric.buildActivity(DiyActivity.class, intent).setup();
        DiyActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // Counted before adding, so stickers the blank editor already holds don't skew the result.
        int before = countStickers(root);

        // diy_add opens the add options, and add_text creates the sticker; the looper is idled
        // after each click so the posted work runs before the next step.
        root.findViewById(R.id.diy_add).performClick();
        ShadowLooper.idleMainLooper();
        root.findViewById(R.id.add_text).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertEquals(before + 1, countStickers(root));
    }

    @Test
    public void aHighlightTemplateOpensWithItsText() {
        // as the store and a highlight group's detail open one of the group's templates
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyActivity.class)
                .putExtra("templateId", 1001)
                .putExtra("groupName", "Beauty")
                .putExtra("workType", 0)
                .putExtra("templateType", 200);
        controller = Robolectric.buildActivity(DiyActivity.class, intent).setup();
        DiyActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        // The template must open with exactly one sticker anywhere under the decor view.
        assertEquals(1, countStickers(activity.getWindow().getDecorView()));
    }

    @Test
    public void aPhotoStickerTurnedSlowlyByTwoFingersLeavesItsStraightAngle() throws Exception {
        // Both permissions are granted up front, and the test then expects add_image to start an
        // activity for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyActivity.class)
                .putExtra("templateType", DiyActivity.TYPE_DIY)
                .putExtra("groupName", "DIY");
        controller = Robolectric.buildActivity(DiyActivity.class, intent).setup().visible();
        DiyActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 40 x 40 JPEG is enough, because only its path travels through the picker and
            // filter results.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // a photo picked in the gallery and passed through the photo filter becomes a sticker
        root.findViewById(R.id.diy_add).performClick();
        root.findViewById(R.id.add_image).performClick();
        ShadowLooper.idleMainLooper();
        // The first intent started for result is the gallery picker. Answering it starts the
        // filter screen, whose intent is taken next and answered with resultPath, srcPath and
        // radio.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(
                Collections.singletonList(new LocalMedia(photo.getPath(), 0, PictureMimeType.ofImage(), "image/jpeg"))));
        ShadowActivity.IntentForResult filter = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(filter.intent, Activity.RESULT_OK, new Intent()
                .putExtra("resultPath", photo.getPath()).putExtra("srcPath", photo.getPath()).putExtra("radio", 1f));
        ShadowLooper.idleMainLooper();
        // findSticker returns null when no DiyStickerView exists, and the getX below would then
        // throw.
        DiyStickerView sticker = findSticker(root);

        // two fingers on it turn by one degree a step, ten steps
        float x0 = sticker.getX() + sticker.getWidth() / 2f, y0 = sticker.getY() + sticker.getHeight() / 2f - 30;
        touch(sticker, twoFingers(MotionEvent.ACTION_DOWN, 1, x0, y0, 0));
        // The second finger's down carries pointer index 1 in the action's index bits, as Android
        // encodes ACTION_POINTER_DOWN for a pointer other than the first.
        touch(sticker, twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x0, y0, 0));
        // Each move turns the second finger one more degree about the first. At step 10 it is
        // about 10.4 px left (60 sin 10°) and 59.1 px down (60 cos 10°), and the sticker must show
        // more than 5 of those 10 degrees.
        for (int step = 1; step <= 10; step++) {
            touch(sticker, twoFingers(MotionEvent.ACTION_MOVE, 2, x0, y0, step));
        }
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(sticker.getRotation()), sticker.getRotation() > 5);
    }

    /** Hands the sticker a touch given in its parent's coordinates, as the parent does (the editor's control bar lies over part of it). */
    private static void touch(DiyStickerView sticker, MotionEvent event) {
        // Subtracts the sticker's left and top, then undoes its rotation and scale with the
        // inverted matrix: the same mapping a ViewGroup applies before it dispatches to a
        // transformed child.
        event.offsetLocation(-sticker.getLeft(), -sticker.getTop());
        android.graphics.Matrix inverse = new android.graphics.Matrix();
        sticker.getMatrix().invert(inverse);
        event.transform(inverse);
        sticker.dispatchTouchEvent(event);
    }

    /** A touch of one or two fingers: the second 60 px below the first, turned about it by the given degrees. */
    private static MotionEvent twoFingers(int action, int count, float x0, float y0, double degrees) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 1 sits at (x0 - 60 sin d, y0 + 60 cos d): straight below at 0 degrees, 60 px
            // to the left at 90 degrees.
            coords[i].x = i == 0 ? x0 : x0 - (float) (60 * Math.sin(Math.toRadians(degrees)));
            coords[i].y = i == 0 ? y0 : y0 + (float) (60 * Math.cos(Math.toRadians(degrees)));
        }
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static DiyStickerView findSticker(View view) {
        // Depth-first over children in index order, so the first DiyStickerView found is returned,
        // and null when there is none.
        if (view instanceof DiyStickerView) {
            return (DiyStickerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DiyStickerView found = findSticker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
