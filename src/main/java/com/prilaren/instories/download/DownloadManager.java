package com.prilaren.instories.download;

import com.prilaren.instories.event.FileTask;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches files over HTTP on a small thread pool, one task per URL. Each task's item gets its
 * state and percent, and an event of the item's task class is posted on the EventBus: ING while
 * bytes arrive (when the task asks for progress), then SUCCESS or FAIL. A file is written under a
 * temporary name and renamed when complete, so a file that exists is always whole.
 */
public class DownloadManager {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static volatile DownloadManager instance;

    /**
     * A failed URL is fetched again only after this pause: lists refresh their rows on every event,
     * failures included, and each refresh asks for the file again, which would otherwise retry it
     * without end while the host can't be reached.
     */
    private static final long RETRY_PAUSE_MS = 1000;

    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private final Map<String, Long> failedAt = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Queues the task unless a task for the same URL is running or done; a failed one is retried
     * once the retry pause has passed.
     */
    public void enqueue(final DownloadTask task) {
        synchronized (tasks) {
            DownloadTask old = tasks.get(task.url);
            if (old != null && old.state != DownloadState.FAIL) {
                return;
            }
            Long failed = failedAt.get(task.url);
            if (failed != null && new Date().getTime() - failed < RETRY_PAUSE_MS) {
                return;
            }
            markStarted(task);
        }
        executor.execute(() -> run(task));
    }

    /**
     * Runs the task on the calling thread and returns its final state.
     */
    public DownloadState downloadSync(DownloadTask task) {
        synchronized (tasks) {
            markStarted(task);
        }
        run(task);
        return task.state;
    }

    /**
     * The state of the task for this URL; FAIL when there is none.
     */
    public DownloadState getState(String url) {
        DownloadTask task = url == null ? null : tasks.get(url);
        if (task == null || task.state == null) {
            return DownloadState.FAIL;
        }
        return task.state;
    }

    private void markStarted(DownloadTask task) {
        task.state = DownloadState.ING;
        if (task.item != null) {
            task.item.state = DownloadState.ING;
            task.item.setPercent(0);
        }
        tasks.put(task.url, task);
    }

    private void run(DownloadTask task) {
        File tmp = new File(task.file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection connection = null;
        try {
            File parent = task.file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + task.url);
            }
            long total = connection.getContentLengthLong();
            long read = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    read += len;
                    if (task.notifyProgress && total > 0 && task.item != null) {
                        int percent = (int) (read * 100 / total);
                        // 100 is reported by the SUCCESS event once the file is in place.
                        if (percent != task.item.getPercent() && percent < 100) {
                            task.item.setPercent(percent);
                            post(task);
                        }
                    }
                }
            }
            if (task.file.exists()) {
                task.file.delete();
            }
            if (!tmp.renameTo(task.file)) {
                throw new IOException("cannot move " + tmp + " to " + task.file);
            }
            task.state = DownloadState.SUCCESS;
            if (task.item != null) {
                task.item.setPercent(100);
                task.item.state = DownloadState.SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            failedAt.put(task.url, new Date().getTime());
            task.state = DownloadState.FAIL;
            if (task.item != null) {
                task.item.state = DownloadState.FAIL;
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        post(task);
    }

    /**
     * Builds the item's event through its (Object, Object, String) constructor with the item, the
     * relative dir and the name, stamps the task's state and posts it.
     */
    private void post(DownloadTask task) {
        Class clazz = task.item == null ? FileTask.class : task.item.getTaskClass();
        try {
            Constructor constructor = clazz.getConstructor(Object.class, Object.class, String.class);
            FileTask event = (FileTask) constructor.newInstance(task.item, task.relativeDir, task.name);
            event.state = task.state;
            EventBus.getDefault().post(event);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
