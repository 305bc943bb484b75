/*
 * Serves an HTML error page as the rate config and checks that loading it still clears the
 * first-launch flag while rateProbability stays at 0. setUp writes the served folder, starts a
 * CdnStandInServer on it and passes the server's URL to CdnResManager through a system property.
 * tearDown clears the property and stops the server.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.prilaren.cdn.CdnResManager;
import com.prilaren.cdn.standin.CdnStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.AppPrefs;

/**
 * The rate config from the CDN stand-in: a body that is not a JSON object counts as no config,
 * and the first-launch step still runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CdnStandInServer server;

    @Before
    public void setUp() throws Exception {
        File served = tmp.newFolder("cdn");
        new File(served, "dynamic_assets").mkdirs();
        // The config path under dynamic_assets holds markup, not a JSON object, which is the case
        // under test.
        Files.write(new File(served, "dynamic_assets/rate_trail.json").toPath(),
                "<html><body>Bad gateway</body></html>".getBytes(StandardCharsets.UTF_8));
        // Port 0 is passed, so the base URL is read back from the server rather than built here.
        server = new CdnStandInServer(0, served);
        System.setProperty(CdnResManager.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(CdnResManager.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void rateConfigThatIsNotJsonStillEndsTheFirstLaunch() throws Exception {
        // The result is not asserted at once. The test polls the "first" preference every 20 ms
        // for up to 10 s, because loading may finish off the calling thread.
        ConfigManager.getInstance().loadRateConfig();

        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && AppPrefs.getDefaultBoolean("first")) {
            Thread.sleep(20);
        }
        assertFalse(AppPrefs.getDefaultBoolean("first"));
        // A delta of 0 demands exactly zero: a body that is not a JSON object must leave no
        // probability set.
        assertEquals(0, ConfigManager.getInstance().rateProbability, 0);
    }
}
