/*
 * Exercises CrashRecorder: reporting crashes and ANRs, merging a repeated crash, persisting
 * entries to debug_crash_record.json, querying them by resolved state and by crash versus ANR, and
 * listing them in CrashBrowseActivity. Reports and queries finish through callbacks, so the helper
 * blocks on a CountDownLatch with a 5 s limit. Each test finds its own entry by exception message
 * or stack content instead of counting the whole list.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.crash.bean.CrashLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CrashRecorderTest {

    /**
     * Turns the callback-based queryLogs into a blocking call. The callback stores the list and
     * releases the latch, and the assertion fails if no list arrives within 5 s. resolved selects
     * resolved or open entries. exceptions selects crashes when true and ANRs when false, as the
     * ANR test shows.
     */
    private static List<CrashLog> query(boolean resolved, boolean exceptions) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<List<CrashLog>> result = new AtomicReference<>();
        CrashRecorder.getInstance().queryLogs(logs -> {
            result.set(logs);
            done.countDown();
        }, resolved, exceptions);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return result.get();
    }

    /**
     * Returns the first log whose exception message equals message, or null when none does.
     * Entries without an exception are skipped.
     */
    private static CrashLog find(List<CrashLog> logs, String message) {
        for (CrashLog log : logs) {
            if (log.exception != null && message.equals(log.exception.message)) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void recordedCrashIsListedInCrashBrowser() throws Exception {
        CountDownLatch saved = new CountDownLatch(1);
        CrashRecorder.getInstance().reportCrash(new IllegalStateException("browse me"), ok -> saved.countDown());
        assertTrue(saved.await(5, TimeUnit.SECONDS));

        CrashBrowseActivity activity = Robolectric.buildActivity(CrashBrowseActivity.class).setup().get();
        // The returned list is ignored; the call only works as a barrier. Once it returns, the
        // screen's earlier result has been delivered, and idling the main looper then lets the
        // adapter fill.
        query(false, true); // the screen's own query ran before this one on the recorder's thread
        ShadowLooper.idleMainLooper();

        ListView list = findList(activity.getWindow().getDecorView());
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is compared through String.valueOf. Its text must therefore
            // contain the exception's class and message.
            listed |= String.valueOf(list.getAdapter().getItem(i)).contains("IllegalStateException: browse me");
        }
        assertTrue(listed);
    }

    /**
     * Searches the view tree depth first and returns the first ListView found, or null when there
     * is none.
     */
    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sameCrashIsMergedAndKeptInTheFile() throws Exception {
        for (int i = 0; i < 2; i++) {
            Throwable same = new RuntimeException("twice");
            // A fixed one-frame stack trace makes the two reports match exactly. The recorder
            // therefore merges them into a single entry with crashCount 2.
            same.setStackTrace(new StackTraceElement[]{new StackTraceElement("A", "b", "A.java", 1)});
            CountDownLatch saved = new CountDownLatch(1);
            CrashRecorder.getInstance().reportCrash(same, ok -> saved.countDown());
            // Waiting for each save before the next report keeps the second report from
            // overlapping the first.
            assertTrue(saved.await(5, TimeUnit.SECONDS));
        }
        CrashLog log = find(query(false, true), "twice");
        assertEquals(2, log.crashCount);
        assertEquals(CrashLog.CRASH, log.type);

        // Reads the raw JSON in the app's files directory to show that the merged count was
        // written to disk, not only held in memory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "debug_crash_record.json");
        String json = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(json.contains("\"message\":\"twice\""));
        assertTrue(json.contains("\"crashCount\":2"));
    }

    @Test
    public void anrsAndResolvedCrashesAreQueriedApart() throws Exception {
        // Nothing waits on the ANR report itself. The test relies on the crash report that
        // follows, and on its latch, for the ANR to be recorded before the query.
        CrashRecorder.getInstance().reportAnr(null, new StackTraceElement[]{new StackTraceElement("Main", "loop", "Main.java", 7)});
        CountDownLatch saved = new CountDownLatch(1);
        CrashRecorder.getInstance().reportCrash(new RuntimeException("fixed"), ok -> saved.countDown());
        assertTrue(saved.await(5, TimeUnit.SECONDS));

        List<CrashLog> anrs = query(false, false);
        CrashLog mine = null;
        for (CrashLog log : anrs) {
            assertEquals(CrashLog.ANR, log.type);
            if (log.getStackTraceContent().contains("Main.loop(Main.java:7)")) {
                mine = log;
            }
        }
        // This ANR was reported with a null activity and is stored with an empty activity name.
        assertEquals("", mine.anr.activity);

        // Setting resolved on the returned entry is enough to move it from the open query to the
        // resolved one. The test therefore relies on queries returning the recorder's own entries.
        find(query(false, true), "fixed").resolved = true;
        assertEquals(null, find(query(false, true), "fixed"));
        assertEquals("fixed", find(query(true, true), "fixed").exception.message);
    }
}
