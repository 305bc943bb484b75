/*
 * Loads remote images into an ImageView with Glide, tagging each request with the user agent from
 * CdnResManager and reporting I/O failures back to it. Both public loaders wrap the link in a
 * HeaderGlideUrl from createGlideUrl and attach the listener from createLoadListener.
 * loadWithPlaceholder also shows a drawable resource while the load runs.
 */
package com.prilaren.instories.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prilaren.cdn.CdnResManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GlideLoader {

    private static GlideUrl createGlideUrl(String url) {
        // The lambda builds a new header map each time Glide asks for headers, so the user agent
        // is read at that moment rather than when the URL object is made.
        return new HeaderGlideUrl(url, () -> {
            Map<String, String> headers = new HashMap<>();
            String userAgent = "userAgent:4 " + CdnResManager.getInstance().getUserAgent();
            headers.put("User-Agent", CdnResManager.getInstance().getUserAgent());
            return headers;
        });
    }

    private static RequestListener<Drawable> createLoadListener(String link) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide put the drawable into the target as usual.
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Each root cause that is an IOException yields its own report, so a load with
                // several such causes reports several times. HTTP errors send their status code
                // with no exception, other I/O errors send the exception with status -1, and
                // causes that are not I/O errors are ignored. Returning false keeps Glide's own
                // failure handling.
                if (e != null) {
                    for (Throwable cause : e.getRootCauses()) {
                        if (cause instanceof IOException) {
                            IOException ioException = (IOException) cause;
                            if (ioException instanceof HttpException) {
                                CdnResManager.getInstance().reportNetWorkRequestFailed(null, ((HttpException) ioException).getStatusCode(), link);
                            } else {
                                CdnResManager.getInstance().reportNetWorkRequestFailed(ioException, -1, link);
                            }
                        }
                    }
                }
                return false;
            }
        };
    }

    public static void loadWithPlaceholder(Context context, String link, int resId, ImageView imageView) {
        Glide.with(context)
                .load(createGlideUrl(link))
                .listener(createLoadListener(link))
                .placeholder(resId)
                .into(imageView);
    }

    public static void loadImage(Context context, String link, ImageView imageView) {
        Glide.with(context)
                .load(createGlideUrl(link))
                .listener(createLoadListener(link))
                .into(imageView);
    }
}
