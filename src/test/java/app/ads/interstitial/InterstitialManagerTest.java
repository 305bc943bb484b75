/*
 * Checks that the interstitial asked for during application start-up ends in a failed load, and
 * that a later request to AdManager to show a popup reports that nothing was shown. The dismiss
 * callback must never run. The test idles the main looper between steps so that callbacks posted
 * there run before it reads the manager's fields.
 */
package app.ads.interstitial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ads.core.AdManager;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    @Test
    public void requestAtStartReachesNoFillAndNoAdIsShown() {
        // MyApplication ran the ads start-up, which asked AdMob for an interstitial.
        assertTrue(AdManager.getInstance().isInitialized());
        // This runs the load callbacks queued on the main thread, so loadFailed and
        // admobInterstitial describe the finished request rather than one still pending.
        ShadowLooper.idleMainLooper();
        InterstitialManager manager = InterstitialManager.getInstance();
        assertTrue(manager.loadFailed);
        assertNull(manager.admobInterstitial);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean dismissed = new AtomicBoolean();
        // With no ad loaded, the show call returns false. The third argument, the dismiss
        // callback, must stay unset even after the looper runs again.
        assertFalse(AdManager.getInstance().showPopupAdWithListeners(new View(activity), null, () -> dismissed.set(true)));
        ShadowLooper.idleMainLooper();
        assertTrue(manager.loadFailed);
        assertFalse(dismissed.get());
    }
}
