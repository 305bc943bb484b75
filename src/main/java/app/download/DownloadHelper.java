/*
 * Downloads a task's URL to its file through one shared OkHttp client, either asynchronously with
 * startDownload or blocking on the caller's thread with executeDownload. The tasks map, keyed by
 * URL, holds each download in flight, so a second request for the same URL is refused while the
 * earlier entry is not FAIL; entries are removed when a download ends. Both paths write the body
 * to the target path plus "temp" in 2048-byte chunks, report each chunk through
 * DownloadTask.updateProgress, then rename the temp file onto the real file. Failures go to the
 * task's fail method, and non-2xx codes and async network errors are also reported to the CDN
 * resource manager.
 */
package app.download;

import android.text.TextUtils;

import app.cache.ConfigManager;
import app.net.http.HttpClientProvider;

import com.prilaren.cdn.CdnAnalyzer;
import com.prilaren.cdn.CdnResManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadHelper {

    private static final String TAG = "DownloadHelper";
    private static DownloadHelper instance = new DownloadHelper();
    private OkHttpClient httpClient;
    /**
     * A concurrent map lets OkHttp callback threads remove entries while the synchronized code
     * adds them; one entry per URL at a time.
     */
    private Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static DownloadHelper getInstance() {
        return instance;
    }

    private DownloadHelper() {
        httpClient = HttpClientProvider.getClient();
    }

    /**
     * Synchronized on the same monitor as the block in executeDownload, so the duplicate check and
     * the put happen atomically across both paths.
     */
    public synchronized void startDownload(DownloadTask task) {
        // Captured before the request so the CDN analysis can measure time from entry to response.
        final long intoDownloadTime = System.currentTimeMillis();
        // 如果在下载列表里 则直接不进行该操作
        DownloadTask tmpTask = tasks.get(task.url);
        // An entry in state ING or SUCCESS blocks the new task, which only copies that state; a
        // FAIL entry is replaced by the new task.
        if (tmpTask != null && tmpTask.state != DownloadState.FAIL) {
            task.state = tmpTask.state;
            return;
        }

        String ua = CdnResManager.getInstance().getUserAgent();
        String tag = "userAgent:2 " + ua;
        Request.Builder builder = new Request.Builder()
                                        .url(task.url)
                                        .addHeader("User-Agent", CdnResManager.getInstance().getUserAgent())
                                        .tag(task.url);
        Request request = builder.build();
        // Registered before enqueue so that a concurrent call for the same URL sees it as ING and
        // returns.
        tasks.put(task.url, task);
        task.state = DownloadState.ING;
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                String msg = "下载文件失败: " + task.file.getName();
                // fail marks the task FAIL and posts its event; removing the entry afterwards lets
                // a later request retry the URL.
                task.fail(msg);
                tasks.remove(task.url);
                CdnResManager.getInstance().reportNetWorkRequestFailed(e, -1, task.url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // CDN analysis runs only once the config manager reports it is initialized.
                if (ConfigManager.getInstance().isInitialized()) {
                    CdnAnalyzer.buildCdnAnalyseString(response, intoDownloadTime);
                }

                // The body goes to a sibling file named file path plus "temp", so the target path
                // only appears after the rename; a leftover temp from an earlier attempt is
                // deleted first.
                File tempFile = new File(task.file + "temp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                int len;
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    // totalBytes is the denominator that updateProgress uses to compute the
                    // percent.
                    task.setTotalBytes(response.body().contentLength());
                    // Non-2xx status: the task fails, the URL is freed and the HTTP code is
                    // reported, with no file written.
                    if (!response.isSuccessful()) {
                        String msg = "404 not found " + task.url;
                        task.fail(msg);
                        tasks.remove(task.url);
                        CdnResManager.getInstance().reportNetWorkRequestFailed(null, response.code(), task.url);
                        return;
                    }
                    is = response.body().byteStream();
                    fos = new FileOutputStream(tempFile);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        // Each chunk advances progress; updateProgress marks the task SUCCESS when
                        // the overall percent reaches 100.
                        task.updateProgress(len);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                    // The rename runs only after the whole body is written and both streams are
                    // closed.
                    tempFile.renameTo(task.file);
                } catch (IOException e) {
                    e.printStackTrace();
                    String msg = "写文件失败: " + task.file.getName();
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ex) {
                        // A failure while closing replaces the write-error message.
                        msg = "关闭流失败: " + task.file.getName();
                    }
                    task.fail(msg);
                }

                // Reached after success or a write error, freeing the URL either way.
                tasks.remove(task.url);
            }
        });
    }

    /**
     * A URL with no entry in tasks, including one whose download has ended and been removed,
     * reports FAIL.
     */
    public DownloadState getDownloadState(String url) {
        DownloadTask task = tasks.get(url);
        return task == null ? DownloadState.FAIL : task.state;
    }

    /**
     * 执行下载
     *
     * @return 异常信息，成功返回null
     */
    public String executeDownload(DownloadTask task) {
        // Blocking variant: runs the request on the calling thread and returns null on success, or
        // else the failure message that was also passed to task.fail.
        final long intoDownloadTime = System.currentTimeMillis();
        // A null or empty URL fails before registration, so nothing is added to tasks.
        if (TextUtils.isEmpty(task.url)) {
            String msg = "url 为空: " + task.file.getName();
            task.fail(msg);
            return msg;
        }

        Request request;
        // Only the duplicate check and the registration hold the lock; the network call runs
        // outside it.
        synchronized (this) {
            // 如果在下载列表里 则直接不进行该操作
            DownloadTask tmpTask = tasks.get(task.url);
            // A duplicate here fails the new task and returns a message rather than copying the
            // running task's state.
            if (tmpTask != null && tmpTask.state != DownloadState.FAIL) {
                String msg = "已在下载队列: " + task.file.getName();
                task.fail(msg);
                return msg;
            }
            String ua = CdnResManager.getInstance().getUserAgent();
            String tag = "userAgent:3 " + ua;
            request = new Request.Builder()
                    .url(task.url)
                    .addHeader("User-Agent", CdnResManager.getInstance().getUserAgent())
                    .build();

            tasks.put(task.url, task);
        }

        task.state = DownloadState.ING;
        String msg = null;
        FileOutputStream fos = null;
        InputStream is = null;

        String url = "url: " + task.url;
        try {
            // An IOException from execute goes to the outer catch; stream errors while writing are
            // handled by the inner catch.
            Response response = httpClient.newCall(request).execute();

            // The early return skips the removal at the end, so the entry is removed here.
            if (!response.isSuccessful()) {
                msg = "404 not found " + task.url;
                task.fail(msg);
                tasks.remove(task.url);
                CdnResManager.getInstance().reportNetWorkRequestFailed(null, response.code(), task.url);
                String temps = "response: " + msg;
                return msg;
            }

            String temps = "response: " + task.url;

            if (ConfigManager.getInstance().isInitialized()) {
                CdnAnalyzer.buildCdnAnalyseString(response, intoDownloadTime);
            }

            File tempFile = new File(task.file + "temp");
            if (tempFile.exists()) {
                tempFile.delete();
            }

            int len;
            byte[] buf = new byte[2048];

            try {
                task.setTotalBytes(response.body().contentLength());
                if (!response.isSuccessful()) {
                    msg = "404 not found";
                    task.fail(msg);
                    tasks.remove(task.url);
                    CdnResManager.getInstance().reportNetWorkRequestFailed(null, response.code(), task.url);
                    return msg;
                }
                is = response.body().byteStream();
                fos = new FileOutputStream(tempFile);
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    task.updateProgress(len);
                }
                fos.flush();
                is.close();
                fos.close();
                tempFile.renameTo(task.file);
            } catch (IOException e) {
                e.printStackTrace();
                msg = "写文件失败: " + task.file.getName();
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ex) {
                    msg = "关闭流失败: " + task.file.getName();
                }
                task.fail(msg);
            }
        } catch (IOException e) {
            // Request-level failure; the entry is still removed below.
            e.printStackTrace();
            msg = "下载错误: " + task.file.getName();
            task.fail(msg);
        }
        // Runs after success and after either caught error, so the URL can be downloaded again.
        tasks.remove(task.url);
        return msg;
    }
}
