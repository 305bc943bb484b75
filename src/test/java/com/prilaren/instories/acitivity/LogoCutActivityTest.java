package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.R;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Logo cut as the highlight editor opens it: the picked image is cut to the square box and the
 * cut image is saved as the newest recent logo.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoCutActivityTest {

    @Test
    public void confirmSavesTheCutImageAsTheNewestLogo() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo_src.png");
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogoCutActivity.class)
                .putExtra("imagePath", image.getPath())
                .putExtra("fromType", LogoCutActivity.FROM_LOGO_UPLOAD_TYPE);
        LogoCutActivity activity = Robolectric.buildActivity(LogoCutActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && activity.findViewById(R.id.fl_border_container) != null
                && ((android.view.ViewGroup) activity.findViewById(R.id.fl_border_container)).getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        activity.findViewById(R.id.rl_square).performClick();
        Thread.sleep(250);
        activity.findViewById(R.id.iv_confirm).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String logoDir = StoragePaths2.getInstance().getLogoDir();
        List<String> recent = JSON.parseArray(FileUtil.readFileAsString(logoDir + "recentUsedLogo.json"), String.class);
        assertEquals(1, recent.size());
        assertTrue(recent.get(0).startsWith("logo_image_"));
        assertTrue(new File(logoDir + recent.get(0)).length() > 0);
    }
}
