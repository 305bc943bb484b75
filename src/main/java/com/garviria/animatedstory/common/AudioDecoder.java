/*
 * Wraps MediaExtractor and MediaCodec in a pull loop: prepare() opens the file and starts a
 * decoder on its first audio track, and each decodeNextFrame() call pushes at most one compressed
 * sample in and takes at most one decoded buffer out. Every decoded buffer goes to the Callback
 * before it is returned to the codec. seekTo() repositions and clears both end flags. Only
 * release() frees the extractor and codec; before prepare() they do not exist, so seekTo and
 * decodeNextFrame need prepare() first.
 */
package com.garviria.animatedstory.common;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the audio track of a file to PCM one step at a time (decodeNextFrame) and hands every
 * decoded buffer to its Callback. Times are microseconds.
 */
public class AudioDecoder {
    /**
     * Each dequeue waits up to 10 ms for a free input or a ready output buffer before giving up
     * for this call.
     */
    private static final long TIMEOUT_US = 10000;

    public interface Callback {
        /**
         * Returns whether the buffer was used.
         */
        boolean writeBuffer(AudioDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo info);
    }

    private final MediaType mediaType;
    private final String path;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private MediaFormat mediaFormat;
    private Callback callback;
    /**
     * One BufferInfo is reused for every output buffer, so the info passed to the callback holds
     * valid values only during that call.
     */
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Set once the end-of-stream marker has been queued, so no more samples are read. ended is set
     * only when the codec emits that marker on its output.
     */
    private boolean inputEnded;
    private boolean ended;
    private long currentTime;

    public AudioDecoder(MediaType mediaType, String path) {
        this.mediaType = mediaType;
        this.path = path;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Opens the file, selects its first audio track and starts the codec.
     */
    public void prepare() throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(path);
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                mediaFormat = format;
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(format, null, null, 0);
                codec.start();
                return;
            }
        }
        // Reached only when no track has an audio MIME type. The extractor stays open, and
        // release() frees it.
        throw new IOException("no audio track in " + path);
    }

    public MediaFormat getMediaFormat() {
        return mediaFormat;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void seekTo(long timeUs) {
        // The seek lands on the closest sync sample, which can be before or after timeUs, so the
        // first decoded times may differ from the request. Flushing the codec drops anything it
        // already held from the old position.
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        codec.flush();
        inputEnded = false;
        ended = false;
        // Holds the requested time until the next decoded buffer replaces it with its real
        // presentation time.
        currentTime = timeUs;
    }

    /**
     * Feeds one sample to the codec and passes on whatever output is ready.
     */
    public void decodeNextFrame() {
        if (ended) {
            return;
        }
        if (!inputEnded) {
            int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer input = codec.getInputBuffer(inIndex);
                int size = extractor.readSampleData(input, 0);
                if (size < 0) {
                    // An empty buffer carrying the end-of-stream flag tells the codec there is no
                    // more input, so it can drain and flag its last output.
                    codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEnded = true;
                } else {
                    // Each sample keeps its time from the extractor, which the codec carries over
                    // to the decoded output.
                    codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
        }
        int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (outIndex >= 0) {
            // The end flag can come on a buffer that still holds data, so the data is delivered
            // below before the decoder counts as ended.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                ended = true;
            }
            if (info.size > 0) {
                currentTime = info.presentationTimeUs;
                ByteBuffer output = codec.getOutputBuffer(outIndex);
                // Position and limit are narrowed to the decoded bytes, so the callback reads only
                // valid PCM.
                output.position(info.offset);
                output.limit(info.offset + info.size);
                if (callback != null) {
                    callback.writeBuffer(this, output, info);
                }
            }
            // The buffer goes back to the codec once the callback returns. Data needed later must
            // be copied inside the callback.
            codec.releaseOutputBuffer(outIndex, false);
        } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // After this the decoder's output format (for example its sample rate and channel
            // count) replaces the track format returned by getMediaFormat. Other negative results,
            // such as no output ready yet, are left for the next call.
            mediaFormat = codec.getOutputFormat();
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public boolean isEnded() {
        return ended;
    }

    public void release() {
        if (codec != null) {
            try {
                // stop() can throw IllegalStateException when the codec is in a state that cannot
                // be stopped. That case is ignored so release() still runs.
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            // Clearing the references makes a second release() call do nothing.
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
