/*
 * Runs VideoExporter with no inputs and an output path inside a cache directory that does not
 * exist, then checks how it reports the failure. The test instance subscribes to TypedLabel on the
 * EventBus only for that run, and tearDown unregisters it. Progress values are collected through
 * the callback passed to the constructor.
 */
package com.prilaren.instories.export2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilaren.instories.R;
import com.prilaren.instories.event.TypedLabel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The story-to-video export when its output file cannot be created: it stops before any
 * encoder or GL work, reports the failure and tells the user.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExporterTest {

    /**
     * One entry for each TypedLabel posted during the run; exactly one is expected.
     */
    private final List<TypedLabel> labels = new ArrayList<>();

    @Subscribe
    public void onLabel(TypedLabel label) {
        labels.add(label);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void anUnwritableOutputStopsTheExportAndTellsTheUser() {
        EventBus.getDefault().register(this);
        List<Float> progress = new ArrayList<>();
        VideoExporter exporter = new VideoExporter(new ArrayList<>(), progress::add, 360);
        // The nested directory is never created, so the output file cannot be opened; that it
        // still does not exist afterwards shows the exporter made no parent directories.
        File missingDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "no/such/dir");

        boolean ok = exporter.runExport(new File(missingDir, "story.mp4").getPath(), 1080, 1920);

        assertFalse(ok);
        assertFalse(missingDir.exists());
        // An empty progress list shows the export stopped before reporting any progress.
        assertTrue(progress.isEmpty());
        assertEquals(1, labels.size());
        // The single label must have type 3 and text starting with "create muxer failed---".
        assertEquals(3, labels.get(0).type);
        assertTrue(labels.get(0).label.startsWith("create muxer failed---"));
        // ShadowToast keeps the text of the latest toast, which must be the create_muxer_fail
        // string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.create_muxer_fail), ShadowToast.getTextOfLatestToast());
    }
}
