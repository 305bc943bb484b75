/*
 * Wraps a native audio decoder over one source file: the constructor opens the file, then callers
 * read its duration, PCM sample arrays or playback frames, or write a cropped copy to another
 * file. Time arguments arrive in microseconds and are divided into seconds before each native
 * call. Once the handle is zero, after a failed open or release(), each method here does nothing
 * or returns 0, null or -1.
 */
package com.prilaren.instories.jni;

/**
 * Audio cropper backed by native code.
 */
public class AudioCropper extends NativeResource {

    @Override
    public native long nativeInit();

    @Override
    public native void nativeDestroy(long handle);

    private native int nativeSetDataSource(long input, String inputFile);

    private native void nativePreparePlay(long input, double seekTime);

    private native byte[] nativeReadFrame(long input);

    private native int nativeSaveCrop(long input, String outputFile, double start, double end);

    private native double nativeGetDuration(long input);

    private native short[] nativeGetPCMArray(long input, double start, double end, int samples);

    private static double MICROS_PER_SECOND = 1e6;

    /**
     * handle is already set by NativeResource's field initializer before this body runs; a null
     * path or a negative open result releases it, leaving an inert object rather than throwing.
     */
    public AudioCropper(String sourceFile) throws UnsatisfiedLinkError {
        if (sourceFile == null) {
            release();
            return;
        }
        int ret = nativeSetDataSource(handle, sourceFile);
        if (ret < 0) {
            release();
        }
    }

    public double getDuration() {
        if (handle == 0) {
            return 0;
        }
        return nativeGetDuration(handle);
    }

    public short[] getPcmSamples(long startTime, long endTime, int samples) {
        if (handle == 0) {
            return null;
        }
        // A long divided by the double constant keeps fractions, e.g. 1,500,000 µs becomes 1.5 s
        // with no integer truncation.
        return this.nativeGetPCMArray(handle, startTime / MICROS_PER_SECOND, endTime / MICROS_PER_SECOND, samples);
    }

    // Call to prepare specified playback pos
    public void preparePlayback(long playbackPosition) {
        if (handle == 0) {
            return;
        }
        this.nativePreparePlay(handle, playbackPosition / MICROS_PER_SECOND);
    }

    public byte[] readFrame() {
        if (handle == 0) {
            return null;
        }
        return this.nativeReadFrame(handle);
    }

    // Save crop.
    public int saveCrop(String outputFile, long startTime, long endTime) {
        if (handle == 0) {
            return -1;
        }
        return this.nativeSaveCrop(handle, outputFile, startTime / MICROS_PER_SECOND, endTime / MICROS_PER_SECOND);
    }


}
