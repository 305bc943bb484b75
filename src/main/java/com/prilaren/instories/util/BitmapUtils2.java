/*
 * Decodes bitmaps from app resources, assets and files, crops or scales them, clears pixel regions
 * and writes them to disk as JPEG or PNG. Resource and asset access goes through
 * MyApplication.appContext, and saves without a path land in StoragePaths2's temp directory. The
 * sampled decoders share calculateInSampleSize for a two-pass decode (header first, then pixels),
 * loadCenterCroppedAsset and loadSampledAssetBitmap build on decodeSampledStream, and zoomFile and
 * zoomAsset pass a full-size decode to scaleBitmap, which recycles its input. Most failures print
 * a stack trace and return null rather than throwing.
 */
package com.prilaren.instories.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.prilaren.instories.MyApplication;
import com.prilaren.instories.manager.StoragePaths2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public class BitmapUtils2 {
    private static HashSet<String> savedPaths = new HashSet<>();

    private static Camera.Size cameraSize;

    /**
     * Returns the largest power-of-two subsample factor that keeps half the source size at or
     * above the request in both dimensions, or 1 when the bounds are zero or already fit. Example:
     * 4000x3000 with request 1000x750 gives halves 2000x1500; the loop passes at 1 (1500, 2000)
     * and at 2 (750, 1000), then stops at 4, so the image decodes at 1000x750.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width != 0 && height != 0 && (height > reqHeight || width > reqWidth)) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Picks the result by drawable kind: a BitmapDrawable hands back the bitmap it holds rather
     * than a copy, a GradientDrawable is drawn with a 1px black stroke onto a new ARGB_8888
     * bitmap, and anything else is decoded and copied to a mutable ARGB_8888 bitmap, or drawn onto
     * a canvas if decoding fails. width and height are read only when the drawable has no positive
     * intrinsic size, and since they are unboxed, null there throws.
     */
    public static Bitmap decodeDrawableResource(@DrawableRes int res, Integer width, Integer height) {
        Drawable drawable = MyApplication.appContext.getResources().getDrawable(res);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;

            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            gradientDrawable.setBounds(0, 0, w, h);
            gradientDrawable.setStroke(1, Color.BLACK);
            gradientDrawable.draw(canvas);
            return bitmap;
        } else {
            Bitmap decoded = BitmapFactory.decodeResource(MyApplication.appContext.getResources(), res);
            if (decoded == null) {
                int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
                int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);
                return bitmap;
            }
            return decoded.copy(Bitmap.Config.ARGB_8888, true);
        }

    }

    /**
     * Decodes an asset downsampled toward width x height, then crops a centered square whose side
     * is the shorter dimension. Example: a 600x900 decode gives startPixel (900-600)/2 = 150 and a
     * 600x600 square starting at row 150.
     */
    public static Bitmap loadCenterCroppedAsset(String imageName, int width, int height) {
        // decodeSampledStream returns null for non-positive sizes, so these decode the asset at
        // full size without cropping; if that open fails, the code below ends in null.
        if (width <= 0 || height <= 0) {
            try {
                return BitmapFactory.decodeStream(MyApplication.appContext.getAssets().open(imageName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            Bitmap bm = decodeSampledStream(MyApplication.appContext.getAssets().open(imageName),
                    width, height);
            if (bm != null) {
                int startPixel;
                if (bm.getHeight() >= bm.getWidth()) {
                    startPixel = (bm.getHeight() - bm.getWidth()) / 2;
                    bm = Bitmap.createBitmap(bm, 0, startPixel,
                            bm.getWidth(), bm.getWidth());
                } else {
                    startPixel = (bm.getWidth() - bm.getHeight()) / 2;
                    bm = Bitmap.createBitmap(bm, startPixel, 0,
                            bm.getHeight(), bm.getHeight());
                }
                return bm;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Crops from the top-left corner to the width/height ratio, keeping full height when the image
     * is wider than the ratio and full width otherwise. Example: 1200x800 with ratio 1.0 gives
     * 800x800; with ratio 2.0, 1200/800 = 1.5 is below 2, so y = 600 and the crop is 1200x600.
     */
    public static Bitmap cropToRatioFile(String path, float ratio) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        int x = source.getWidth();
        int y = source.getHeight();
        if ((float) x / y >= ratio) {
            x = (int) (y * ratio);
        } else {
            y = (int) (x / ratio);
        }
        Bitmap cropped = Bitmap.createBitmap(source, 0, 0, x, y);
        return cropped;
    }

    /**
     * The first pass fills only options.outWidth and outHeight, the factor is chosen, then the
     * stream is rewound for the pixel decode; the stream must support reset for that second pass
     * to start from the beginning. Non-positive sizes return null without reading.
     */
    public static Bitmap decodeSampledStream(InputStream in,
                                             int reqWidth, int reqHeight) {
        if (reqWidth <= 0 || reqHeight <= 0) {
            return null;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        try {
            in.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(in, null, options);
    }

    /**
     * Same two passes as decodeSampledStream, but each pass reopens the file by path, so no rewind
     * is needed.
     */
    public static Bitmap decodeSampledFile(String path,
                                           int reqWidth, int reqHeight) {
        if (reqWidth <= 0 || reqHeight <= 0) {
            return null;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static Bitmap loadAssetBitmap(String path) {
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(MyApplication.appContext.getAssets().open(path));
            if (bitmap != null) {
                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the asset can't be opened, doesn't decode, or a size is not positive.
     */
    public static Bitmap loadSampledAssetBitmap(String imageName, int width, int height) {
        try {
            Bitmap bm = decodeSampledStream(MyApplication.appContext.getAssets().open(imageName), width, height);
            if (bm != null) {
                return bm;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads only the header; BitmapFactory leaves outWidth and outHeight at -1 when the file is
     * unreadable or not an image.
     */
    public static boolean isValidImageFile(String mPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, opts);
        return !opts.mCancel && opts.outWidth != -1 && opts.outHeight != -1;
    }

    /**
     * Writes quality-100 JPEG and returns the path written, or null on failure. A null path
     * becomes the temp directory plus the current time in milliseconds plus .jpg; the temp
     * directory is ensured even when a path is given.
     */
    public static String saveAsJpeg(Bitmap source, @Nullable String path) {
        String msg = "saveBitmap: " + path;
        StoragePaths2.getInstance().ensureDir(StoragePaths2.getInstance().getTempDir());

        if (path == null) {
            path = StoragePaths2.getInstance().getTempDir() + System.currentTimeMillis() + ".jpg";
        }
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            source.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // The finally block still runs after this return, and if close throws, its return null
            // replaces the path.
            return path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Same flow as saveAsJpeg but PNG, whose lossless encoding ignores the quality value; a null
     * path gets the same generated temp-directory name.
     */
    public static String saveAsPng(Bitmap source, @Nullable String path) {
        String msg = "saveBitmap: " + path;
        StoragePaths2.getInstance().ensureDir(StoragePaths2.getInstance().getTempDir());

        if (path == null) {
            path = StoragePaths2.getInstance().getTempDir() + System.currentTimeMillis() + ".jpg";
        }
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            source.compress(Bitmap.CompressFormat.PNG, 70, out);
            out.flush();
            return path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Sets a width x height block at (startX, startY) to fully transparent and returns the same
     * bitmap, changed in place. The bitmap must be mutable and the block must lie inside it, or
     * setPixels throws.
     */
    public static Bitmap clearRegion(Bitmap bitmap, int width, int height, int startX, int startY) {
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                pixels[j + i * width] = Color.TRANSPARENT; // 设置透明色
            }
        }
        bitmap.setPixels(pixels, 0, width, startX, startY, width, height);
        return bitmap;
    }

    /**
     * Applies the larger of the two scale factors to both axes after cropping the source about its
     * center to the target aspect, so the result fills newWidth x newHeight. Example: 1000x500 to
     * 200x200 gives scaleX 0.2 and scaleY 0.4; state 0 uses 0.4, takes x = 500 columns from column
     * 250 and scales 500x500 down to 200x200. Equal factors (state -1) scale the whole image. The
     * input is recycled, so callers must not use it afterwards.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        //缩放图片
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        float scaleX = newWidth / (float) bmpWidth;
        float scaleY = newHeight / (float) bmpHeight;

        int state = -1;
        if (scaleX > scaleY) {
            state = 1;
            scaleY = scaleX;
        } else if (scaleX < scaleY) {
            state = 0;
            scaleX = scaleY;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        long star = System.currentTimeMillis();
        Bitmap scaled;
        if (state == 0) {
            int x = (int) (bmpHeight * (Float.valueOf(newWidth) / newHeight));
            scaled = Bitmap.createBitmap(bitmap, (bmpWidth - x) / 2, 0, x, bmpHeight, matrix, true);
        } else if (state == 1) {
            int y = (int) (bmpWidth * Float.valueOf(Float.valueOf(newHeight) / newWidth));
            scaled = Bitmap.createBitmap(bitmap, 0, (bmpHeight - y) / 2, bmpWidth, y, matrix, true);
        } else {
            scaled = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
        }

        // createBitmap may hand back the source itself, which must not be recycled then
        if (bitmap != null && bitmap != scaled && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
        long end = System.currentTimeMillis();
        String msg2 = "zoomImg: " + (end - star);

        return scaled;
    }

    /**
     * Decodes the whole file at full size before scaling; returns null when it doesn't decode.
     */
    public static Bitmap zoomFile(String path, int newWidth, int newHeight) {
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm != null) {
            return scaleBitmap(bm, newWidth, newHeight);
        }
        return null;
    }

    /**
     * Like zoomFile for an asset, except that an asset that can't be opened throws IOException to
     * the caller.
     */
    public static Bitmap zoomAsset(String path, int newWidth, int newHeight) throws IOException {
        Bitmap bm = BitmapFactory.decodeStream(MyApplication.appContext.getAssets().open(path));
        if (bm != null) {
            return scaleBitmap(bm, newWidth, newHeight);
        }
        return bm;
    }

    public static String saveBitmap(Bitmap source, @Nullable String path) {
        return saveAsJpeg(source, path);
    }
}
