package com.prilaren.instories.mediaselector.tools;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files and MediaStore entries that captures are written to, and the fixes applied to them.
 */
public class CaptureFileFactory {

    private static String newName(int type, String suffix) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        return (type == 2 ? "VID_" : "IMG_") + stamp + suffix;
    }

    /**
     * A MediaStore entry for a new photo (type 1) or video (type 2) in the camera folder.
     */
    public static Uri createMediaUri(Context context, int type) {
        ContentValues values = new ContentValues();
        boolean video = type == 2;
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName(type, video ? ".mp4" : ".jpg"));
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        try {
            return context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new file in the app's pictures (type 1) or movies (type 2) folder; dir overrides it.
     */
    public static File createCameraFile(Context context, int type, String dir, String suffix) {
        File folder;
        if (dir != null) {
            folder = new File(dir);
        } else {
            folder = context.getExternalFilesDir(type == 2 ? Environment.DIRECTORY_MOVIES
                    : Environment.DIRECTORY_PICTURES);
            if (folder == null) {
                folder = new File(context.getFilesDir(), "camera");
            }
        }
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        return new File(folder, newName(type, suffix));
    }

    /**
     * The rotation the camera recorded in the photo's EXIF data, in degrees.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG; false when the file cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
