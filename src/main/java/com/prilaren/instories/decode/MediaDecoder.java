/*
 * Decodes one audio or video track of a media file with MediaCodec, feeding compressed samples
 * from a MediaExtractor and passing each decoded buffer to an OutputListener, whose answer decides
 * whether the frame is rendered to a Surface built on a MediaTexture. The constructor selects the
 * track and, for video, builds an ascending list of sync-frame times. One of prepare,
 * prepareWithTexture or startDecoder must then create the codec, because decodeNext, advanceFrame,
 * seekToFrame and seekTo return at once while the codec is null. Every decoded frame updates
 * currentTimeUs, and updateSegment maps that time to the sync segment around it; release frees all
 * native resources, and prepare calls it before rebuilding from the stored path.
 */
package com.prilaren.instories.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.prilaren.instories.export2.MediaType;
import com.prilaren.instories.colorgrade.MediaTexture;
import com.prilaren.instories.template.entity.MediaElement;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MediaDecoder {
    /**
     * Wait, in microseconds (1 ms), for each dequeue of an input or output buffer; seekToFrame
     * waits three times this for output.
     */
    private static final int TIMEOUT_US = 1000;

    private MediaType type;
    private String path;
    protected MediaExtractor extractor;
    protected MediaCodec codec;
    private Surface surface;
    private OutputListener outputListener;

    protected MediaCodec.BufferInfo bufferInfo;
    protected int trackIndex;
    private MediaFormat format;

    private SurfaceTexture surfaceTexture;

    private boolean endOfStream;

    public boolean isEndOfStream() {
        return endOfStream;
    }

    private long currentTimeUs;
    private long durationUs;
    private long segmentStartUs;
    private long segmentEndUs;

    private long firstSyncUs;

    /**
     * Sync times in ascending order without duplicates, closed by durationUs as the last element,
     * so consecutive entries bound half-open segments [start, end) used by updateSegment.
     */
    private List<Long> syncTimes = new ArrayList<>();

    /**
     * Throws when the file has no track of the requested type. For audio, durationUs stays 0 and
     * no sync times are collected, so the segment fields keep their zero values.
     */
    public MediaDecoder(MediaType type, String path, boolean denseSampling) throws Exception {
        this.type = type;
        this.path = path;
        extractor = new MediaExtractor();
        extractor.setDataSource(path);
        trackIndex = findTrack(type, extractor);
        if (trackIndex >= 0) {
            extractor.selectTrack(trackIndex);
            format = extractor.getTrackFormat(trackIndex);
        } else {
            throw new Exception("No track found for " + (type == MediaType.VIDEO ? "video" : "audio"));
        }

        if (type == MediaType.VIDEO) {
            durationUs = format.getLong(MediaFormat.KEY_DURATION);
            // collectSyncTimes moves the extractor with each seek, so decoding starts from its
            // last seek position unless seekTo repositions it first.
            collectSyncTimes(denseSampling);
        }

        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Overrides the track size in the shared format before configuring; the codec must already
     * exist or the configure call fails.
     */
    private void configureCodec(Surface surface, int width, int height) {
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
        codec.configure(getFormat(), surface, null, 0);
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video" or "audio", or -1
     * if no track matches.
     */
    private int findTrack(MediaType type, MediaExtractor extractor) {
        String prefix = type == MediaType.VIDEO ? "video" : "audio";
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    // Samples sync frame times across the whole duration, every 1 s or every 100 s
    private void collectSyncTimes(boolean denseSampling) {
        long interval = denseSampling ? 1000000L : 100000000L;

        long key = 0;
        while (key < durationUs) {
            // Each probe lands on the nearest sync frame at or before key, so several probes can
            // return the same time; the contains check keeps only the first.
            extractor.seekTo(key, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long syncTime = extractor.getSampleTime();
            if (!syncTimes.contains(syncTime)) {
                syncTimes.add(syncTime);
            }

            key += interval;
        }
        if (!syncTimes.isEmpty()) {
            long lastSyncTime = syncTimes.get(syncTimes.size() - 1);
            // getSampleTime gives a negative value when the extractor holds no sample at that
            // position, so a trailing invalid entry is replaced by the duration rather than kept.
            if (lastSyncTime < 0) {
                syncTimes.set(syncTimes.size() - 1, durationUs);
            } else {
                syncTimes.add(durationUs);
            }

            firstSyncUs = syncTimes.get(0);
            segmentStartUs = syncTimes.get(0);
            segmentEndUs = syncTimes.get(1);
        }
    }

    // Binary search for the sync segment that contains the current time
    private void updateSegment() {
        // Fast path: the time is still inside the cached [segmentStartUs, segmentEndUs) interval.
        if (currentTimeUs >= segmentStartUs && currentTimeUs < segmentEndUs) {
            return;
        }

        int leftIndex = 0;
        int rightIndex = syncTimes.size();
        // At or past the end, the last segment is used: with times [0, 2 s, 4 s, 6 s], leftIndex
        // is 2 and the segment is [4 s, 6 s].
        if (currentTimeUs >= durationUs) {
            leftIndex = syncTimes.size() - 2;

            segmentStartUs = syncTimes.get(leftIndex);
            segmentEndUs = durationUs;
            return;
        }

        // Example with times [0, 2 s, 4 s, 6 s] and current 3 s: centerIndex 2 holds 4 s, which is
        // greater, and the entry before it, 2 s, is not greater, so the segment becomes [2 s, 4
        // s). The neighbour checks end the search as soon as a bracketing pair is found.
        while (rightIndex - leftIndex > 1) {
            int centerIndex = (rightIndex + leftIndex) / 2;
            Long centerValue = syncTimes.get(centerIndex);
            if (currentTimeUs == centerValue) {
                leftIndex = centerIndex;
                rightIndex = centerIndex + 1;

                break;
            } else if (currentTimeUs < centerValue) {
                if (syncTimes.get(centerIndex - 1) <= currentTimeUs) {
                    leftIndex = centerIndex - 1;
                    rightIndex = centerIndex;

                    break;
                } else {
                    rightIndex = centerIndex;
                }
            } else {
                if (currentTimeUs < syncTimes.get(centerIndex + 1)) {
                    leftIndex = centerIndex;
                    rightIndex = centerIndex + 1;

                    break;
                } else {
                    leftIndex = centerIndex;
                }
            }
        }

        segmentStartUs = syncTimes.get(leftIndex);
        segmentEndUs = syncTimes.get(rightIndex);
    }

    // 读取数据解码并更新纹理
    public boolean decodeNext() {
        if (codec == null) {
            return true;
        }

        // 读取数据
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        // Fills at most as many input buffers as the codec has, stopping at the first timeout, so
        // one call can queue several samples ahead of the output.
        for (int i = 0; i < inputBuffers.length; i++) {
            int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputIndex];
                inputBuffer.clear();
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                if (sampleSize < 0) {
                    // Once the extractor runs out, an empty buffer flagged end-of-stream tells the
                    // codec to flush out its remaining frames.
                    codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    long presentationTimeUs = extractor.getSampleTime();
                    codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                    extractor.advance();
                }
            } else {
                break;
            }
        }

        // 解码
        boolean renderedFrame = false;
        // Drains every output that is ready; the loop ends only when a dequeue times out or fails
        // with no buffer index.
        while (codec != null) {
            int pastIndex = -1;
            boolean render = false;
            try {
                pastIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                if (pastIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                } else if (pastIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED || pastIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || pastIndex < 0) {
                    continue;
                }
                renderedFrame = true;
                currentTimeUs = bufferInfo.presentationTimeUs;
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    endOfStream = true;
                }
                if (outputListener != null) {
                    ByteBuffer pastBuffer = codec.getOutputBuffers()[pastIndex];
                    render = outputListener.onFrame(this, pastBuffer, bufferInfo);
                } else {
                    render = false;
                }
            } catch (Exception e) {
                // A failure after a buffer was dequeued still falls through to
                // releaseOutputBuffer, so the codec gets that buffer back.
                e.printStackTrace();
                if (pastIndex < 0) {
                    break;
                }
            }
            try {
                codec.releaseOutputBuffer(pastIndex, render);
            } catch (Exception e) {
            }
        }

        return renderedFrame;
    }

    /**
     * Tries up to 100 rounds. Each round queues at most one sample and then waits for one output.
     * It returns true on the first decoded frame that is not end-of-stream, and false on
     * end-of-stream or when every round times out.
     */
    public boolean seekToFrame(long targetFrameTimeUs) throws IllegalStateException {
        if (codec == null) {
            return true;
        }

        // 努力向后找帧
        for (int i = 0; i < 100; i++) {
            // 读取数据
            int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inputIndex > -1) {
                ByteBuffer inputBuffer = codec.getInputBuffers()[inputIndex];
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                if (sampleSize < 0) {
                    codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    extractor.getSampleTrackIndex();
                    long presentationTimeUs = extractor.getSampleTime();
                    codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);

                    extractor.advance();
                }
            }


            // 解码
            boolean renderedFrame = false;
            while (true) {
                int decodeInputIndex = codec.dequeueOutputBuffer(bufferInfo, 3 * TIMEOUT_US);
                if (decodeInputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    break;
                } else if (decodeInputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not important for us
                    continue;
                } else if (decodeInputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    continue;
                } else if (decodeInputIndex < 0) {
                    // Any other negative code aborts the seek with a RuntimeException, unlike
                    // decodeNext and advanceFrame, which skip such codes.
                    throw new RuntimeException("unexpected result from dequeueOutputBuffer: " + decodeInputIndex);
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    endOfStream = true;
                    // At end-of-stream the time is pinned to the track duration and the buffer is
                    // returned without rendering.
                    currentTimeUs = durationUs;
                    codec.releaseOutputBuffer(decodeInputIndex, false);
                    return false;
                } else {
                    currentTimeUs = bufferInfo.presentationTimeUs;
                    // The segment is refreshed before the listener runs, so the listener can read
                    // segment bounds that match this frame.
                    updateSegment();
                    if (outputListener != null) {
                        ByteBuffer afterBuffer = codec.getOutputBuffers()[decodeInputIndex];

                        renderedFrame = outputListener.onFrame(this, afterBuffer, bufferInfo);
                    }
                    codec.releaseOutputBuffer(decodeInputIndex, renderedFrame);
                    return true;
                }
            }
        }
        return false;
    }

    // 后移一帧
    public boolean advanceFrame() {
        if (codec == null) {
            return true;
        }

        // 读取数据
        int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
        if (inputIndex >= 0) {
            ByteBuffer inputBuffer = codec.getInputBuffers()[inputIndex];
            inputBuffer.clear();
            int sampleSize = extractor.readSampleData(inputBuffer, 0);
            if (sampleSize < 0) {
                codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                long presentationTimeUs = extractor.getSampleTime();
                codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                extractor.advance();
            }
        }

        // 解码
        boolean renderedFrame = false;
        while (true) {
            int outIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                return false;
            } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not important for us
                continue;
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                continue;
            } else if (outIndex < 0) {
                continue;
            }
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                endOfStream = true;
                currentTimeUs = durationUs;
            } else {
                currentTimeUs = bufferInfo.presentationTimeUs;
            }

            updateSegment();

            if (outputListener != null) {
                ByteBuffer afterBuffer = codec.getOutputBuffers()[outIndex];
                renderedFrame = outputListener.onFrame(this, afterBuffer, bufferInfo);
            }

            // The listener's result decides whether this buffer is drawn to the surface; without a
            // listener nothing is rendered.
            codec.releaseOutputBuffer(outIndex, renderedFrame);

            break;
        }

        return true;
    }

    public long getCurrentTimeUs() {
        return currentTimeUs;
    }

    public long getSegmentStartUs() {
        return segmentStartUs;
    }

    public MediaExtractor getExtractor() {
        return extractor;
    }

    public long getFirstSyncUs() {
        return firstSyncUs;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public long getSegmentEndUs() {
        return segmentEndUs;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Frees resources in order: texture, then codec (flush, stop, release), then extractor, then
     * surface. Each field is set to null, so a later call is harmless and the decode methods
     * return early afterwards.
     */
    public void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (codec != null) {
            try {
                codec.flush();
                codec.stop();
                codec.release();
                codec = null;
            } catch (Exception e) {
                e.printStackTrace();
                // The codec reference is dropped even when stopping fails, so no later call reuses
                // it.
                codec=null;
            }
        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }
        System.gc();
    }

    /**
     * Returns false, with the codec released, when the decoder cannot be configured or started.
     */
    public boolean prepare(MediaElement element, int textureId, SurfaceTexture.OnFrameAvailableListener listener) {
        release();

        try {
            Thread.sleep(500);
        }catch (InterruptedException e){
            e.printStackTrace();
        }

        extractor=new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        trackIndex = findTrack(type, extractor);
        extractor.selectTrack(trackIndex);

        format = extractor.getTrackFormat(trackIndex);

        // release has just cleared the codec, so a new decoder is created here on every call.
        if (codec==null) {
            try {
                codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        surfaceTexture = new MediaTexture(element, textureId);
        surfaceTexture.setOnFrameAvailableListener(listener);

        surface = new Surface(surfaceTexture);
        try {
            codec.configure(format, surface, null, 0);

            codec.start();
        }catch (Exception e){
            e.printStackTrace();
            if (codec != null) {
                codec.release();
                codec = null;
            }
            return false;
        }

        try {
            Thread.sleep(500);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Moves the extractor to the sync frame at or before the requested time and flushes the codec,
     * so frames queued from the old position are discarded. currentTimeUs takes the requested time
     * even though the next decoded frame may come from the earlier sync point, and the
     * end-of-stream flag is cleared so decoding can resume.
     */
    public void seekTo(long startTimeUs) {
        if (codec == null) {
            return;
        }

        if (extractor != null) {
            extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        if (codec != null) {
            try {
                codec.flush();
            }catch (Exception e){
            }
        }

        currentTimeUs = startTimeUs;
        endOfStream = false;
    }

    public void setOutputListener(OutputListener outputListener) {
        this.outputListener = outputListener;
    }

    /**
     * Configures the codec without a surface, so decoded frames are available only as output
     * ByteBuffers handed to the OutputListener, and rendering requests do not draw anything.
     */
    public void startDecoder() throws IOException {
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
    }

    /**
     * Unlike prepare, this reuses the extractor and format opened by the constructor and does not
     * release the old state first; it adds a texture-backed surface and a new decoder, then sleeps
     * 200 ms.
     */
    public void prepareWithTexture(MediaElement element, int textureId, SurfaceTexture.OnFrameAvailableListener listener) throws IOException {

        surfaceTexture = new MediaTexture(element, textureId);
        surfaceTexture.setOnFrameAvailableListener(listener);
        surface = new Surface(surfaceTexture);

        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, surface, null, 0);
        codec.start();

        try {
            Thread.sleep(200);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    /**
     * Receives each decoded output buffer together with its BufferInfo; returning true renders
     * that buffer to the decoder's surface when it is released.
     */
    public interface OutputListener {
        boolean onFrame(MediaDecoder decoder, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);
    }
}
