package com.garviria.animatedstory.common;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * AAC encoder of the story's mixed sound: 16-bit stereo PCM at 44.1 kHz in (writeAudio), encoded
 * samples out to its listener.
 */
public class AudioEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int BIT_RATE = 128000;

    public AudioEncoder(MediaEncoder listener) throws Exception {
        super(listener, MediaType.Audio);
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, AudioFormat.sampleRate, AudioFormat.channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
    }

    /**
     * Queues length bytes of PCM starting at presentation time timeUs, split over as many input
     * buffers as needed, then collects the output that is ready.
     */
    public void writeAudio(byte[] data, int length, long timeUs) {
        int offset = 0;
        while (offset < length) {
            int index = mediaCodec.dequeueInputBuffer(10000);
            if (index < 0) {
                drain(false);
                continue;
            }
            ByteBuffer input = mediaCodec.getInputBuffer(index);
            input.clear();
            int size = Math.min(input.remaining(), length - offset);
            input.put(data, offset, size);
            long pts = timeUs + (long) offset / AudioFormat.bytesPerFrame * 1000000L / AudioFormat.sampleRate;
            mediaCodec.queueInputBuffer(index, 0, size, pts, 0);
            offset += size;
        }
        drain(false);
    }

    @Override
    protected void signalEndOfInput() {
        int index = mediaCodec.dequeueInputBuffer(10000);
        if (index >= 0) {
            mediaCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }
}
