/*
 * Fetches a URL with a plain HTTP GET on a shared cached thread pool and hands the body, decoded
 * as UTF-8, to the callback on the worker thread. Each call to get runs one task. A non-200 status
 * is reported to CdnResManager with its code and then to onError as SERVER; an I/O failure,
 * timeouts included, is reported with code -1 and then to onError as NETWORK.
 */
package app.cache;

import com.prilaren.cdn.CdnResManager;
import com.prilaren.feedback.http.ErrorType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GETs a URL as text on a background thread and answers on that thread.
 */
public class HttpClient {

    public interface HttpCallback {
        void onError(ErrorType errorType, String url);

        void onSuccess(String response);
    }

    private static final HttpClient instance = new HttpClient();

    /**
     * A cached pool starts a new thread whenever no idle one exists, so parallel requests are not
     * capped.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpClient getInstance() {
        return instance;
    }

    public void get(final String url, final HttpCallback callback) {
        executor.execute(() -> {
            String body;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Connect and read each give up after 15 s; that surfaces as an IOException and
                // takes the NETWORK error path.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestProperty("User-Agent", CdnResManager.getInstance().getUserAgent());
                try {
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        // A null exception together with the HTTP status marks a server-side
                        // failure; the I/O path below passes -1 as the code instead.
                        CdnResManager.getInstance().reportNetWorkRequestFailed(null, code, url);
                        callback.onError(ErrorType.SERVER, url);
                        return;
                    }
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        // All bytes are collected before decoding, so a multibyte UTF-8 character
                        // split across two 8 KB reads still decodes correctly.
                        body = out.toString("UTF-8");
                    }
                } finally {
                    // Runs after the non-200 onError returns as well as after a full read, so the
                    // connection is released on both paths.
                    connection.disconnect();
                }
            } catch (IOException e) {
                CdnResManager.getInstance().reportNetWorkRequestFailed(e, -1, url);
                callback.onError(ErrorType.NETWORK, url);
                return;
            }
            // Called outside the try, so an exception thrown by the callback is never reported as
            // a network failure.
            callback.onSuccess(body);
        });
    }
}
