/*
 * Exposes native routines from the yuv-decoder library, loaded once at class initialization, for
 * YUV-to-pixel conversion and bitmap adjustment.
 */
package com.prilaren.instories.gpuimage;

import android.graphics.Bitmap;

public class GPUImageNativeLibrary {
    static {
        System.loadLibrary("yuv-decoder");
    }

    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);
    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);
    public static native void adjustBitmap(Bitmap bitmap);
}
