/*
 * Runs the Unsplash and Pixabay searches end to end against FreePhotoStandInServer, a local HTTP
 * server that is started before each test. setUp binds the server to a free port and points both
 * managers at it through their BASE_URL_PROPERTY system properties. tearDown clears the properties
 * and stops the server unless a test already did. The tests cover a full search-to-background
 * download, paging and an empty result, Pixabay's word matching and cache file name, and the null
 * result once the server is gone.
 */
package com.prilaren.instories.unsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prilaren.instories.background.pixabay.model.PixabayPhoto;
import com.prilaren.instories.background.unsplash.model.SearchRespond;
import com.prilaren.instories.background.unsplash.model.UnsplashPhoto;
import com.prilaren.instories.configmodel.Background;
import com.prilaren.instories.imagesource.BackgroundImageHelper;
import com.prilaren.instories.pixabay.PixabayManager;
import com.prilaren.instories.unsplash.server.FreePhotoStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Free photo backgrounds searched through UnsplashManager and PixabayManager, against the photo
 * APIs' stand-in on a free localhost port.
 */
@RunWith(RobolectricTestRunner.class)
public class FreePhotoSearchTest {

    /**
     * Created anew for each test, so no server state carries over between tests.
     */
    private FreePhotoStandInServer server;
    /**
     * Set when a test stops the server itself, so that tearDown does not stop it a second time.
     */
    private boolean stopped;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the system for any free port; baseUrl then gives the address actually bound.
        server = new FreePhotoStandInServer(0);
        server.start();
        // Both managers are pointed at the local server through these properties, so no request
        // goes to the public APIs.
        System.setProperty(UnsplashManager.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty(PixabayManager.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        // Cleared so that a later test does not inherit a URL for a server that is no longer
        // running.
        System.clearProperty(UnsplashManager.BASE_URL_PROPERTY);
        System.clearProperty(PixabayManager.BASE_URL_PROPERTY);
        if (!stopped) {
            server.stop();
        }
    }

    @Test
    public void searchedPhotoSetAsBackgroundDownloadsIntoTheBackgroundCache() throws Exception {
        // The server holds three photos whose ids start with "sea", and all of them fit on one
        // page of 20.
        SearchRespond respond = UnsplashManager.INSTANCE.searchPhotos("sea", 1, 20);
        assertEquals(3, respond.total);
        for (UnsplashPhoto photo : respond.results) {
            assertTrue(photo.id.startsWith("sea"));
        }
        UnsplashPhoto chosen = respond.results.get(0);
        // toPhotoDetail must carry the photographer's name over from the search result.
        assertEquals("Ana Reef", UnsplashManager.INSTANCE.toPhotoDetail(chosen).artistName);

        // Chosen as the background panel does it, then loaded as the editor loads a background.
        Background background = new Background();
        background.type = "unsplash_image";
        background.imageUrl = chosen.urls.regular;
        background.imageName = UnsplashManager.INSTANCE.getPhotoId(chosen);
        String[] loaded = new String[1];
        // The load is asynchronous: onSuccess stores the local file path, and onError stores the
        // marker "error" so that the poll ends and the path assertion fails.
        BackgroundImageHelper.INSTANCE.loadBackgroundImage(background, new BackgroundImageHelper.LoadCallback() {
            public void onLoading() {
            }

            public void onSuccess(String path) {
                loaded[0] = path;
            }

            public void onError() {
                loaded[0] = "error";
            }

            public void onColor(String color) {
            }
        });
        // Polls up to 200 times at 20 ms each, about 4 seconds, idling the main looper each time
        // so that a callback posted there can run.
        for (int i = 0; i < 200 && loaded[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The file must land where getImagePath says the editor will look for it.
        assertEquals(BackgroundImageHelper.INSTANCE.getImagePath(background), loaded[0]);
        Bitmap bitmap = BitmapFactory.decodeFile(loaded[0]);
        // Decoding the saved file shows it is a real image, 512 pixels wide like the photo the
        // server serves.
        assertEquals(512, bitmap.getWidth());
    }

    @Test
    public void unsplashSearchPagesAsAskedAndAnEmptySearchHasNoResults() {
        // Three results at two per page make two pages: page 1 holds two and page 2 the remaining
        // one, sea03.
        SearchRespond page1 = UnsplashManager.INSTANCE.searchPhotos("sea", 1, 2);
        SearchRespond page2 = UnsplashManager.INSTANCE.searchPhotos("sea", 2, 2);
        assertEquals(2, page1.results.size());
        assertEquals(2, page1.totalPages);
        assertEquals(1, page2.results.size());
        assertEquals("sea03", page2.results.get(0).id);

        // A term matching nothing gives a respond with total 0 and an empty, non-null result list.
        SearchRespond none = UnsplashManager.INSTANCE.searchPhotos("volcano", 1, 20);
        assertEquals(0, none.total);
        assertTrue(none.results.isEmpty());
    }

    @Test
    public void pixabaySearchMatchesEveryWordAndAnUnreachableHostGivesNull() {
        // Pixabay has its own SearchRespond type, written out in full because its simple name
        // clashes with the Unsplash one imported above.
        com.prilaren.instories.background.pixabay.model.SearchRespond respond =
                PixabayManager.getInstance().searchPhotos("blue", 1, 20);
        assertEquals(2, respond.total);
        for (PixabayPhoto photo : respond.hits) {
            assertTrue(photo.tags.contains("blue"));
        }
        // The cache name is the fixed prefix followed by the photo's id and ".jpg".
        assertEquals("pixabay_photo_prefix_" + respond.hits.get(0).id + ".jpg",
                PixabayManager.getInstance().getCacheFileName(respond.hits.get(0)));

        // Only one photo carries both words, so a two-word search must match every word rather
        // than any one of them.
        assertEquals(1, PixabayManager.getInstance().searchPhotos("sea sunset", 1, 20).total);

        // Stopping the server makes the host unreachable, and the search must then return null
        // rather than throw.
        server.stop();
        stopped = true;
        assertNull(PixabayManager.getInstance().searchPhotos("blue", 1, 20));
    }
}
