/*
 * Converts incoming PCM buffers through a native resampler to a fixed output of 44100 Hz, 2
 * channels and format value 2, stamping each converted chunk with a running timestamp.
 * needsResample tells callers whether an input already matches that output. resample writes its
 * result into the shared output object, which each successful call overwrites, so a caller must
 * read it before the next call.
 */
package com.prilaren.instories.jni;

import com.garviria.animatedstory.common.AudioFormat;

import java.nio.ByteBuffer;

public class AudioResampler extends NativeResource {

    @Override
    public native long nativeInit();

    @Override
    public native void nativeDestroy(long handle);

    private native int nativeSetInOutParams(long handle,
                                            int input_sample_rate,
                                            int input_channels,
                                            int input_format,
                                            int output_sample_rate,
                                            int output_channels,
                                            int output_format);

    private native byte[] nativeResamplePCMData(long handle, ByteBuffer data, int dataLength);

    private long nextTimestamp = 0;

    public ResampledChunk output;

    public static class ResampledChunk {

        public byte[] data;

        public int length;

        public long timestamp;

        public void set(byte[] data, int length, long timestamp) {
            this.data = data;
            this.length = length;
            this.timestamp = timestamp;
        }

    }

    /**
     * bytesPerSample is passed as the native input format code; a negative setup result releases
     * the handle, so later resample calls return at once.
     */
    public AudioResampler(int sampleRate, int channels, int bytesPerSample) {
        super();
        int ret = this.nativeSetInOutParams(handle,
                sampleRate,
                channels,
                bytesPerSample,
                44100,
                2,
                2);
        if (ret < 0) {
            this.release();
        }
    }

    public void resample(ByteBuffer buffer, int dataLength, long timestamp) {
        if (handle == 0) return;
        // Zero marks an unstarted stream: the first call seeds the clock from the caller's
        // timestamp and creates output, after which timestamps advance by computed chunk durations
        // rather than by the ones passed in.
        if (nextTimestamp == 0) {
            nextTimestamp = timestamp;
            output = new ResampledChunk();
        }
        byte[] chunk = this.nativeResamplePCMData(handle, buffer, dataLength);
        // A null chunk leaves output holding the previous chunk and the clock unchanged.
        if (chunk == null) {
            return;
        }
        // Microseconds come from bytes over bytesPerFrame frames, over 44100 frames per second;
        // e.g. if bytesPerFrame is 4, 17640 bytes make 4410 frames, 0.1 s, 100000 µs.
        long duration = (long) (chunk.length / AudioFormat.bytesPerFrame / 44100.0f * 1e6f);
        // output keeps a reference to the native array, not a copy.
        output.set(chunk, chunk.length, nextTimestamp);
        nextTimestamp += duration;
    }

    public static boolean needsResample(int sampleRate, int channels, int bytesPerSample) {
        return sampleRate != 44100
                || channels != 2
                || bytesPerSample != 2;
    }
}
