package app.analytics.debug;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Debug-only record of the analytics events sent in this process, for the event screen of the
 * debug menu. Nothing is kept unless init got true. The newest MAX_ENTRIES events are kept.
 */
public class DebugEventLog {

    private static final String TAG = "DebugEventLog";
    static final int MAX_ENTRIES = 500;

    private static volatile boolean enabled;
    private static final LinkedList<Entry> entries = new LinkedList<>();

    /** One sent event: its name and the parameter text that went with it ("" when none). */
    public static class Entry {
        public final long time;
        public final String event;
        public final String params;

        Entry(long time, String event, String params) {
            this.time = time;
            this.event = event;
            this.params = params;
        }
    }

    public static void init(boolean debugEnabled) {
        enabled = debugEnabled;
    }

    public static void logEvent(String event) {
        record(event, "");
    }

    public static void logEventWithParam(String event, String paramValue) {
        record(event, "param=" + paramValue);
    }

    public static void logEventWithType(String event, String type, String value) {
        record(event, "type=" + type + " value=" + value);
    }

    public static void logEventWithValue(String event, String paramValue) {
        record(event, "value=" + paramValue);
    }

    private static void record(String event, String params) {
        if (!enabled) {
            return;
        }
        Log.d(TAG, event + (params.isEmpty() ? "" : " " + params));
        synchronized (entries) {
            entries.addFirst(new Entry(System.currentTimeMillis(), event, params));
            while (entries.size() > MAX_ENTRIES) {
                entries.removeLast();
            }
        }
    }

    /** Sent events, newest first; only those named event when it is not null. */
    public static List<Entry> getEntries(String event) {
        synchronized (entries) {
            List<Entry> result = new ArrayList<>();
            for (Entry e : entries) {
                if (event == null || event.equals(e.event)) {
                    result.add(e);
                }
            }
            return result;
        }
    }

    /** Each event name with the number of times it was sent, most recent name first. */
    public static Map<String, Integer> getEventCounts() {
        synchronized (entries) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Entry e : entries) {
                Integer n = counts.get(e.event);
                counts.put(e.event, n == null ? 1 : n + 1);
            }
            return counts;
        }
    }

    public static void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }
}
