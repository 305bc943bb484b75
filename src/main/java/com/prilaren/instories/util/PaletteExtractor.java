/*
 * Reduces a bitmap to a list of representative colors, most common first. Both public methods
 * first shrink the bitmap to about 112x112 pixels with scaleToMaxSamplePixels and read every pixel
 * into an array. extractColorsByFrequency counts exact ARGB values, while extractColorsByHsvBucket
 * groups pixels by quantized hue, saturation and value and returns each group's HSV average. No
 * state is kept between calls.
 */
package com.prilaren.instories.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class PaletteExtractor {
    /**
     * Integer division: hue steps are 6 degrees, and saturation and value steps are 9 percent
     * because 100 / 11 truncates to 9, giving hue indexes 0 to 59 and saturation and value indexes
     * 0 to 11.
     */
    private static final int HUE_BUCKET_SIZE = 360 / 60;
    private static final int SATURATION_BUCKET_SIZE = 100 / 11;
    private static final int VALUE_BUCKET_SIZE = 100 / 11;
    /**
     * 12544 pixels; larger bitmaps are scaled down to roughly this area.
     */
    private static final int MAX_SAMPLE_PIXELS = 112 * 112;

    /**
     * hsv平均
     */
    private static int averageHsvColor(List<Integer> colorList) {
        // Each HSV channel is the arithmetic mean over the list, hue included, and the mean is
        // converted back to a color int.
        float[] tempHsv = new float[3];
        float averageHue = 0, averageSaturation = 0, averageValue = 0;

        int pixelCount = 0;
        if (null != colorList) {
            for (int color : colorList) {
                Color.colorToHSV(color, tempHsv);
                averageHue += tempHsv[0];
                averageSaturation += tempHsv[1];
                averageValue += tempHsv[2];
                pixelCount++;
            }
        }

        float[] averageHsvColor = new float[3];
        averageHsvColor[0] = averageHue / pixelCount;
        averageHsvColor[1] = averageSaturation / pixelCount;
        averageHsvColor[2] = averageValue / pixelCount;
        return Color.HSVToColor(averageHsvColor);
    }




    /**
     * rgb求平均
     */
    private static int averageRgbColor(List<Integer> colorList) {
        boolean firstPixel = true;
        float averageRed = 0, averageGreen = 0, averageBlue = 0;

        if (null != colorList) {
            for (int color : colorList) {
                if (firstPixel) {
                    averageRed += Color.red(color);
                    averageGreen += Color.green(color);
                    averageBlue += Color.blue(color);
                    firstPixel = false;
                } else {
                    averageRed = (averageRed + Color.red(color)) / 2;
                    averageGreen = (averageGreen + Color.green(color)) / 2;
                    averageBlue = (averageBlue + Color.blue(color)) / 2;
                }
            }
        }

        return ColorUtils.rgbToColorInt(averageRed, averageGreen, averageBlue);
    }

    /**
     * 按颜色出现的频率排序
     */
    public static List<Integer> extractColorsByFrequency(Bitmap bitmap) {
        Bitmap sampleBitmap = scaleToMaxSamplePixels(bitmap);

        int sampleWidth = sampleBitmap.getWidth();
        int sampleHeight = sampleBitmap.getHeight();
        int pixelCount = sampleWidth * sampleHeight;

        int[] pixelArray = new int[pixelCount];  // to store all the pixels from the bitmap
        Map<Integer, Integer> colorCountMap = new HashMap<>();
        // Keyed by occurrence count in ascending order; colors with equal counts share one list.
        TreeMap<Integer, List<Integer>> colorCountTreeMap = new TreeMap<>();
        List<Integer> referentialColorList = new ArrayList<>();

        sampleBitmap.getPixels(pixelArray, 0, sampleBitmap.getWidth(), 0, 0, sampleBitmap.getWidth(), sampleBitmap.getHeight());

        int pixelColor;
        Integer pixelColorCount;
        // Keys are full ARGB ints, so colors differing only in alpha are counted separately.
        for (int i = 0; i < pixelCount; i++) {
            pixelColor = pixelArray[i];
            pixelColorCount = colorCountMap.get(pixelColor);
            if (null == pixelColorCount) {
                colorCountMap.put(pixelColor, 1);
            } else {
                pixelColorCount++;
                colorCountMap.put(pixelColor, pixelColorCount);
            }
        }

        for (Entry<Integer, Integer> entry : colorCountMap.entrySet()) {
            List<Integer> sameCountColors = colorCountTreeMap.get(entry.getValue());
            if (null == sameCountColors) {
                sameCountColors = new ArrayList<>();
                colorCountTreeMap.put(entry.getValue(), sameCountColors);
            }
            sameCountColors.add(entry.getKey());
        }

        for (Entry<Integer, List<Integer>> entry : colorCountTreeMap.entrySet()) {
            // Inserting each group at the front reverses the ascending order. Counts red 5, blue
            // 3, green 3 give groups 3:[blue, green] and 5:[red], and the list ends as [red, blue,
            // green]; order inside a tie follows HashMap iteration.
            referentialColorList.addAll(0, entry.getValue());
        }

        return referentialColorList;
    }

    /**
     * 图片像素矩阵分色，该算法归属桶排序
     * <p>
     * 该算法生成颜色的数量不确定
     */
    public static List<Integer> extractColorsByHsvBucket(Bitmap bitmap) {
        // Reused for every pixel conversion instead of allocating one per pixel.
        float[] tempHsv = new float[3];
        Bitmap sampleBitmap = scaleToMaxSamplePixels(bitmap);

        int sampleWidth = sampleBitmap.getWidth();
        int sampleHeight = sampleBitmap.getHeight();
        int pixelCount = sampleWidth * sampleHeight;

        int[] pixelArray = new int[pixelCount];  // to store all the pixels from the bitmap
        Map<Integer, List<Integer>> colorBucketMap = new HashMap<>();

        // Buckets of the same size are told apart by their first color, which no other bucket
        // holds, so none of them is covered.
        TreeMap<List<Integer>, Integer> colorBucketTreeMap = new TreeMap<>((v1, v2) -> {
            int sequence = 0;
            if (v1.size() == v2.size()) {
                sequence = Integer.compare(v1.get(0), v2.get(0));
            } else if (v1.size() >= v2.size()) {
                sequence = -1;
            } else {
                sequence = 1;
            }

            return sequence;
        });
        List<Integer> referentialColorList = new ArrayList<>();

        sampleBitmap.getPixels(pixelArray, 0, sampleBitmap.getWidth(), 0, 0, sampleBitmap.getWidth(), sampleBitmap.getHeight());

        int pixelColor, colorBucket;
        List<Integer> colorBucketList;
        for (int i = 0; i < pixelCount; i++) {
            pixelColor = pixelArray[i];
            Color.colorToHSV(pixelColor, tempHsv);

            // color bucket
            colorBucket = (int) (tempHsv[0] / HUE_BUCKET_SIZE) + (((int) (tempHsv[1] * 100) / SATURATION_BUCKET_SIZE) << 8) + (((int) (tempHsv[2] * 100) / VALUE_BUCKET_SIZE) << 16);
            colorBucketList = colorBucketMap.get(colorBucket);
            if (null == colorBucketList) {
                colorBucketList = new ArrayList<>();
                colorBucketMap.put(colorBucket, colorBucketList);
            }
            colorBucketList.add(pixelColor);
        }

        for (Entry<Integer, List<Integer>> entry : colorBucketMap.entrySet()) {
            // The pixel list is the key here, and its size and first color fix its place, so it
            // must not change after insertion.
            colorBucketTreeMap.put(entry.getValue(), entry.getKey());
        }

        // Each bucket becomes its HSV average, so the output is ordered by bucket size with the
        // largest first.
        for (Entry<List<Integer>, Integer> entry : colorBucketTreeMap.entrySet()) {
            referentialColorList.add(averageHsvColor(entry.getKey()));
        }

        return referentialColorList;
    }

    /**
     * scale = sqrt(max / count) shrinks both sides by the same factor, so the aspect ratio holds:
     * 1120x1120 has 1254400 pixels, giving 0.1 and 112x112. Rounding up can leave a few pixels
     * over the limit. Bitmaps at or under the limit come back as the same object.
     */
    private static Bitmap scaleToMaxSamplePixels(Bitmap bitmap) {
        int pixelCount = bitmap.getWidth() * bitmap.getHeight();

        double scale = -1;

        if (pixelCount > MAX_SAMPLE_PIXELS) {
            scale = Math.sqrt((double) MAX_SAMPLE_PIXELS / (double) pixelCount);
        }

        if (scale <= 0) {
            return bitmap;
        }

        // Filtering is off, so each output pixel copies one source pixel and no blended colors
        // enter the counts.
        return Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scale), (int) Math.ceil(bitmap.getHeight() * scale), false);
    }
}
