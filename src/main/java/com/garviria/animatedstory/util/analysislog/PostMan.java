/*
 * Sends HTTP requests through a single shared OkHttp client, all asynchronously, with results
 * delivered to the caller's Callback. asynGet builds a query string from a map and issues a GET.
 * asynPostEncrypt posts one form field with two fixed headers. postBug serializes an object and
 * posts it through asynPostEncrypt to a sub-path of a fixed base URL.
 */
package com.garviria.animatedstory.util.analysislog;

import android.text.TextUtils;

import com.prilaren.utils.ObjectSerializer;

import app.net.http.HttpClientProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostMan {
    /**
     * Fetched once, when the singleton is created, and reused for every request.
     */
    private OkHttpClient client = HttpClientProvider.getClient();
    private static final String GZY_BUG_REPORT = "https://apptrace.example/bugtrace/";

    public static PostMan getInstance(){
        return PostManHolder.instance;
    }

    private PostMan() {
    }

    /**
     * The holder class is initialized on the first getInstance call. JVM class initialization runs
     * once even when several threads call at the same time.
     */
    private static class PostManHolder {
        public static PostMan instance = new PostMan();
    }

    public void asynGet(String api, Map<String, String> paramMap, Callback callback) {
        String url = api;

        if (url.indexOf("?") < 0) {
            url = url + "?";
        }

        StringBuilder sb = new StringBuilder(url);

        if (paramMap != null) {
            for (String key : paramMap.keySet()) {
                try {
                    sb.append("&");
                    sb.append(key);
                    sb.append("=");
                    // Only values are URL-encoded. Keys are appended exactly as given.
                    sb.append(URLEncoder.encode(paramMap.get(key), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        Request req = new Request.Builder()
                .url(sb.toString())
                .build();
        // enqueue returns at once, and the callback runs later on an OkHttp worker thread.
        client.newCall(req).enqueue(callback);
    }

    public void asynPostEncrypt(String url, String data, Callback callback) {
        // The request body is a multipart form with a single part named "data".
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("data", data).build();

        Request req = new Request.Builder()
                .url(url)
                .header("X-App-Edition", "77")
                .header("X-OS", "a")
                .post(requestBody)
                .build();
        client.newCall(req).enqueue(callback);
    }

    public void postBug(String subUrl, Object obj, Callback callback) {
        String data = ObjectSerializer.serialize(obj);
        // A null or empty serialization sends nothing, and in that case the callback is never
        // invoked.
        if(!TextUtils.isEmpty(data)){
            asynPostEncrypt(GZY_BUG_REPORT + subUrl, data, callback);
        }
    }

}
