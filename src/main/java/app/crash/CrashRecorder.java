/*
 * Keeps a list of distinct crashes and ANRs, both in memory and in the app's files directory as
 * debug_crash_record.json. The single instance loads that file on first use. reportCrash and
 * reportAnr queue work on a one-thread executor, which merges the event into a matching record or
 * adds a new one and then rewrites the whole file. flush and queryLogs use the same executor, so
 * all these tasks run one at a time in submission order, and a query sees every report submitted
 * before it. Records are told apart by type: 0 for exceptions, 1 for ANRs.
 */
package app.crash;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.crash.bean.AnrLog;
import com.prilaren.crash.bean.CrashLog;
import com.prilaren.crash.bean.ExceptionLog;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CrashRecorder {

    private static final String TAG = "b";

    private static CrashRecorder instance;
    /**
     * Loaded once in the constructor; a missing or unreadable file gives an empty LinkedList.
     * Changed only by tasks running on the executor.
     */
    private List<CrashLog> crashLogs;

    /**
     * One worker thread, so record, save and query tasks never overlap and run in the order
     * queued.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private CrashRecorder() {
        crashLogs = loadRecords();
    }

    /**
     * Sorts newest first because the arguments are swapped: lastCrashTime 200 comes before 100.
     */
    private Comparator<CrashLog> comparator = new Comparator<CrashLog>() {
        @Override
        public int compare(CrashLog o1, CrashLog o2) {
            return Long.compare(o2.lastCrashTime, o1.lastCrashTime);
        }
    };

    /**
     * Looks for an earlier ANR record whose AnrLog matches by equalsObj. A match is updated in
     * place; otherwise a new record is appended. Either way the type is set to 1, the time to now,
     * the count goes up by one and resolved is cleared, so a repeat reopens a record marked
     * resolved. Example: a first stall gives crashCount 1, and the same stall again gives 2.
     */
    private synchronized CrashLog recordAnr(final String activity, final StackTraceElement[] stackTraces) {
        AnrLog anrPart = new AnrLog(activity, stackTraces);
        boolean foundInRecords = false;
        CrashLog foundCrashLog = null;
        for (CrashLog crashLog : crashLogs) {
            if (crashLog.type == 1 && crashLog.anr != null) {
                if (crashLog.anr.equalsObj(anrPart)) {
                    foundInRecords = true;
                    foundCrashLog = crashLog;
                    break;
                }
            }
        }
        if (!foundInRecords) {
            foundCrashLog = new CrashLog();
            foundCrashLog.anr = anrPart;
            crashLogs.add(foundCrashLog);
        }
        foundCrashLog.type = 1;
        foundCrashLog.lastCrashTime = System.currentTimeMillis();
        foundCrashLog.crashCount++;
        foundCrashLog.resolved = false;
        return foundCrashLog;
    }

    /**
     * Same merge as recordAnr, but for type 0 records, keyed by an ExceptionLog built from class
     * name, message and stack.
     */
    private synchronized CrashLog recordException(Throwable throwable) {
        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        String className = throwable.getClass().getCanonicalName();
        String msg = throwable.getMessage();

        // getCanonicalName returns null for anonymous and local classes, and getMessage may be
        // null; both become empty strings before the ExceptionLog is built.
        if (className == null) {
            className = "";
        }
        if (msg == null) {
            msg = "";
        }

        ExceptionLog exceptionPart = new ExceptionLog(className, msg, stackTraceElements);
        boolean foundInRecords = false;
        CrashLog foundCrashLog = null;
        for (CrashLog crashLog : crashLogs) {
            if (crashLog.type == 0 && crashLog.exception != null) {
                if (crashLog.exception.equalsObj(exceptionPart)) {
                    foundInRecords = true;
                    foundCrashLog = crashLog;
                    break;
                }
            }
        }
        if (!foundInRecords) {
            foundCrashLog = new CrashLog();
            foundCrashLog.exception = exceptionPart;
            crashLogs.add(foundCrashLog);
        }
        foundCrashLog.type = 0;
        foundCrashLog.lastCrashTime = System.currentTimeMillis();
        foundCrashLog.crashCount++;
        foundCrashLog.resolved = false;
        return foundCrashLog;
    }

    /**
     * Built lazily under the class lock; the constructor reads the record file on the calling
     * thread.
     */
    public static synchronized CrashRecorder getInstance() {
        if (instance == null) {
            instance = new CrashRecorder();
        }
        return instance;
    }

    private List<CrashLog> loadRecords() {
        try {
            // Needs AppContextHolder.context to be set. If it is null, the resulting exception is
            // caught and an empty list is returned, just as for a read or parse failure.
            File file = new File(AppContextHolder.context.getFilesDir(), "debug_crash_record.json");
            if (file.exists()) {
                String json = FileUtils.readText(file.getPath());
                List result = JsonUtils.fromJson(json, new TypeReference<LinkedList<CrashLog>>() {} );
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new LinkedList<>();
    }

    private synchronized boolean saveRecords() {
        try {
            if (crashLogs == null) {
                // Nothing to write counts as success.
                return true;
            }
            File file = new File(AppContextHolder.context.getFilesDir(), "debug_crash_record.json");
            String json = JsonUtils.toJson(crashLogs);

            // Rewrites the entire file with the full list on every save.
            boolean isSuccess = FileUtils.writeText(json, file.getPath());

            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queues a save behind any pending reports; the result is not returned to the caller.
     */
    public void flush() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = saveRecords();
                String msg = "run: flush --> " + isSuccess;
            }
        });
    }

    /**
     * Filters on the executor thread and calls the callback there, not on the caller's thread.
     * Keeps records whose resolved flag equals queryResolved, and whose type is 0 when
     * queryException is true or not 0 when it is false, sorted newest first.
     */
    public synchronized void queryLogs(final ResultCallback<List<CrashLog>> callback,
                                       final boolean queryResolved,
                                       final boolean queryException // true exception , false ANR
    ) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<CrashLog> result;
                if (crashLogs == null) {
                    result = new ArrayList<>(1);
                } else {
                    result = new ArrayList<>();
                    for (CrashLog log : crashLogs) {
                        if (log.resolved == queryResolved &&
                                (log.type == 0) == queryException) {
                            result.add(log);
                        }
                    }
                    Collections.sort(result, comparator);
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public void reportAnr(final String activity, final StackTraceElement[] stackTraces) {
        // A null stack is dropped; a null activity is stored as an empty string.
        if (stackTraces == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                recordAnr(activity == null ? "" : activity, stackTraces);
                boolean isSuccess = saveRecords();
                String msg = "run: recordANR --> " + activity + "  write --> " + isSuccess;
            }
        });
    }

    /**
     * A null throwable is ignored and the callback is not called; otherwise the callback receives
     * whether the file write succeeded.
     */
    public void reportCrash(final Throwable throwable, final ResultCallback<Boolean> callback) {
        if (throwable == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                recordException(throwable);
                boolean isSuccess = saveRecords();
                String msg = "run: recordCrash --> " + throwable.getClass().getSimpleName() + "  write --> " + isSuccess;
                if (callback != null) {
                    callback.onResult(isSuccess);
                }
            }
        });
    }
}
