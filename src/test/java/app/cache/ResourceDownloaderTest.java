/*
 * Downloads a 100 KiB file of random bytes as a filter's lookup image from a local
 * CdnStandInServer. It checks the file's length, the result of ensureFilter before and after the
 * download, and the progress events. setUp registers the test on the default EventBus so that
 * onFilterDownload records every percent reported. tearDown unregisters the test before it clears
 * the base-URL property and stops the server.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garviria.animatedstory.bean.Filter;
import com.garviria.animatedstory.bean.event.FilterDownloadEvent;
import com.prilaren.cdn.CdnResManager;
import com.prilaren.cdn.standin.CdnStandInServer;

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

import app.download.DownloadState;

/**
 * The animated stories' downloads: a filter's lookup image comes from the CDN stand-in with its
 * progress events, ending at 100 percent.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CdnStandInServer server;
    /**
     * Holds the percents reported by each FilterDownloadEvent. Access is synchronized on the list
     * itself, because events may arrive on another thread while the test thread reads it.
     */
    private final List<Integer> percents = new ArrayList<>();

    @Subscribe
    public void onFilterDownload(FilterDownloadEvent event) {
        synchronized (percents) {
            percents.add(((Filter) event.target).getPercent());
        }
    }

    @Before
    public void setUp() throws Exception {
        File served = tmp.newFolder("cdn");
        new File(served, ResourceDownloader.filterDir).mkdirs();
        // Seed 2 makes the bytes the same on every run. Their count, 100 × 1024 = 102400, is the
        // length expected at the end.
        byte[] data = new byte[100 * 1024];
        new Random(2).nextBytes(data);
        Files.write(new File(served, ResourceDownloader.filterDir + "lut_test.png").toPath(), data);
        server = new CdnStandInServer(0, served);
        System.setProperty(CdnResManager.BASE_URL_PROPERTY, server.getBaseUrl());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty(CdnResManager.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void filterImageDownloadsWithProgress() throws Exception {
        Filter filter = new Filter();
        filter.lookUpImage = "lut_test.png";
        // Before any download the file is absent, so ensureFilter returns FAIL. This also proves
        // that the later SUCCESS comes from this download.
        assertEquals(DownloadState.FAIL, ResourceDownloader.getInstance().ensureFilter("lut_test.png"));
        ResourceDownloader.getInstance().downloadFilter(filter);

        File file = ResourceDownloader.getInstance().getFilterFile("lut_test.png");
        long end = System.currentTimeMillis() + 10000;
        // Waits until the file exists and the filter reports 100, polling every 20 ms. After 10 s
        // it gives up so that the assertions below report the failure.
        while (System.currentTimeMillis() < end && !(file.exists() && filter.getPercent() == 100)) {
            Thread.sleep(20);
        }
        assertTrue(file.exists());
        assertEquals(100 * 1024, file.length());
        assertEquals(DownloadState.SUCCESS, ResourceDownloader.getInstance().ensureFilter("lut_test.png"));
        synchronized (percents) {
            // More than one event shows that progress was reported along the way and not only at
            // the end. The last value must be 100.
            assertTrue(percents.size() > 1);
            assertEquals(100, (int) percents.get(percents.size() - 1));
        }
    }
}
