/*
 * Keeps one instance, built on the first getInstance call through a holder class, whose
 * constructor takes the static OkHttp client from OkHttpProvider; executeGet runs a blocking GET
 * and returns the Response, or null when the call throws IOException.
 */
package com.prilaren.instories.util;

import java.io.IOException;

import app.net.http.OkHttpProvider;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequester {
    private static OkHttpClient client;


    private HttpRequester() {
        client = OkHttpProvider.getClient();
    }

    public static HttpRequester getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final HttpRequester instance = new HttpRequester();
    }

    public Response executeGet(String url) {
        Request request = new Request.Builder().get().url(url).build();
        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            return null;
        }
    }
}
