package com.garviria.animatedstory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garviria.instories.R;
import com.prilaren.instories.acitivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    @Test
    public void theSecondSaveAsksForARatingAndHomeGoesToTheMainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class);
        intent.putExtra("path", "/missing/story.mp4");
        intent.putExtra("group", "Minimal");
        Robolectric.buildActivity(SaveActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        SaveActivity second = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());

        second.findViewById(R.id.iv_home).performClick();
        Intent home = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }
}
