/*
 * Static helpers for files, assets, raw resources and content URIs. All byte copying goes through
 * copyStream with an 8 KB buffer. Text reads decode UTF-8 through readStream, while writes and
 * copies first create missing parent directories and replace any existing target. Asset, raw and
 * content-resolver work uses the context in AppContextHolder, which must be set before those
 * calls. Several methods are aliases that forward to one implementation.
 */
package com.prilaren.instories.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.prilaren.utils.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers: text and bitmap reading and writing, copying between files, assets and content
 * URIs. Reads return null and writes return false when the file system refuses, and the failure
 * is logged.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    // ---- existence, creation, deletion ----

    public static boolean fileExists(String path) {
        // Null and empty paths count as missing.
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean exists(String path) {
        return fileExists(path);
    }

    /** Makes the directory and its parents; true if it exists afterwards. */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists. A plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Creates the file, with its parent directories, if it is missing. */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        // The result of mkdirs is not checked. If it fails, createNewFile throws an IOException,
        // which is logged and returned as false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // This returns false if the file appeared between the exists check and this call.
            return file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createFile: " + path, e);
            return false;
        }
    }

    public static boolean ensureFileExists(String path) {
        return createFile(path);
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A missing file gives false, the same as a failed delete.
        return file.exists() && file.delete();
    }

    /** Deletes the directory and everything under it. */
    public static boolean deleteDir(String path) {
        return path != null && deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return false;
        }
        // listFiles is null for a plain file or an unreadable directory, so a file is deleted
        // directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The children's results are ignored. If one stays behind, the directory delete
                // below fails, and that failure is what the caller sees.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    // ---- text ----

    public static String readFileAsString(String path) {
        if (path == null) {
            return null;
        }
        // A missing or unreadable file ends in an IOException and returns null.
        try (InputStream in = new FileInputStream(path)) {
            return readStream(in);
        } catch (IOException e) {
            Log.e(TAG, "read failed: " + path, e);
            return null;
        }
    }

    public static String readText(String path) {
        return readFileAsString(path);
    }

    public static String readString(String path) {
        return readFileAsString(path);
    }

    public static String readFileToString(String path) {
        return readFileAsString(path);
    }

    /** Writes the text as UTF-8, replacing the file, and creates missing parent directories. */
    public static boolean writeStringToFile(String content, String path) {
        if (content == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, so no old content remains past the new
        // text.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + path, e);
            return false;
        }
    }

    public static boolean writeString(String content, String path) {
        return writeStringToFile(content, path);
    }

    public static boolean writeText(String content, String path) {
        return writeStringToFile(content, path);
    }

    public static String readAssetAsString(String assetPath) {
        // assetPath is relative to the APK's assets folder.
        try (InputStream in = AppContextHolder.context.getAssets().open(assetPath)) {
            return readStream(in);
        } catch (IOException e) {
            Log.e(TAG, "asset read failed: " + assetPath, e);
            return null;
        }
    }

    public static String readRawText(int rawResId) {
        try (InputStream in = AppContextHolder.context.getResources().openRawResource(rawResId)) {
            return readStream(in);
        } catch (Exception e) {
            Log.e(TAG, "raw read failed: " + rawResId, e);
            return null;
        }
    }

    protected static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        // Decoding happens once on the whole buffer, so multi-byte UTF-8 characters split across 8
        // KB reads stay intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 only at end of stream.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    // ---- copying ----

    public static boolean copyFile(String srcPath, String dstPath) {
        // fileExists rejects null, empty and missing source paths.
        if (!fileExists(srcPath) || dstPath == null) {
            return false;
        }
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // try-with-resources closes both streams even when the copy fails midway. A failed copy
        // can leave a partial destination file.
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dst)) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy failed: " + srcPath + " -> " + dstPath, e);
            return false;
        }
    }

    /** Renames the file, or copies and deletes it when a rename across folders is refused. */
    public static boolean moveFile(File src, File dst) {
        if (src == null || dst == null || !src.exists()) {
            return false;
        }
        if (dst.exists()) {
            // An existing target is removed first, so a move replaces it.
            dst.delete();
        }
        if (src.renameTo(dst)) {
            return true;
        }
        // When the rename fails, for example across storage volumes, the file is copied and the
        // source deleted only if the copy succeeded. A failed source delete returns false with the
        // copy already in place.
        return copyFile(src.getPath(), dst.getPath()) && src.delete();
    }

    public static boolean copyAssetToFile(String assetPath, String dstPath) {
        try (InputStream in = AppContextHolder.context.getAssets().open(assetPath)) {
            // copyStreamToFile throws instead of logging, so its IOException is caught and logged
            // here.
            return copyStreamToFile(in, dstPath);
        } catch (IOException e) {
            Log.e(TAG, "asset copy failed: " + assetPath, e);
            return false;
        }
    }

    /** Copies a file into a content URI (for example a MediaStore entry). */
    public static boolean copyToUri(String srcPath, Uri uri) {
        if (!fileExists(srcPath) || uri == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = AppContextHolder.context.getContentResolver().openOutputStream(uri)) {
            // openOutputStream can return null when the provider gives no stream, and that is
            // reported as a failure.
            if (out == null) {
                return false;
            }
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy to uri failed: " + uri, e);
            return false;
        }
    }

    public static boolean copyFileToUri(String srcPath, Uri uri) {
        return copyToUri(srcPath, uri);
    }

    /** Copies what a content URI holds into a file. */
    public static boolean copyUriToFile(Uri uri, String dstPath) {
        if (uri == null || dstPath == null) {
            return false;
        }
        try (InputStream in = AppContextHolder.context.getContentResolver().openInputStream(uri)) {
            return in != null && copyStreamToFile(in, dstPath);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "copy from uri failed: " + uri, e);
            return false;
        }
    }

    public static boolean copyUri(Uri uri, String dstPath) {
        return copyUriToFile(uri, dstPath);
    }

    /**
     * The caller owns the input stream, so only the output stream is closed here. Errors propagate
     * as IOException.
     */
    private static boolean copyStreamToFile(InputStream in, String dstPath) throws IOException {
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dst)) {
            copyStream(in, out);
        }
        return true;
    }

    /**
     * The file path behind a URI: the path itself for file URIs, the MediaStore data column for
     * content URIs; null when the provider does not tell it.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI carries the path directly.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // Only the DATA column is requested. A provider without it gives index -1 or throws,
            // and both cases end in null.
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // Query failures are logged and fall through to null, the same as any other
                // scheme.
                Log.e(TAG, "getPathFromUri: " + uri, e);
            }
        }
        return null;
    }

    // ---- bitmaps ----

    public static Bitmap decodeBitmap(String path) {
        // decodeFile returns null for a missing or undecodable file.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadAssetBitmap(String assetPath) {
        try (InputStream in = AppContextHolder.context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "asset bitmap failed: " + assetPath, e);
            return null;
        }
    }

    /** Saves as PNG when the path ends in .png, else as JPEG at full quality. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Any other extension, or a null path, picks JPEG, and compress then rejects a null path.
        Bitmap.CompressFormat format = path != null && path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return compress(bitmap, path, format);
    }

    public static boolean saveBitmapJpeg(Bitmap bitmap, String path) {
        return compress(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveBitmapPng(Bitmap bitmap, String path) {
        return compress(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    private static boolean compress(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // A recycled bitmap cannot be compressed, so it is rejected up front.
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 means full quality for JPEG, and PNG is lossless and ignores it. The
            // boolean result of compress is returned as it is.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save bitmap failed: " + path, e);
            return false;
        }
    }
}
