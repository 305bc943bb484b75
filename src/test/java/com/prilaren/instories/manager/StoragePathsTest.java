/*
 * Checks that StoragePaths.resolveBackgroundPath maps a background file under StoragePaths2's
 * directory, as set up at Android Q, to the same file name under StoragePaths' background
 * directory. The SDK level is switched by writing Build.VERSION.SDK_INT through reflection, and
 * the field is restored after the test.
 */
package com.prilaren.instories.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Paths saved under the shared-storage root (StoragePaths2 before scoped storage) are moved to the
 * app's own root.
 */
@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {

    /**
     * Read when the test object is built, before any change, so the After method can restore the
     * runner's level.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreScopedStorage() {
        // Restores the level and reinitialises StoragePaths2 so its directories match that level
        // again for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        StoragePaths2.getInstance().initDirs();
    }

    @Test
    public void backgroundPathUnderTheOldRootMovesToTheNewRoot() {
        // StoragePaths2 computes its directories at the Q level; the level is set back before
        // StoragePaths initialises its own.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        StoragePaths2.getInstance().initDirs();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        StoragePaths paths = StoragePaths.getInstance();
        paths.initDirectories();
        String oldPath = StoragePaths2.getInstance().getBackgroundDir() + "bg_1.png";
        // The two roots must differ, or the next assertion would pass without any mapping.
        assertNotEquals(paths.getBackgroundDir() + "bg_1.png", oldPath);

        assertEquals(paths.getBackgroundDir() + "bg_1.png", paths.resolveBackgroundPath(oldPath));
    }
}
