/*
 * Verifies two logging paths. App events reach Firebase Analytics with their names and values
 * rewritten, and the test reads them back from Robolectric's log under FirebaseAnalytics.TAG.
 * DebugEventLog keeps the raw, unrewritten values, but only between init(true) and init(false).
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prilaren.instories.manager.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.analytics.debug.DebugEventLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    /**
     * Gathers the message of every log item under the Firebase tag, in logged order. The tests
     * only check whether a line is present, so earlier lines do not matter.
     */
    private static List<String> firebaseLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FirebaseAnalytics.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void appEventIsLoggedWithASanitizedName() {
        // The expected output shows the rewrite: the apostrophe, the hyphen and the inner spaces
        // each become an underscore, and the trailing space is dropped.
        Analytics.logEditPageEvent("tap it's save-button ");
        assertTrue(firebaseLines().contains("event 编辑页 content_type=tap_it_s_save_button"));
    }

    @Test
    public void debugLogKeepsRawValuesOnlyWhileEnabled() {
        // While the log is disabled, nothing is stored, even under the rewritten key. Once it is
        // enabled, the entry is keyed by the raw event name and keeps the raw parameter "raw
        // value".
        DebugEventLog.init(false);
        AnalyticsTracker.logEvent("hidden event");
        assertTrue(DebugEventLog.getEntries("hidden_event").isEmpty());

        DebugEventLog.init(true);
        AnalyticsTracker.logEventWithParam("shown event", "raw value");
        assertEquals("param=raw value", DebugEventLog.getEntries("shown event").get(0).params);
        AnalyticsTracker.logEventWithKeyValue("key", "kv", "a b");
        assertTrue(firebaseLines().contains("event kv key=a_b"));
        // Switches the debug log off again so that it is disabled for the tests that follow.
        DebugEventLog.init(false);
    }
}
