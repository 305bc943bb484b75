/*
 * Downloads a text file over HTTP. download queues fetch on a shared cached thread pool, then
 * passes either the UTF-8 body or an error kind and message to the callback, on that pool thread.
 * A non-200 answer becomes HttpStatusException, which is reported to CdnResManager with its status
 * code. Other I/O failures are reported with the exception and -1.
 */
package com.prilaren.instories.manager;

import com.prilaren.cdn.CdnResManager;
import com.prilaren.feedback.http.RequestError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches a config file as text on a background thread and answers on that thread. Failed CDN
 * requests are reported to CdnResManager.
 */
public class ConfigDownloader {

    public interface DownloadCallback {
        void onSuccess(String result);

        void onError(RequestError error, String errorMsg);
    }

    private static final ConfigDownloader instance = new ConfigDownloader();

    /**
     * A cached pool starts threads as needed, so concurrent downloads do not queue behind each
     * other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ConfigDownloader getInstance() {
        return instance;
    }

    public void download(final String url, final DownloadCallback callback) {
        executor.execute(() -> {
            String result;
            try {
                result = fetch(url);
            } catch (HttpStatusException e) {
                CdnResManager.getInstance().reportNetWorkRequestFailed(null, e.code, url);
                callback.onError(RequestError.SERVER, e.getMessage());
                return;
            } catch (IOException e) {
                CdnResManager.getInstance().reportNetWorkRequestFailed(e, -1, url);
                callback.onError(RequestError.NETWORK, String.valueOf(e));
                return;
            }
            // Reached only when fetch returned, so a download ends in onSuccess or onError, never
            // both.
            callback.onSuccess(result);
        });
    }

    private static class HttpStatusException extends IOException {
        final int code;

        HttpStatusException(int code, String url) {
            super("HTTP " + code + " for " + url);
            this.code = code;
        }
    }

    static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 15 seconds. A timeout surfaces as an
        // IOException and so as a NETWORK error.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("User-Agent", CdnResManager.getInstance().getUserAgent());
        try {
            int code = connection.getResponseCode();
            // Any code other than 200 is a failure, 204 included.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(code, url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
                // response declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on success and on failure, after try-with-resources has closed the stream.
            connection.disconnect();
        }
    }
}
