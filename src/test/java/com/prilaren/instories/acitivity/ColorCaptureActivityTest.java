package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.prilaren.instories.R;
import com.prilaren.instories.mediaselector.PictureSelectorActivity;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.config.PictureSelectionConfig;
import com.prilaren.instories.widget.colorcapture.ColorCaptureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Colour capture as the home screen opens it: its data-bound screens come up, and choosing a
 * photo opens the single-photo picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorCaptureActivityTest {

    private static ColorCaptureView findCaptureView(View view) {
        if (view instanceof ColorCaptureView) {
            return (ColorCaptureView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorCaptureView found = findCaptureView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void selectingAPhotoOpensTheSinglePhotoPicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ColorCaptureActivity activity = Robolectric.buildActivity(ColorCaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ColorCaptureActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ColorCaptureView captureView = findCaptureView(activity.getWindow().getDecorView());
        assertNotNull(captureView);

        captureView.findViewById(R.id.iv_select_photo).performClick();
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PictureMimeType.ofImage(), PictureSelectionConfig.getInstance().mimeType);
        assertEquals(1, PictureSelectionConfig.getInstance().maxSelectNum);
    }
}
