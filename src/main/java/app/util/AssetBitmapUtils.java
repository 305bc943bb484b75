package app.util;

import android.graphics.Bitmap;

import com.prilaren.instories.util.FileUtil;

/**
 * Bitmaps read from the app's assets, and saving a bitmap to a file; the work is done by
 * {@link FileUtil}.
 */
public class AssetBitmapUtils {

    public static Bitmap loadAssetBitmap(String assetPath) {
        return FileUtil.loadAssetBitmap(assetPath);
    }

    public static Bitmap getImageFromAssets(String assetPath) {
        return FileUtil.loadAssetBitmap(assetPath);
    }

    public static Bitmap getBitmapFromAsset(String assetPath) {
        return FileUtil.loadAssetBitmap(assetPath);
    }

    public static Bitmap decodeAsset(String assetPath) {
        return FileUtil.loadAssetBitmap(assetPath);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return FileUtil.saveBitmap(bitmap, path);
    }
}
