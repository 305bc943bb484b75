package com.garviria.animatedstory.common;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes an MP4 from a video and an optional audio encoder. Made with an output path it is the
 * muxer: it takes the encoders (setVideoEncoder, setAudioEncoder), starts them, and as their
 * Listener adds their tracks and writes their samples once every track is known. Subclassed
 * (VideoEncoder, AudioEncoder) it is one track's MediaCodec encoder: drain() moves its encoded
 * output to the muxer it was made for (its listener). Times are microseconds.
 */
public class MediaEncoder {
    private static final long TIMEOUT_US = 10000;

    // ----- one track's encoder
    protected MediaCodec mediaCodec;
    protected MediaEncoder listener;
    protected MediaType mediaType;
    protected int trackIndex = -1;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private boolean endOfStream;

    // ----- the muxer
    public VideoEncoder videoEncoder;
    public AudioEncoder audioEncoder;
    public volatile boolean cancelled;
    private MediaMuxer muxer;
    private boolean muxerStarted;
    private int tracksAdded;

    protected MediaEncoder(MediaEncoder listener, MediaType mediaType) {
        this.listener = listener;
        this.mediaType = mediaType;
    }

    public MediaEncoder(String outputPath) throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void setVideoEncoder(VideoEncoder videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    public void setAudioEncoder(AudioEncoder audioEncoder) {
        this.audioEncoder = audioEncoder;
    }

    /**
     * Starts taking samples; with synchronize the encoders' pending output is drained first.
     */
    public void start(boolean synchronize) {
        if (synchronize) {
            if (videoEncoder != null) {
                videoEncoder.drain(false);
            }
            if (audioEncoder != null) {
                audioEncoder.drain(false);
            }
        }
    }

    /**
     * Ends the file: with finish the encoders are told their input has ended and drained to the
     * end first, otherwise (or when cancelled) they are just dropped.
     */
    public void release(boolean finish) {
        if (videoEncoder != null) {
            if (finish && !cancelled) {
                videoEncoder.signalEndOfInput();
                videoEncoder.drain(true);
            }
            videoEncoder.release();
            videoEncoder = null;
        }
        if (audioEncoder != null) {
            if (finish && !cancelled) {
                audioEncoder.signalEndOfInput();
                audioEncoder.drain(true);
            }
            audioEncoder.release();
            audioEncoder = null;
        }
        if (muxer != null) {
            try {
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            muxer.release();
            muxer = null;
        }
    }

    /**
     * A video frame was rendered into the input surface: its output is collected.
     */
    public void notifyFrameAvailable() {
        drain(false);
    }

    protected void signalEndOfInput() {
        if (mediaCodec != null && mediaType == MediaType.Video) {
            mediaCodec.signalEndOfInputStream();
        }
    }

    /**
     * Moves the encoded output to the listener; with untilEnd it keeps going until the end of the
     * stream, otherwise until no output is ready.
     */
    protected synchronized void drain(boolean untilEnd) {
        if (mediaCodec == null || endOfStream) {
            return;
        }
        int tries = 0;
        while (true) {
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd || ++tries > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = listener.onFormatChanged(this, mediaCodec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = mediaCodec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0 && data != null) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    listener.onEncoded(this, data, bufferInfo);
                }
                mediaCodec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    endOfStream = true;
                    return;
                }
            }
        }
    }

    protected void release() {
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaCodec.release();
            mediaCodec = null;
        }
    }

    // ----- as the muxer, told by its encoders

    /**
     * An encoder's output format is known; returns the track index it writes to.
     */
    public synchronized int onFormatChanged(MediaEncoder encoder, MediaFormat format) {
        int track = muxer.addTrack(format);
        tracksAdded++;
        int expected = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
        if (tracksAdded >= expected) {
            muxer.start();
            muxerStarted = true;
            notifyAll();
        }
        return track;
    }

    /**
     * Samples that come before every track is added wait, up to a second, for the muxer to start.
     */
    public synchronized void onEncoded(MediaEncoder encoder, ByteBuffer data, MediaCodec.BufferInfo info) {
        long waitUntil = System.currentTimeMillis() + 1000;
        while (!muxerStarted && !cancelled && System.currentTimeMillis() < waitUntil) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (muxerStarted && !cancelled) {
            muxer.writeSampleData(encoder.trackIndex, data, info);
        }
    }
}
