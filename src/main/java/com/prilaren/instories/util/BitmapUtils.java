/*
 * Static helpers that decode image files and assets into bitmaps at reduced size, and then crop,
 * scale, rotate or circle-mask them. Most decoders first run a bounds-only decode
 * (inJustDecodeBounds), which reads the stored width and height without allocating pixels. They
 * then pick a sample size or density ratio and decode again. loadScaledBitmap caps the longest
 * side per device, scales mid-sized images down and evens out the dimensions through
 * cropToEvenSize. saveRotatedCopy chains it with getExifRotation and rotateBitmap to write an
 * upright JPEG. cropToCircle recycles the caller's bitmap when it is smaller than w, and
 * scaleAndCrop does so when asked.
 */
package com.prilaren.instories.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.os.Build;

import com.prilaren.instories.MyApplication;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Doubles the sample size while halving again would still leave both sides at or above the
     * target, so the decoded image never drops below the target box. Example: 4000x3000 with
     * target 1000x1000 has halves 2000x1500; size 1 passes, size 2 fails since 750 < 1000, so it
     * returns 2 and the decode is 2000x1500. A failed bounds decode leaves the dimensions at -1,
     * which keeps the result at 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int targetW, int targetH) {
        int sampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height != 0 && width != 0
                && (height > targetH || width > targetW)) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / sampleSize >= targetH
                    && halfWidth / sampleSize >= targetW)) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Decodes a file with its longest side limited per device. A sample size brings images at or
     * above MAX_PIXEL down. Images between EXIT_PIXEL and MAX_PIXEL are scaled by a matrix so the
     * longest side equals EXIT_PIXEL. Images at or below EXIT_PIXEL keep their size. An
     * undecodable file or any exception gives null.
     */
    public static Bitmap loadScaledBitmap(String path) {
        // 基础的 最大像素
        int MAX_PIXEL = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ? 3000 : 3600;
        int EXIT_PIXEL = MAX_PIXEL/2;
        // One device model gets a lower cap of 2000, and with it an EXIT_PIXEL of 1000.
        if(Build.MODEL.equalsIgnoreCase("SM-A600FN")){
            MAX_PIXEL = 2000;
            EXIT_PIXEL = MAX_PIXEL/2;
        }
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int height = options.outHeight;
            int width = options.outWidth;
            float maxPixels = Math.max(width, height);
            int inSampleSize = 1;
            // The sample size is the larger of the two per-side ceilings of size over MAX_PIXEL.
            // Example with MAX_PIXEL 3600: 4000x3000 gives X=2 and Y=1, so inSampleSize is 2 and
            // the decode is about 2000x1500. No matrix scale follows, because maxPixels holds the
            // undecoded size, which is not below MAX_PIXEL.
            if (maxPixels >= MAX_PIXEL) {
                int X = (int) Math.ceil((width) * 1.0f / MAX_PIXEL);
                int Y = (int) Math.ceil((height) * 1.0f / MAX_PIXEL);
                if (X < Y && X >= 1) {
                    inSampleSize = Y;
                } else if (X >= Y && Y >= 1) {
                    inSampleSize = X;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (null == bitmap) return null;
            // Uses the size from the bounds decode, which equals the decoded size here since
            // inSampleSize stayed 1. Example with MAX_PIXEL 3600: a 2500x1000 image scales by
            // 1800/2500 = 0.72 to 1800x720.
            if (maxPixels > EXIT_PIXEL && maxPixels < MAX_PIXEL) {
                Matrix matrix = new Matrix();
                matrix.postScale((float) EXIT_PIXEL / maxPixels, (float) EXIT_PIXEL / maxPixels);
                Bitmap newBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can return the source itself, so the source is recycled only when a
                // new bitmap was made.
                if (bitmap != newBm && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
                bitmap = newBm;
            }
            // Runs on every successful decode, so results have even width and height; a 1-pixel
            // side becomes 0, which makes createBitmap throw and the method return null.
            bitmap = BitmapUtils.cropToEvenSize(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Decodes at a scale set through density instead of sample size. The decoder multiplies by
     * inTargetDensity/inDensity, which is 1/scale, so the factor is not limited to powers of two.
     * Taking the smaller ratio makes the result cover the target box. Example: 2000x1000 into
     * 500x500 gives sw 4, sh 2 and scale 2, so about 1000x500.
     */
    public static Bitmap decodeFileFit(String path, int targetW, int targetH) {

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);

        float sw = 1.0f * option.outWidth / targetW;
        float sh = 1.0f * option.outHeight / targetH;

        float scale = Math.min(sw, sh);

        // A large fixed density lets the integer inDensity carry the scale to five decimal places,
        // and +0.5f rounds it to the nearest.
        int targetDensity = 100000;
        option.inTargetDensity = targetDensity;
        option.inDensity = (int) (targetDensity * scale + 0.5f);

        option.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, option);
        if (bitmap != null) {
            // Replaces the artificial density with the display's, so drawing the bitmap is not
            // rescaled against 100000.
            bitmap.setDensity(MyApplication.appContext.getResources().getDisplayMetrics().densityDpi);
        }
        return bitmap;
    }

    /**
     * Same density-based decode as decodeFileFit, but with the larger ratio, so the result fits
     * inside the target box. Example: 2000x1000 into 500x500 gives scale 4, so about 500x250.
     */
    public static Bitmap decodeFileFill(String path, int targetW, int targetH) {

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);

        float sw = 1.0f * option.outWidth / targetW;
        float sh = 1.0f * option.outHeight / targetH;

        float scale = Math.max(sw, sh);

        int targetDensity = 100000;
        option.inTargetDensity = targetDensity;
        option.inDensity = (int) (targetDensity * scale + 0.5f);

        option.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, option);
        if (bitmap != null) {
            bitmap.setDensity(MyApplication.appContext.getResources().getDisplayMetrics().densityDpi);
        }
        return bitmap;
    }

    /**
     * Hands an empty Runnable to ThreadUtils.runBackground; the Runnable itself does no work.
     */
    public static void postNoOp() {
        ThreadUtils.runBackground(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Returns a circle cut from the image. Inputs at least w on both sides are scaled so the
     * shorter side is w, center-cropped to w x w and then masked. Smaller inputs are masked at
     * their own size, with the radius taken from the width. The bitmap being masked is recycled,
     * which for small inputs is the caller's own. Null input, non-positive w or any exception
     * gives null.
     */
    public static Bitmap cropToCircle(Bitmap bm, int w) {
        try {
            if (null == bm || w <= 0) {
                return null;
            }
            int bw = bm.getWidth();
            int bh = bm.getHeight();
            // images smaller than the target are drawn as they are, without scaling and cropping
            if (bw >= w && bh >= w) {
                Bitmap scaledBm;
                int rw = 0;
                int rh = 0;
                int scaledWidth;
                int scaledHeight;
                // The longer side is scaled in proportion to the shorter side becoming w. Example:
                // 400x200 with w 100 gives 200x100, and the crop starts at x 50.
                scaledHeight = Math.max(bw, bh) * w / Math.min(bw, bh);
                if (bw > bh) {
                    scaledWidth = scaledHeight;
                } else {
                    scaledWidth = w;
                }
                if (bw > bh) {
                    scaledHeight = w;
                }
                scaledBm = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight, true);

                rw = (scaledWidth - w) / 2;
                rh = (scaledHeight - w) / 2;
                bm = Bitmap.createBitmap(scaledBm, rw, rh, w, w);
                if (scaledBm != bm) scaledBm.recycle();
            }

            int radius = bm.getWidth() / 2;
            // ARGB_4444 keeps an alpha channel, so pixels outside the drawn circle stay
            // transparent.
            Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(output);
            BitmapShader shader = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            canvas.drawCircle(radius, radius, radius, paint);
            bm.recycle();
            return output;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes with the power-of-two sample size from calculateSampleSize; non-positive targets
     * give null before the file is touched.
     */
    public static Bitmap decodeFileSampled(String path, int targetW, int targetH) {
        if (targetW <= 0 || targetH <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateSampleSize(options, targetW, targetH);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Drops one pixel from any odd side, but draws the whole source into the smaller rectangle, so
     * the image is slightly scaled rather than cut. Example: 1001x750 becomes 1000x750. A new
     * bitmap is returned and the input is left as it is.
     */
    public static Bitmap cropToEvenSize(Bitmap bitmap) {
        int origWidth = bitmap.getWidth();
        int origHeight = bitmap.getHeight();
        int newWidth = origWidth - origWidth % 2;
        int newHeight = origHeight - origHeight % 2;
        Bitmap dstBm = Bitmap.createBitmap(newWidth, newHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(dstBm);
        Rect rectSrc = new Rect(0,0, bitmap.getWidth(), bitmap.getHeight());
        Rect rect = new Rect(0, 0, newWidth, newHeight);
        canvas.drawBitmap(bitmap, rectSrc, rect, null);
        canvas.save();
        canvas.restore();
        return dstBm;
    }

    /**
     * Stretches the whole source into a new width x height bitmap of the same config; the aspect
     * ratio is not kept.
     */
    public static Bitmap copyToSize(Bitmap bitmap, int width, int height){
        Bitmap dstBm = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(dstBm);
        Rect rectSrc = new Rect(0,0, bitmap.getWidth(), bitmap.getHeight());
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, rectSrc, rect, null);
        canvas.save();
        canvas.restore();
        return dstBm;
    }

    /**
     * Rotates with filtering; createBitmap shifts the result into view, so 90 or 270 degrees swaps
     * width and height.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // 0-裁剪宽度, 1-裁剪高度, -1-不裁剪
    public static Bitmap scaleAndCrop(Bitmap bp, int width, int height, boolean recycle) {
        // Scales by the larger of the two ratios so the target is covered, and crops the excess on
        // the other axis, centered on the source; bp2tp records which axis is cropped. Example:
        // 1000x500 to 400x400 gives sx 0.4 and sy 0.8, so bp2tp is 0, a 500x500 crop starts at x
        // 250, and scaling by 0.8 yields 400x400.
        int bmpWidth = bp.getWidth(),  bmpHeight = bp.getHeight();
        float sx = (float) width / bmpWidth, sy = (float) height / bmpHeight;
        int bp2tp = -1;
        if (sx > sy) {
            bp2tp = 1;
            sy = sx;
        } else if (sx < sy) {
            bp2tp = 0;
            sx = sy;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);

        Bitmap dbm;
        if (bp2tp == 0) {
            // Float.valueOf forces float division; integer width/height would truncate a ratio
            // such as 9/16 to 0.
            int cropWidth = (int) (bmpHeight * (Float.valueOf(width) / height));
            dbm = Bitmap.createBitmap(bp, (bmpWidth - cropWidth) / 2, 0, cropWidth, bmpHeight, matrix, true);
        } else if (bp2tp == 1) {
            int cropHeight = (int) (bmpWidth * (Float.valueOf(height) / width));
            dbm = Bitmap.createBitmap(bp, 0, (bmpHeight - cropHeight) / 2, bmpWidth, cropHeight, matrix, true);
        } else {
            dbm = Bitmap.createBitmap(bp, 0, 0, bmpWidth, bmpHeight, matrix, true);
        }

        // createBitmap can return the source itself when nothing changes, so the source is
        // recycled only when a distinct bitmap came back.
        if(recycle && bp != null && !bp.isRecycled() && dbm != bp) {
            bp.recycle();
            System.gc();
        }
        return dbm;
    }

    /**
     * Takes the centered square of side min(width, height) and draws it through a clamped shader
     * as a filled circle. The result is a square ARGB_8888 bitmap with transparent corners.
     * Example: 300x500 uses the square that starts at y 100. Null or zero-sized input gives null,
     * and src is not recycled.
     */
    public static Bitmap cropCenterSquare(Bitmap src) {
        if (src == null || src.getWidth() == 0 || src.getHeight() == 0) {
            return null;
        }
        Bitmap squarePianoBmp;
        Bitmap resultSquareBmp;
        if (src.getHeight() >= src.getWidth()){
            squarePianoBmp = Bitmap.createBitmap(src, 0, (src.getHeight() - src.getWidth())/2, src.getWidth(), src.getWidth());
            resultSquareBmp = Bitmap.createBitmap(src.getWidth(), src.getWidth(), Bitmap.Config.ARGB_8888);
        } else {
            squarePianoBmp = Bitmap.createBitmap(src, (src.getWidth() - src.getHeight())/2, 0, src.getHeight(), src.getHeight());
            resultSquareBmp = Bitmap.createBitmap(src.getHeight(), src.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(resultSquareBmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squarePianoBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, canvas.getWidth()/2, paint);
        return resultSquareBmp;
    }

    /**
     * Loads the file through loadScaledBitmap, rotates it by the EXIF angle and writes it as
     * works_<millis>.jpg in the images directory from StoragePaths2. Returns the new path, or null
     * when loading or saving fails.
     */
    public static String saveRotatedCopy(String absolutePath) {
        String savePath = null;
        int rotation = getExifRotation(absolutePath);
        savePath = StoragePaths2.getInstance().getImagesDir() + "works_" + System.currentTimeMillis() + ".jpg";

        Bitmap bitmap = loadScaledBitmap(absolutePath);
        if(bitmap != null){
            Bitmap rotatedBitmap = rotateBitmap(rotation, bitmap);
            if(rotatedBitmap != null){
                bitmap.recycle();
                boolean isSuccess = FileUtils.saveBitmap(rotatedBitmap, savePath);
                if(isSuccess){
                    return savePath;
                }
            }
        }
        return null;
    }

    /**
     * Width over height from a bounds-only decode; a failed decode leaves -1 in the size fields
     * and yields 1.0. Example: 1920x1080 gives about 1.78.
     */
    public static float getAspectRatio(String path){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if(!options.mCancel && options.outWidth != -1 && options.outHeight != -1){
            return 1.0f * options.outWidth/options.outHeight;
        }else{
            return 1.0f;
        }
    }

    /**
     * Throws IOException when the asset cannot be opened, and returns null when the stream is not
     * a decodable image.
     */
    public static Bitmap loadAssetBitmap(String path) throws IOException {
        return BitmapFactory.decodeStream(MyApplication.appContext.getAssets().open(path));
    }

    /**
     * True when a bounds-only decode could read a width and height; pixels are not decoded, so a
     * file with a readable header counts.
     */
    public static boolean isValidImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return !options.mCancel && options.outWidth != -1 && options.outHeight != -1;
    }

    /**
     * Returns {width, height}, and both are -1 when the file cannot be decoded.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Maps the EXIF orientation tag to a rotation in degrees. Other values, including mirrored
     * orientations and a missing tag, give 0, as does any error while reading the file.
     */
    public static int getExifRotation(String imgPath){
        try {
            ExifInterface exifInterface = new ExifInterface(imgPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int rotate = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

            return rotate;
        }catch (Exception e){

        }
        return 0;
    }



    /**
     * Opens and decodes an asset, then covers w x h with scaleAndCrop, recycling the full-size
     * decode. Returns null when the asset is missing or is not an image.
     */
    public static Bitmap loadAssetScaled(String src, int w, int h){
        Bitmap bitmap = null;
        AssetManager assetManager = MyApplication.appContext.getAssets();
        InputStream inputStream;
        try {
            inputStream = assetManager.open(src);
        } catch (IOException e) {
            return null;
        }
        bitmap = BitmapFactory.decodeStream(inputStream);
        if(bitmap == null) {
            return null;
        }
        bitmap = BitmapUtils.scaleAndCrop(bitmap, w, h, true);
        return bitmap;
    }

    /**
     * Same result as loadScaledBitmap, including null on failure.
     */
    public static Bitmap loadBitmap(String path) {
        return loadScaledBitmap(path);
    }

    public static float getImageRatio(String path) {
        return getAspectRatio(path);
    }

    public static Bitmap decodeSampledBitmap(String path, int targetW, int targetH) {
        return decodeFileSampled(path, targetW, targetH);
    }
}
