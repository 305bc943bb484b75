/*
 * One shared instance reads asset text and bitmaps through a context chosen at each call: the one
 * given to init, else AppContextHolder.context. Text is read whole in 8 KB chunks and decoded as
 * UTF-8.
 */
package com.prilaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads shader texts, JSON and images from the assets and from files. The files are plain: this
 * reader decodes nothing. Failures are logged and give null.
 */
public class EncryptShaderUtil {

    public static final EncryptShaderUtil instance = new EncryptShaderUtil();

    private static final String TAG = "EncryptShaderUtil";
    private Context context;

    /**
     * Keeps the application context when there is one, else the context passed in.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * One of the two contexts must be set before any asset read, since only IOException is caught.
     */
    private Context context() {
        return context != null ? context : AppContextHolder.context;
    }

    public String getShaderStringFromAsset(String assetPath) {
        try (InputStream in = context().getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Only the n bytes actually read are copied; -1 marks the end of the stream.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "asset text failed: " + assetPath, e);
            return null;
        }
    }

    public Bitmap getImageFromAsset(String assetPath) {
        try (InputStream in = context().getAssets().open(assetPath)) {
            // decodeStream gives null, not an exception, for data it cannot decode.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "asset image failed: " + assetPath, e);
            return null;
        }
    }

    public Bitmap getImageFromFullPath(String path) {
        // decodeFile also gives null for a missing or undecodable file.
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
