/*
 * Builds LocalMediaLoader over the rows FakeMediaStoreProvider inserts and checks the folders
 * queryFolders returns. The constructor takes the context, the media kind, a flag and two numbers,
 * passed as they stand. Only the effects the assertions show are relied on.
 */
package com.prilaren.instories.mediaselector.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prilaren.instories.mediaselector.FakeMediaStoreProvider;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.entity.LocalMediaFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The picker's MediaStore reading: which media kinds it keeps and how it groups albums.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaLoaderTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FakeMediaStoreProvider.insertDeviceMedia(app);
    }

    @Test
    public void loaderKeepsTheAskedKindAndGroupsAlbumsLargestFirst() {
        // Photos only: three folders, the all-photos "Camera Roll" first with three items, then
        // "Camera" with a.jpg and b.jpg.
        List<LocalMediaFolder> images = new LocalMediaLoader(app, PictureMimeType.ofImage(), false, 0, 0).queryFolders();
        assertEquals(3, images.size());
        assertEquals("Camera Roll", images.get(0).getName());
        assertEquals(3, images.get(0).getImageNum());
        assertEquals("Camera", images.get(1).getName());
        assertEquals(2, images.get(1).getImageNum());
        // Within the first folder the newest photo, b.jpg dated 300, comes first.
        assertTrue(images.get(0).getImages().get(0).getPath().endsWith("b.jpg"));

        // With the third argument set to true, the first folder rises from three items to four.
        assertEquals(4, new LocalMediaLoader(app, PictureMimeType.ofImage(), true, 0, 0).queryFolders().get(0).getImageNum());
        List<LocalMediaFolder> all = new LocalMediaLoader(app, PictureMimeType.ofAll(), false, 0, 0).queryFolders();
        // All kinds without that flag also give four items in the first folder.
        assertEquals(4, all.get(0).getImageNum());
        // A fourth argument of 3 leaves no video in the first folder; the only inserted video
        // lasts 4000 ms.
        assertEquals(0, new LocalMediaLoader(app, PictureMimeType.ofAll(), false, 3, 0).queryFolders().get(0).getImages()
                .stream().filter(m -> m.getPictureType().startsWith("video")).count());
    }
}
