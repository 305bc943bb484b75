/*
 * Writes encoded samples from a video encoder and an optional audio encoder into one MP4 file
 * through MediaMuxer. Each encoder calls onFormatChanged to add its track. The muxer starts only
 * once every expected track is in, which is video alone when no audio encoder is set, and each
 * caller blocks until that start. onOutputBuffer then writes samples and records the first and
 * last video timestamps for getDurationUs. onEncoderDone stops and releases the muxer once no
 * started track remains. stop and pause can block until startLock is notified. The encoders must
 * be set before they report formats, because the callbacks compare against these references.
 */
package com.prilaren.instories.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.prilaren.instories.export2.MediaType;
import com.prilaren.instories.media.encode.AudioEncoder;
import com.prilaren.instories.media.encode.BaseEncoder;
import com.prilaren.instories.media.encode.VideoEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MuxerWrapper implements BaseEncoder.EncoderCallback {
    private AudioEncoder audioEncoder;
    private VideoEncoder videoEncoder;

    /**
     * Set when a track is added and cleared when its encoder finishes. Volatile because isStarted
     * can read it outside the monitor.
     */
    protected volatile boolean videoStarted;
    protected volatile boolean audioStarted;
    protected MediaMuxer muxer;
    public String outputPath;
    /**
     * -1 means no video sample has been written yet.
     */
    protected long firstPresentationUs = -1L;
    protected long lastPresentationUs = -1L;

    /**
     * Separate monitor used only for the start and finish signals that stop and pause wait on.
     */
    private final Object startLock = new Object();

    public MuxerWrapper(String path) throws IOException {
        outputPath = path;
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    private boolean hasAudioEncoder() {
        return audioEncoder != null;
    }

    /**
     * Marks the track as added and starts the muxer if the other required track is already in; any
     * type other than AUDIO counts as video. Example: audio arrives first, so audioStarted becomes
     * true but nothing starts; video then arrives, sees audio set, and starts the muxer. The
     * caller must hold this object's monitor, since notifyAll is called on this.
     */
    private void startIfReady(MediaType t) {
        if (t == MediaType.AUDIO) {
            if (audioStarted)
                return;
            audioStarted = true;
            if (videoStarted) {
                muxer.start();
                // Wakes the other encoder thread, which is waiting in onFormatChanged for the
                // start.
                notifyAll();
                synchronized (startLock) {
                    startLock.notifyAll();
                }
            }
        } else {
            if (videoStarted) {
                return;
            }
            videoStarted = true;
            // Without an audio encoder, the video track alone is enough to start.
            if (!hasAudioEncoder() || audioStarted) {
                muxer.start();
                notifyAll();
                synchronized (startLock) {
                    startLock.notifyAll();
                }
            }
        }
    }

    private void awaitStart() {
        synchronized (startLock) {
            try {
                startLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onOutputBuffer(BaseEncoder encoderCore, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        // Samples are dropped before the start and after video has finished; audio samples are
        // gated on videoStarted too.
        if (!videoStarted) {
            return;
        }
        muxer.writeSampleData(encoderCore.trackIndex, byteBuf, bufferInfo);
        // Only video timestamps count toward the duration.
        if (encoderCore == videoEncoder) {
            if (firstPresentationUs == -1) {
                firstPresentationUs = bufferInfo.presentationTimeUs;
            }
            lastPresentationUs = bufferInfo.presentationTimeUs;
        }
    }

    @Override
    public synchronized int onFormatChanged(BaseEncoder encoderCore, MediaFormat format) {
        // now that we have the Magic Goodies, start the muxer
        if (isStarted()) {
            // MediaMuxer accepts no new tracks after it has started.
            throw new IllegalStateException("muxer already started");
        }
        final int trackIndex = muxer.addTrack(format);
        startIfReady(encoderCore.getType());

        // wait(100) releases this monitor so the other encoder can enter and add its track, and
        // the timeout rechecks isStarted. Interrupts are ignored, so the loop ends only once the
        // muxer has started.
        while (!isStarted()) {
            try {
                wait(100);
            } catch (final InterruptedException e) {
            }
        }
        return trackIndex;
    }

    @Override
    public synchronized void onEncoderDone(BaseEncoder encoderCore) {
        if (encoderCore == videoEncoder) {
            if (!videoStarted) {
                return;
            }
            // Clearing the flag also makes later onOutputBuffer calls drop samples.
            videoStarted = false;
            // Closes the muxer only when audio is absent or already finished; otherwise the audio
            // encoder's own finish closes it.
            if (!hasAudioEncoder() || !audioStarted) {
                if (muxer != null) {
                    // An IllegalStateException from stop or release is swallowed, so the reference
                    // is still cleared and waiters are still woken.
                    try {
                        muxer.stop();
                        muxer.release();
                    } catch (IllegalStateException e) {
                    }
                    muxer = null;
                }
                synchronized (startLock) {
                    startLock.notifyAll();
                }
            }
        } else if (encoderCore == audioEncoder) {
            if (!audioStarted) {
                return;
            }
            audioStarted = false;
            // Audio closes the muxer only if video has already finished; otherwise the muxer stays
            // open for video's finish.
            if (!videoStarted) {
                if (muxer != null) {
                    try {
                        muxer.stop();
                        muxer.release();
                    } catch (IllegalStateException e) {
                    }
                    muxer = null;
                }
                synchronized (startLock) {
                    startLock.notifyAll();
                }
            }
        }
    }

    /**
     * Last minus first video timestamp. Example: first 0 and last 2,000,000 gives 2 s. Before any
     * video sample both values are -1, so the result is 0.
     */
    public synchronized long getDurationUs() {
        return lastPresentationUs - firstPresentationUs;
    }

    /**
     * Asks each encoder that is set to stop. With synchronize true it blocks until startLock is
     * next notified, which happens on the muxer's start or its close in onEncoderDone.
     */
    public void stop(boolean synchronize) {
        if (videoEncoder != null) {
            videoEncoder.stop();
        }
        if (hasAudioEncoder()) {
            audioEncoder.stop();
        }
        if (synchronize) {
            awaitStart();
        }
    }

    public AudioEncoder getAudioEncoder() {
        return audioEncoder;
    }

    public VideoEncoder getVideoEncoder() {
        return videoEncoder;
    }

    public boolean isStarted() {
        if (hasAudioEncoder()) {
            return videoStarted && audioStarted;
        } else {
            return videoStarted;
        }
    }

    public void flushVideo() {
        videoEncoder.notifyInput();
    }

    public void setAudioEncoder(AudioEncoder audioEncoder) {
        this.audioEncoder = audioEncoder;
    }

    public void setVideoEncoder(VideoEncoder videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    /**
     * Does nothing once the muxer has been released and set to null.
     */
    public void pause(boolean synchronize) {
        if (muxer != null) {
            if (videoEncoder != null) {
                videoEncoder.requestDrain();
            }
            if (hasAudioEncoder()) {
                audioEncoder.requestDrain();
            }
            if (synchronize) {
                awaitStart();
            }
        }
    }

    /**
     * Signals end of input to each encoder that is set.
     */
    @Deprecated
    public void resume() {
        if (videoEncoder != null) {
            videoEncoder.signalEndOfInput();
        }
        if (hasAudioEncoder()) {
            audioEncoder.signalEndOfInput();
        }
    }
}
