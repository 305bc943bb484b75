/*
 * Checks how an editor frame handles a video file that holds only three bytes. The test object
 * subscribes itself to the default EventBus and keeps each TypedLabel posted while the test runs.
 * It gives the frame a 400 by 300 media element, sets the file as video content, and polls up to
 * 250 rounds of 20 ms until a toast appears. It then expects one controller-error label, the
 * create_me_fail toast and no controller on the frame.
 */
package com.prilaren.instories.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaren.instories.R;
import com.prilaren.instories.event.TypedLabel;
import com.prilaren.instories.template.entity.MediaElement;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A frame of the story editor given a video that no player can open.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditViewTest {

    /**
     * A copy-on-write list, so labels added on whichever thread EventBus delivers them can be read
     * by the test thread without locking.
     */
    private final List<TypedLabel> labels = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onLabel(TypedLabel label) {
        labels.add(label);
    }

    @After
    public void tearDown() {
        // The default bus is shared by the whole process, so a registration left behind would keep
        // collecting labels in later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aVideoThatCannotBeOpenedIsReportedAndGetsNoPlayer() throws Exception {
        EventBus.getDefault().register(this);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageEditView frame = new ImageEditView(activity, new Point(0, 0));
        frame.setMediaElement(400, 300, new MediaElement(), 1f, false, false);
        activity.setContentView(frame);
        File video = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Three arbitrary bytes make a file that exists but holds no playable video.
            out.write(new byte[]{1, 2, 3});
        }

        frame.setContent(true, video.getPath(), video.getPath(), 0, false);
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // Exactly one label is expected, so a failure reported twice would also fail the test.
        assertEquals(1, labels.size());
        assertTrue(labels.get(0).label.startsWith("create controller error---"));
        assertEquals(activity.getString(R.string.create_me_fail), ShadowToast.getTextOfLatestToast());
        assertNull(frame.getController());
    }
}
