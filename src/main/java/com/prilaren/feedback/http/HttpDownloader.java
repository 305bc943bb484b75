/*
 * Fetches a URL as text in the background and hands the outcome to a DownloadCallback. download
 * queues an OkHttp call on the shared client, and onFailure or onResponse turns the result into a
 * call of onError or onSuccess.
 */
package com.prilaren.feedback.http;

import java.io.IOException;

import app.net.http.OkHttpProvider;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL as text with the app's OkHttp client; the callback runs on OkHttp's thread.
 */
public class HttpDownloader {

    public interface DownloadCallback {
        void onError(DownloadError error, String msg);

        void onSuccess(String text);
    }

    /**
     * One shared instance; it holds no state, so every caller can use the same one.
     */
    private static final HttpDownloader instance = new HttpDownloader();

    public static HttpDownloader getInstance() {
        return instance;
    }

    public void download(String url, final DownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();
        OkHttpProvider.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure becomes NETWORK, with the exception's message as msg.
                callback.onError(DownloadError.NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body on every path, including the early error
                // return; a non-2xx status or a missing body becomes SERVER with a message such as
                // "HTTP 500".
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        callback.onError(DownloadError.SERVER, "HTTP " + response.code());
                        return;
                    }
                    callback.onSuccess(body.string());
                }
            }
        });
    }
}
