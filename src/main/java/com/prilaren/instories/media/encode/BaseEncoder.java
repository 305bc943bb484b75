/*
 * Runs the output side of a MediaCodec encoder on a worker thread started by the constructor,
 * which waits up to 100 ms for it to come up. The thread is driven by two monitors: stateLock
 * wakes it to begin a session and inputLock wakes it after each input. Subclasses create and
 * configure the codec; requestDrain starts a session, and every notifyInput makes the worker drain
 * output. Once inputEnded is seen, the worker drains, sends end of stream, drains again with a
 * longer timeout and calls onEncoderDone. stop ends the outer loop, after which the worker itself
 * releases the codec.
 */
package com.prilaren.instories.media.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.prilaren.instories.export2.MediaType;
import com.prilaren.instories.util.ThreadUtils2;

import java.nio.ByteBuffer;

public class BaseEncoder {

    /**
     * 10,000 µs, i.e. 10 ms, for each dequeue.
     */
    public static final int TIMEOUT_US = 10000;

    /**
     * All callbacks run on the worker thread; the value returned by onFormatChanged is stored as
     * trackIndex.
     */
    public interface EncoderCallback {
        int onFormatChanged(BaseEncoder encoder, MediaFormat newFormat);

        void onOutputBuffer(BaseEncoder encoder, ByteBuffer buffer, MediaCodec.BufferInfo info);

        void onEncoderDone(BaseEncoder encoder);
    }

    /**
     * Volatile because producer threads set these flags while the worker reads them.
     */
    protected volatile boolean running;
    protected volatile boolean drainRequested;
    protected volatile boolean inputEnded;
    protected volatile boolean stopped;

    protected final Object stateLock = new Object();
    protected final Object inputLock = new Object();

    protected MediaCodec codec;
    private MediaCodec.BufferInfo bufferInfo;
    private EncoderCallback callback;
    private MediaType type;

    public int trackIndex = -1;
    private int errorCount;
    private long lastPresentationTimeUs = -1;     // 目前加的最后一帧的时间

