/*
 * Starts a CdnStandInServer on a free port serving a temporary folder, sets its base URL as the
 * "instories.cdn.url" system property, and listens for ScaleTask events on the EventBus. Tests
 * write files into the served folder, enqueue a DownloadTask2 through ResManager, and wait in
 * awaitFinal for the latest event to leave the ING state. tearDown clears the property and stops
 * the server, and each test gets its own folder and port.
 */
package com.prilaren.instories.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilaren.cdn.standin.CdnStandInServer;
import com.prilaren.instories.event.FileTask;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.ResManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Resource downloads from the CDN stand-in: a file arrives with its progress events, a missing one
 * fails, and a failed one is fetched again after a pause once it is there.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CdnStandInServer server;
    private File served;
    /**
     * Written by the event subscriber and read by the polling test thread, so each access holds
     * the list's lock.
     */
    private final List<FileTask> events = new ArrayList<>();

    @Subscribe
    public void onEvent(ScaleTask event) {
        synchronized (events) {
            events.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        served = tmp.newFolder("cdn");
        // Port 0 lets the server pick a free port, which getBaseUrl then includes.
        server = new CdnStandInServer(0, served);
        System.setProperty("instories.cdn.url", server.getBaseUrl());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty("instories.cdn.url");
        server.stop();
    }

    @Test
    public void coverDownloadsToItsFileWithProgress() throws Exception {
        // 300 KiB of bytes from a fixed seed (1), the same every run and large enough to produce
        // more than two events before the end.
        byte[] data = new byte[300 * 1024];
        new Random(1).nextBytes(data);
        new File(served, "listcover_instories").mkdirs();
        Files.write(new File(served, "listcover_instories/cover_a.jpg").toPath(), data);

        DownloadTask2 cover = new DownloadTask2("listcover_instories/", "cover_a.jpg");
        // The same call answers FAIL before the download and SUCCESS after it.
        assertEquals(DownloadState.FAIL, ResManager.getInstance().downloadWidget(cover));
        ResManager.getInstance().enqueueImage(cover);
        FileTask last = awaitFinal();

        assertEquals(DownloadState.SUCCESS, last.state);
        assertEquals("listcover_instories/", last.extra);
        assertEquals("cover_a.jpg", last.filename);
        File file = ResManager.getInstance().getWidgetFile("cover_a.jpg");
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(DownloadState.SUCCESS, ResManager.getInstance().downloadWidget(cover));
        assertEquals(100, cover.getPercent());
        synchronized (events) {
            assertTrue("progress events before the end", events.size() > 2);
            // Every event but the last must be ING; only the final one may carry the end state.
            for (int i = 0; i < events.size() - 1; i++) {
                assertEquals(DownloadState.ING, events.get(i).state);
            }
        }
    }

    @Test
    public void missingFileFailsAndIsFetchedAgainAfterThePause() throws Exception {
        // The file is not served yet, so the first fetch must fail and leave no local file.
        DownloadTask2 cover = new DownloadTask2("listcover_instories/", "late.jpg");
        ResManager.getInstance().enqueueFile(cover);
        assertEquals(DownloadState.FAIL, awaitFinal().state);
        assertEquals(DownloadState.FAIL, cover.state);
        assertFalse(ResManager.getInstance().getWidgetFile("late.jpg").exists());

        new File(served, "listcover_instories").mkdirs();
        Files.write(new File(served, "listcover_instories/late.jpg").toPath(), new byte[]{1, 2, 3});
        // Clearing makes the emptiness check below see only events from the repeat request.
        synchronized (events) {
            events.clear();
        }
        // asked again at once, as a list does when it refreshes its row on the failure, it waits
        ResManager.getInstance().enqueueFile(cover);
        // 300 ms after the repeat request there must still be no event: a file that just failed is
        // held back. About 1.3 s after that request a new one must download it, so the hold has to
        // end by then.
        Thread.sleep(300);
        synchronized (events) {
            assertTrue(events.isEmpty());
        }
        Thread.sleep(1000);
        ResManager.getInstance().enqueueFile(cover);
        assertEquals(DownloadState.SUCCESS, awaitFinal().state);
        assertTrue(ResManager.getInstance().getWidgetFile("late.jpg").exists());
    }

    private FileTask awaitFinal() throws InterruptedException {
        // Polls every 20 ms for up to 10 s and returns the latest event once it is not ING; the
        // AssertionError on timeout stops a download that never finishes from hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (events) {
                if (!events.isEmpty() && events.get(events.size() - 1).state != DownloadState.ING) {
                    return events.get(events.size() - 1);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no final download event");
    }
}
