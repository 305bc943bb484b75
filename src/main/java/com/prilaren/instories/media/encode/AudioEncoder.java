/*
 * Sets up an AAC-LC encoder (stereo, 44.1 kHz, 192 kbit/s, 16-bit PCM input) and lets a producer
 * thread push PCM into its input buffers. The super constructor starts BaseEncoder's worker thread
 * first, then configure creates and starts the codec. The worker drains output, sends end of
 * stream and releases the codec. Each queue call claims one input buffer, waiting at most
 * TIMEOUT_US; the chunk is dropped if none is free or if input has ended. After queueing, it wakes
 * the worker through notifyInput.
 */
package com.prilaren.instories.media.encode;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.prilaren.instories.export2.MediaType;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioEncoder extends BaseEncoder {

    public static int encoderCount = 4;

    private static final String MIME_TYPE = "audio/mp4a-latm";
    public static final int SAMPLE_RATE = 44100;
    public static final int BIT_RATE = 192000;
    public static final int CHANNEL_COUNT = 2;
    public static final int CHANNEL_MASK = AudioFormat.CHANNEL_OUT_STEREO;
    public static final int AAC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC;

    /**
     * 1024 samples per frame
     */
    public static final int SAMPLES_PER_FRAME = 1024;
    /**
     * With integer division, 1024 × 1,000,000 / 44100 = 23219 µs (23219.95 truncated); the int
     * product 1,024,000,000 still fits below 2^31.
     */
    public static final long FRAME_DURATION_US =
            (SAMPLES_PER_FRAME * 1000 * 1000) / (long) SAMPLE_RATE;

    public AudioEncoder(EncoderCallback callback) throws Exception {
        super(callback, MediaType.AUDIO);
        configure();
    }

    private void configure() {
        // Used only to check that some encoder handles AAC; if none does, the codec is left unset.
        MediaCodecInfo encoderInfo = findEncoder(MIME_TYPE);
        if (encoderInfo == null) {
            return;
        }

        MediaFormat format =
                MediaFormat.createAudioFormat(
                        MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, AAC_PROFILE);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, CHANNEL_MASK);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // KEY_PCM_ENCODING exists only from API 24 (N); older versions keep the codec's
            // default PCM encoding.
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        }
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
        // Requests 102,400-byte input buffers; at 4 bytes per stereo 16-bit sample that holds
        // 25,600 samples, or 25 frames of 1024.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024);

        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    /**
     * The outer loop keeps scanning after a match, so the last encoder whose types include forMime
     * (ignoring case) is returned; found only ends the inner loop.
     */
    private MediaCodecInfo findEncoder(String forMime) {
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo encoderInfo = null;

        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

            if (!info.isEncoder()) {
                continue;
            }

            String[] mimes = info.getSupportedTypes();
            boolean found = false;

            for (int j = 0; j < mimes.length && !found; j++) {
                if (mimes[j].equalsIgnoreCase(forMime)) {
                    found = true;
                    encoderInfo = info;
                }
            }
        }

        return encoderInfo;
    }

    /**
     * Copies the buffer's remaining bytes into the codec buffer and queues len bytes of it, so len
     * should equal the bytes copied; timeUs becomes the presentation time.
     */
    public void queueBuffer(ByteBuffer buffer, int len
            , long timeUs) {
        if (!isAcceptingInput()) {
            return;
        }

        int inBufferIndex = codec.dequeueInputBuffer(TIMEOUT_US);
        if (inBufferIndex < 0) {
            return;
        }

        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer inBuf = inputBuffers[inBufferIndex];

        inBuf.clear();

        if (buffer != null) {
            inBuf.put(buffer);
        }

        codec.queueInputBuffer(inBufferIndex, 0, len, timeUs, 0);
        // Wakes the worker blocked on inputLock so it drains output produced by this input.
        notifyInput();
    }

    /**
     * Same flow as queueBuffer, taking a byte array; any exception is printed and swallowed, so
     * the caller never sees a failure.
     */
    public void queueBytes(byte[] buffer, int len, long timeUs) {
        try {
            if (!isAcceptingInput()) {
                return;
            }

            int inBufferIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inBufferIndex < 0) {
                return;
            }

            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer inBuf = inputBuffers[inBufferIndex];

            inBuf.clear();

            if (buffer != null) {
                inBuf.put(buffer);
            }

            codec.queueInputBuffer(inBufferIndex, 0, len, timeUs, 0);
            notifyInput();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
