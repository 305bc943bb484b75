/*
 * Runs ConfigVersionManager.checkConfigUpdate against a local CdnStandInServer whose base URL
 * reaches CdnResManager through a system property. Each round, serve writes a version file and a
 * recommendation config into the served folder. The test then watches the copies saved in
 * UserDataManager's config directory. The recommendation config must be downloaded at version 7,
 * left alone when version 7 is served again, and replaced at version 8.
 */
package com.prilaren.instories.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilaren.cdn.CdnResManager;
import com.prilaren.cdn.standin.CdnStandInServer;
import com.prilaren.instories.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The config version check against the CDN stand-in: a newer remote version brings the new
 * recommendation config; the same version again fetches nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigVersionManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CdnStandInServer server;
    private File served;

    @Before
    public void setUp() throws Exception {
        // The served folder needs a config subfolder because serve writes
        // config/configVersion.json and config/templateRecommend.json into it.
        served = tmp.newFolder("cdn");
        new File(served, "config").mkdirs();
        // Port 0 asks for any free port, so the real address is read back through getBaseUrl.
        server = new CdnStandInServer(0, served);
        // Set before any check so CdnResManager resolves URLs against this server, as the test's
        // first assertion confirms.
        System.setProperty(CdnResManager.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Cleared before the server stops so later tests in the same JVM do not resolve URLs to a
        // stopped server.
        System.clearProperty(CdnResManager.BASE_URL_PROPERTY);
        server.stop();
    }

    /**
     * Overwrites both served files each round, so the latest call decides what the next check
     * sees.
     */
    private void serve(int version, String recommend) {
        FileUtil.writeStringToFile("{\"templateRecommendVersion\":" + version + "}",
                new File(served, "config/configVersion.json").getPath());
        FileUtil.writeStringToFile(recommend, new File(served, "config/templateRecommend.json").getPath());
    }

    @Test
    public void newerVersionBringsTheNewConfigAndTheSameVersionDoesNot() throws Exception {
        assertTrue(CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, "config/configVersion.json")
                .startsWith(server.getBaseUrl()));
        File saved = new File(UserDataManager.getInstance().getConfigDir(), "templateRecommend.json");
        File versionFile = new File(UserDataManager.getInstance().getConfigDir(), "configVersion.json");
        String first = "{\"noVipTemplateList\":[{\"templateId\":1,\"weight\":0.5}]}";
        serve(7, first);

        // The saved files are polled rather than read right after the call returns.
        ConfigVersionManager.getInstance().checkConfigUpdate();
        awaitContent(saved, first);
        awaitContent(versionFile, "{\"templateRecommendVersion\":7}");

        String second = "{\"noVipTemplateList\":[{\"templateId\":2,\"weight\":0.9}]}";
        serve(7, second);
        ConfigVersionManager.getInstance().checkConfigUpdate();
        // The version is still 7, so no download is expected; with nothing to wait for, a fixed
        // one-second pause gives any download time to land before the file is compared with the
        // first config.
        Thread.sleep(1000);
        assertEquals(first, FileUtil.readFileAsString(saved.getPath()));

        // Version 8 is higher than the saved 7, so the second config must now replace the first.
        serve(8, second);
        ConfigVersionManager.getInstance().checkConfigUpdate();
        awaitContent(saved, second);
    }

    /**
     * Polls every 20 ms for up to 10 s until the file exists and holds exactly content; on timeout
     * the final assertEquals reports the actual text, or null for a missing file.
     */
    private static void awaitContent(File file, String content) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (file.exists() && content.equals(FileUtil.readFileAsString(file.getPath()))) {
                return;
            }
            Thread.sleep(20);
        }
        assertEquals(content, file.exists() ? FileUtil.readFileAsString(file.getPath()) : null);
    }
}