    public BaseEncoder(EncoderCallback callback, MediaType type) {
        this.callback = callback;
        this.type = type;

        bufferInfo = new MediaCodec.BufferInfo();
        // wait(100) returns on the worker's start notification or after 100 ms, whichever comes
        // first; the constructor does not check which.
        ThreadUtils2.execute(loopRunnable);
        synchronized (stateLock) {
            try {
                // 等待编码线程启动，最多100ms
                stateLock.wait(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void drainOutput(int timeoutUs) {
        // Without a callback, no output is dequeued at all.
        if (callback == null) return;

        ByteBuffer[] outputBuffers = codec.getOutputBuffers();

        // Ends on the first timed-out dequeue, when canDrain turns false, or after the
        // end-of-stream buffer.
        while (true) {
            if (!canDrain()) {
                break;
            }

            int encoderOutputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);

            if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Older codecs can replace their output buffer array, so it is fetched again
                // before any index is used.
                outputBuffers = codec.getOutputBuffers();
            } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = codec.getOutputFormat();
                trackIndex = callback.onFormatChanged(this, newFormat);
            } else if (encoderOutputBufferIndex < 0) {
                // Any other negative status is skipped and the dequeue repeats.
                continue;
            } else {
                ByteBuffer encoderOutputBuffer = outputBuffers[encoderOutputBufferIndex];
                if (encoderOutputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderOutputBufferIndex + " was null");
                }

                // MediaCodec also delivers this data in the output format reported at
                // INFO_OUTPUT_FORMAT_CHANGED, so dropping it here loses nothing.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // codec config data is not passed on as a frame
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    // Negative timestamps are clamped, e.g. -500 becomes 0.
                    if (bufferInfo.presentationTimeUs < 0) {
                        bufferInfo.presentationTimeUs = 0;
                    }

                    lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                    callback.onOutputBuffer(this, encoderOutputBuffer, bufferInfo);
                }

                // Every dequeued buffer goes back to the codec, including config and empty ones,
                // or the codec would run out of output buffers.
                codec.releaseOutputBuffer(encoderOutputBufferIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // reached end of stream
                    break;
                }
            }
        }
    }

    /**
     * A Surface-fed video codec ends through signalEndOfInputStream. Audio queues an empty buffer
     * flagged end of stream, stamped 1000 µs after the last output, e.g. 2,000,000 becomes
     * 2,001,000.
     */
    private void sendEndOfStream() {
        if (type == MediaType.VIDEO) {
            codec.signalEndOfInputStream();
        } else if (type == MediaType.AUDIO) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            codec.queueInputBuffer(index, 0, 0,
                    lastPresentationTimeUs + 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    protected boolean isAcceptingInput() {
        return !stopped && !inputEnded;
    }

    /**
     * Sets both flags so both the inner and the outer worker loops exit, and wakes both monitors;
     * the locks are taken stateLock first, then inputLock.
     */
    public void stop() {
        synchronized (stateLock) {
            stopped = true;
            synchronized (inputLock) {
                inputEnded = true;
                inputLock.notifyAll();
            }
            stateLock.notifyAll();
        }
    }

    public long getLastPresentationTimeUs() {
        return lastPresentationTimeUs;
    }

    public MediaType getType() {
        return type;
    }

    /**
     * A monotonic clock in microseconds, unrelated to the codec's presentation times.
     */
    public long getTimeUs() {
        return System.nanoTime() / 1000;
    }

    /**
     * True only while the worker is running and a session has been requested; drainRequested is
     * cleared after each session.
     */
    protected boolean canDrain() {
        return running && drainRequested;
    }

    public void notifyInput() {
        synchronized (inputLock) {
            inputLock.notifyAll();
        }
    }

    /**
     * Exceptions from codec.release are swallowed; bufferInfo is cleared as well.
     */
    protected synchronized void release() {
        if(codec != null){
            try {
                codec.release();
                codec = null;
            } catch (Exception ignored) {

            }
        }
        bufferInfo = null;
    }

    /**
     * Wakes the worker from its stateLock wait to begin a drain session.
     */
    public void requestDrain() {
        synchronized (stateLock) {
            drainRequested = true;
            stateLock.notifyAll();
        }
    }

    /**
     * The inner loop checks inputEnded after each wake on inputLock.
     */
    public void signalEndOfInput() {
        synchronized (stateLock) {
            inputEnded = true;
            stateLock.notifyAll();
        }
    }

    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // Resets the flags for a fresh run, and the notify releases the constructor's wait.
            synchronized (stateLock) {
                // 这里表示开始吧
                stopped = false;
                inputEnded = false;
                running = true;
                stateLock.notifyAll();
            }


            // Each pass of this loop is one drain session, from requestDrain to onEncoderDone.
            while (!stopped) {
                synchronized (stateLock) {
                    try {
                        // 这里会阻塞，这个线程锁
                        stateLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // stop also notifies stateLock; continue sends control back to the loop test,
                // which then exits.
                if (stopped) {
                    continue;
                }
                try {
                    while (!inputEnded) {
                        synchronized (inputLock) {
                            try {
                                inputLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        drainOutput(TIMEOUT_US);
                    }

                    // After input ends: drain what is left, signal end of stream, then drain with
                    // a 100,000 µs (100 ms) timeout so the codec has time to emit the
                    // end-of-stream buffer.
                    drainOutput(TIMEOUT_US);
                    sendEndOfStream();
                    drainOutput(100 * 1000);
                } catch (Exception e) {
                    // A failure is only counted, so onEncoderDone is still called.
                    errorCount++;
                }
                drainRequested = false;
                if (callback != null) {
                    callback.onEncoderDone(BaseEncoder.this);
                }
            }

            // The codec is released on the worker after the loop, so no drain can still be using
            // it.
            running = false;
            release();
        }
    };

}
