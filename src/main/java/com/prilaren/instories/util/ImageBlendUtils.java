/*
 * Applies two photo effects to bitmaps: a color lookup through a tiled LUT image and a screen
 * blend of an overlay. Both build a new bitmap and leave their inputs unrecycled. A null LUT or
 * overlay, or any exception, returns the source bitmap itself.
 */
package com.prilaren.instories.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class ImageBlendUtils {
    /**
     * LUT layout: an 8 x 8 grid of 64 x 64 tiles, a 512 x 512 image with 64 levels per channel;
     * CHANNEL_DIVISOR maps 0..255 onto those 64 levels.
     */
    static final int TILE_WIDTH = 64;
    static final int TILE_HEIGHT = 64;
    static final int TILES_PER_ROW = 8;
    static final int TILES_PER_COLUMN = 8;
    static final int CHANNEL_DIVISOR = 4;

    /**
     * Replaces each pixel's RGB with the LUT entry it indexes and keeps the pixel's own alpha; the
     * LUT's alpha is ignored. Both images are copied into int arrays, one int per pixel. An index
     * outside the LUT throws, and the source comes back unchanged.
     */
    public static Bitmap applyColorLookup(Bitmap src, Bitmap blendLut) {
        if (blendLut == null) return src;
        try {
            // LUT图像的宽度
            int totalWidth = blendLut.getWidth();

            // 初始化LUT数组用于快速访问
            int[] lutPixels = new int[blendLut.getWidth() * blendLut.getHeight()];
            blendLut.getPixels(lutPixels, 0, totalWidth, 0, 0,
                    blendLut.getWidth(), blendLut.getHeight());

            // 获取源图像数据
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            int[] resultPixels = new int[srcWidth * srcHeight];
            src.getPixels(resultPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);

            // 逐像素转换颜色
            for (int y = 0; y < srcHeight; y++) {
                for (int x = 0; x < srcWidth; x++) {
                    int pos = y * srcWidth + x;

                    // 提取RGB分量并归一化到0-255/N范围
                    int red = ((resultPixels[pos] >> 16) & 0xFF) / CHANNEL_DIVISOR;
                    int green = ((resultPixels[pos] >> 8) & 0xFF) / CHANNEL_DIVISOR;
                    int blue = (resultPixels[pos] & 0xFF) / CHANNEL_DIVISOR;
                    int alpha = (resultPixels[pos] >> 24) & 0xFF;

                    // 计算LUT中的映射位置
                    int lutIndex = lookupIndex(totalWidth, red, green, blue);

                    // 应用颜色转换并保持原始透明度
                    int newRed = (lutPixels[lutIndex] >> 16) & 0xFF;
                    int newGreen = (lutPixels[lutIndex] >> 8) & 0xFF;
                    int newBlue = lutPixels[lutIndex] & 0xFF;
                    resultPixels[pos] = (alpha << 24) | (newRed << 16) | (newGreen << 8) | newBlue;
                }
            }

            // 创建结果位图并设置像素数据
            Bitmap resultBitmap = BitmapCapture.createBitmapSafely(srcWidth, srcHeight, src.getConfig(), 2);
            // If the allocation gives null, the source is returned in place of the result.
            if (resultBitmap == null) return src;
            resultBitmap.setPixels(resultPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
            return resultBitmap;
        }catch (Exception e){
            return src;
        }
    }

    /**
     * Blue picks the tile, row-major in the 8 x 8 grid; red gives the column and green the row
     * inside it. Example: reduced (63, 32, 16) gives tile (0, 2), LUT point (63, 160) and index
     * 160 * totalWidth + 63.
     */
    private static int lookupIndex(int totalWidth, int red, int green, int blue) {
        // 计算每个颜色通道的瓦片位置
        int tileX = blue % TILES_PER_ROW;
        int tileY = blue / TILES_PER_ROW;

        // 计算最终的LUT坐标
        int lutX = tileX * TILE_WIDTH + red;
        int lutY = tileY * TILE_HEIGHT + green;

        // 转换为线性索引
        return lutY * totalWidth + lutX;
    }

    /**
     * Draws base into a new ARGB_8888 bitmap, then draws the overlay over it in SCREEN mode, which
     * can only lighten. The overlay is center-cropped to base's aspect ratio and stretched to
     * base's size.
     */
    public static Bitmap applyScreenBlend(Bitmap base, Bitmap blend) {
        if(blend == null){
            return base;
        }
        try {
            Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            canvas.drawBitmap(base, 0, 0, null);

            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

            int baseWidth = base.getWidth();
            int baseHeight = base.getHeight();
            int blendWidth = blend.getWidth();
            int blendHeight = blend.getHeight();
            float baseAspectRatio = (float) baseWidth / baseHeight;
            float blendAspectRatio = (float) blendWidth / blendHeight;

            int srcX, srcY, srcWidth, srcHeight;

            // A relatively narrower overlay keeps its full width and loses height; otherwise it
            // keeps full height and loses width. Example: base 1080 x 1920 (ratio 0.5625) with a
            // 1000 x 1000 overlay takes the full height, width 562, starting at x 219.
            if (blendAspectRatio < baseAspectRatio) {
                srcWidth = blendWidth;
                srcHeight = (int) (blendWidth / baseAspectRatio);
                srcX = 0;
                srcY = (blendHeight - srcHeight) / 2;
            } else {
                srcHeight = blendHeight;
                srcWidth = (int) (blendHeight * baseAspectRatio);
                srcX = (blendWidth - srcWidth) / 2;
                srcY = 0;
            }

            Rect srcRect = new Rect(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
            Rect destRect = new Rect(0, 0, baseWidth, baseHeight);

            canvas.drawBitmap(blend, srcRect, destRect, paint);

            return result;
        }catch (Exception e){
            return base;
        }
    }

    public static Bitmap applyLut(Bitmap src, Bitmap blendLut) {
        return applyColorLookup(src, blendLut);
    }

    public static Bitmap blendLightLeak(Bitmap base, Bitmap blend) {
        return applyScreenBlend(base, blend);
    }
}
