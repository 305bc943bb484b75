/*
 * Checks the hidden debug trigger. Five quick taps on the trigger view open DebugMenuDialog, and
 * its crash item closes the dialog and starts CrashBrowseActivity. A menu initialised as disabled
 * attaches no click listener, and a pause of more than 500 ms between taps restarts the count. The
 * menu's state lives in static calls, so each test calls init before attachTrigger, and the first
 * test detaches at its end.
 */
package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.prilaren.common.R;
import com.prilaren.crash.acitivity.CrashBrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {

    @Test
    public void fiveQuickTapsOpenTheMenuWhichOpensTheCrashBrowser() throws Exception {
        // Sleeping past the 500 ms window clears any tap count left by an earlier test, so exactly
        // five taps are needed here.
        Thread.sleep(600); // taps of an earlier test no longer count
        DebugMenu.init(true, RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View trigger = new View(activity);
        DebugMenu.attachTrigger(trigger);

        for (int i = 0; i < 4; i++) {
            trigger.performClick();
        }
        // Four taps must not open anything; the fifth does.
        assertNull(ShadowDialog.getLatestDialog());
        trigger.performClick();

        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof DebugMenuDialog);
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.tv_crash_debug).performClick();
        // Clicking the crash item dismisses the menu before it starts the browser.
        assertFalse(menu.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrashBrowseActivity.class.getName(), started.getComponent().getClassName());
        DebugMenu.detach();
    }

    @Test
    public void slowTapsAndADisabledMenuOpenNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View trigger = new View(activity);

        DebugMenu.init(false, RuntimeEnvironment.getApplication());
        DebugMenu.attachTrigger(trigger);
        // After init(false), attachTrigger leaves the view with no click listener at all.
        assertFalse(trigger.hasOnClickListeners());

        DebugMenu.init(true, RuntimeEnvironment.getApplication());
        DebugMenu.attachTrigger(trigger);
        for (int i = 0; i < 5; i++) {
            trigger.performClick();
            // Taps 0 to 2 count, then the 600 ms pause restarts the count. Taps 3 and 4 make only
            // two, so no dialog appears.
            Thread.sleep(i == 2 ? 600 : 0); // a gap over 500 ms restarts the count
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
