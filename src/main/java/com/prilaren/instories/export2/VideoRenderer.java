/*
 * Exports a set of video elements into one encoded file: each element is decoded into its own
 * external texture, graded, placed in its layout rectangle over a background and drawn onto the
 * video encoder's input surface, while mixed element audio goes to an audio encoder. export drives
 * time on the calling thread, stepping decoders and pumping PCM, while all EGL and GL work runs on
 * a looper thread fed setup, per-frame and teardown tasks. Frames return through onFrameAvailable,
 * which posts renderFrame to that thread; a one-permit semaphore keeps a decoder step and a render
 * from overlapping.
 */
package com.prilaren.instories.export2;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FilterList;
import com.prilaren.instories.colorgrade.ColorGradeFilter;
import com.prilaren.instories.colorgrade.EglContext;
import com.prilaren.instories.colorgrade.EglSurface;
import com.prilaren.instories.colorgrade.FilterRenderer;
import com.prilaren.instories.colorgrade.FrameBuffer;
import com.prilaren.instories.colorgrade.LooperThread;
import com.prilaren.instories.colorgrade.MediaTexture;
import com.prilaren.instories.colorgrade.OverlayRenderer;
import com.prilaren.instories.colorgrade.TextureDrawer;
import com.prilaren.instories.decode.MediaDecoder;
import com.prilaren.instories.media.encode.AudioEncoder;
import com.prilaren.instories.media.encode.VideoEncoder;
import com.prilaren.instories.muxer.MuxerWrapper;
import com.prilaren.instories.gpuimage.GlTextureUtils;
import com.prilaren.instories.jni.AudioMixer;
import com.prilaren.instories.jni.AudioTrackConfig;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.TextureCache;
import com.prilaren.instories.manager.TextureCache2;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GlUtil;
import com.prilaren.instories.util.MediaRectUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.utils.AppContextHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import lombok.SneakyThrows;

public class VideoRenderer implements MediaDecoder.OutputListener, SurfaceTexture.OnFrameAvailableListener {

    public interface ProgressListener {
        void onProgress(float progress);
    }

    private static final int DEFAULT_FRAME_RATE = 40;

    private List<MediaElement> elements;
    /**
     * Parallel to elements: index i of decoders, frameDurations, layouts, outputSizes and filters
     * belongs to elements.get(i).
     */
    private List<MediaDecoder> decoders = new ArrayList<>();
    /**
     * Per-decoder step in microseconds, used to move a decoder one frame past its current time.
     */
    private List<Long> frameDurations = new ArrayList<>();
    private List<MediaRectUtils.FloatRect> layouts = new ArrayList<>();
    private List<Point> outputSizes = new ArrayList<>();
    private List<FilterList.Filter> filters = new ArrayList<>();
    /**
     * Start as the requested size, then take the size the video encoder reports; layouts and
     * viewports use the latter.
     */
    private int width, height;
    /**
     * Longest element span, endTime minus startTime; the export loop runs while its clock is at or
     * below this.
     */
    private long maxDuration;
    private boolean cancelled;

    private MuxerWrapper muxer;
    private EglSurface mediaEncoder;

    private TextureDrawer oesTextureFilter;
    private FilterRenderer blendFilter;
    private ColorGradeFilter colorAdjustFilter;

    private OverlayRenderer previewRenderer;

    /**
     * sourceFbo holds an element's raw frame, filterFbo that frame after the LUT blend, layerFbo
     * the full-size composite, and outputFbo a copy of it.
     */
    private FrameBuffer sourceFbo, filterFbo, layerFbo, outputFbo;

    /**
     * Guards muxer between the GL thread, which notifies the video encoder, and export, which
     * stops and clears it.
     */
    private final Object muxerLock = new Object();
    /**
     * Held for a whole render and for teardown, so GL objects released in teardown are never freed
     * partway through a frame.
     */
    private final Object glLock = new Object();

    private int backgroundTextureId = -1;

    private Bitmap backgroundBitmap;
    private ProgressListener listener;

    private SurfaceTexture inputSurfaceTexture;

    /**
     * Export clock, raised by 1000 per loop pass; a decoder whose element-relative position is at
     * or below it is stepped forward.
     */
    private long currentTimeMs = 0;

    private int progressCounter = 0;

    /**
     * Latest element-relative decoder position seen by export, used by renderFrame as the frame
     * timestamp.
     */
    private long decodedPositionMs = 0;
    /**
     * Last submitted timestamp; a render whose position is below it is drawn but not sent to the
     * encoder.
     */
    private long lastSeekPositionMs = 0;

    /**
     * zIndex values whose first frame has supplied a transform matrix; drawing begins once the set
     * holds as many entries as there are elements.
     */
    private Set<Integer> readyZIndexes = new HashSet<>();

    private TextureCache lutTextureLoader;
    private TextureCache2 leakTextureLoader;

    /**
     * Decoder visits due before the next submit: it starts at 0, export decrements it and
     * renderFrame resets it, so it is shared across threads.
     */
    private volatile int remainingElements;

    private LooperThread glExecutor;
    /**
     * One permit shared by export's decoder steps and the GL thread's renders.
     */
    private Semaphore frameSemaphore;

    private int nextAudioTrackId = 1;
    private AudioMixer audioMixer = null;

    /**
     * Adds a mixer track, spanning startTime to endTime, for each element that wants audio and
     * whose file reports an audio track. The mixer is made with the first such track, so
     * audioMixer stays null, and export skips all audio work, when no element qualifies.
     */
    @SneakyThrows
    private void addAudioTracks() {
        for (MediaElement element : elements) {
            MediaMetadataRetriever meta = new MediaMetadataRetriever();
            meta.setDataSource(element.videoPath);
            boolean hasAudioTrack = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null;
            if (element.hasAudio && hasAudioTrack) {
                if (audioMixer == null) {
                    audioMixer = new AudioMixer();
                }
                AudioTrackConfig track = new AudioTrackConfig(nextAudioTrackId++, element.videoPath, element.startTime, 0L, 1f, 1f, false, false,
                        element.endTime - element.startTime);
                audioMixer.addSoundSpec(track);
            }
            meta.release();
        }
    }

    public VideoRenderer(List<MediaElement> elements, ProgressListener listener) {
        this.listener = listener;
        this.elements = elements;
        this.lutTextureLoader = new TextureCache();
        leakTextureLoader = new TextureCache2();
        addAudioTracks();
        glExecutor = new LooperThread();
        frameSemaphore = new Semaphore(1);
    }

    /**
     * Creates the muxer and encoders on the calling thread, fixes each element's layout and
     * filter, then runs EGL, GL and decoder setup on the looper thread and waits on a latch. Any
     * failure shows a toast, stops an existing muxer and returns false; success sets maxDuration.
     */
    private boolean startEncoding(final String destination) {

        VideoEncoder videoEncoder = null;
        try {
            muxer = new MuxerWrapper(destination);

            videoEncoder = new VideoEncoder(width, height, DEFAULT_FRAME_RATE, muxer);
            muxer.setVideoEncoder(videoEncoder);

            // Everything after this, including layouts and the GL viewports, uses the size the
            // encoder reports.
            width = videoEncoder.getWidth();
            height = videoEncoder.getHeight();

            if (audioMixer != null) {
                audioMixer.preparePlayback(0L);
                AudioEncoder audioEncoder = new AudioEncoder(muxer);
                muxer.setAudioEncoder(audioEncoder);
            }

        } catch (Exception e) {
            // Which reference is still null shows which step threw: the muxer, the video encoder,
            // or the audio part after the video encoder was built.
            if(muxer == null) {
                ToastUtils.showToast(AppContextHolder.context.getString(R.string.create_muxer_fail));
            } else if(videoEncoder == null) {
                ToastUtils.showToast(AppContextHolder.context.getString(R.string.create_ve_error));
                muxer.stop(false);
                muxer = null;
            } else {
                videoEncoder.release();
                ToastUtils.showToast(AppContextHolder.context.getString(R.string.create_ae_error));
                muxer.stop(false);
                muxer = null;
            }
            return false;
        }

        for (MediaElement element : elements) {
            // 根据width,height 获取相关的参数
            MediaRectUtils.FloatRect layout = DisplayUtils.getConstraintRect(element, width, height);
            layouts.add(layout);

            FilterList.Filter filter = TemplateManager.getInstance().getFilterByName(element.filterName);
            filters.add(filter);

        }

        // Every exit of the setup task counts this down, so the wait also ends when setup fails.
        final CountDownLatch setupEncoderLatch = new CountDownLatch(1);

        glExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The EGL window surface wraps the encoder's input surface, so drawing to it
                    // and swapping buffers feeds the video encoder.
                    EglContext userContext = new EglContext(null, 1);
                    mediaEncoder = new EglSurface(userContext, muxer.getVideoEncoder().getInputSurface(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setupEncoderLatch.countDown();
                    return;
                }

                mediaEncoder.makeCurrent();

                blendFilter = new FilterRenderer();
                blendFilter.setClearColor(-1);

                oesTextureFilter = new TextureDrawer();

                colorAdjustFilter = new ColorGradeFilter();
                colorAdjustFilter.setClearColor(-1);

                backgroundTextureId = GlTextureUtils.loadTexture(backgroundBitmap, GlTextureUtils.NO_TEXTURE,true);

                inputSurfaceTexture = new SurfaceTexture(backgroundTextureId);
                inputSurfaceTexture.setDefaultBufferSize(width, height);
                inputSurfaceTexture.updateTexImage();

                sourceFbo = new FrameBuffer();
                filterFbo = new FrameBuffer();
                layerFbo = new FrameBuffer();
                outputFbo = new FrameBuffer();

                previewRenderer = new OverlayRenderer();

                for (MediaElement element : elements) {
                    element.texId = GlUtil.createOesTexture();
                }

                for (MediaElement element : elements) {
                    MediaDecoder decoder = null;
                    try {
                        decoder = new MediaDecoder(MediaType.VIDEO, element.videoPath, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mediaEncoder.release();
                        mediaEncoder = null;
                        setupEncoderLatch.countDown();
                        return;
                    }
                    decoder.setOutputListener(VideoRenderer.this);
                    decoder.seekTo(element.startTime);
                    MediaFormat format = decoder.getFormat();
                    int frameRate = 24;
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    int specWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    int specHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

                    // A rotation that is not a multiple of 180 swaps the dimensions: a 1920x1080
                    // stream at 90 degrees gives a 1080x1920 source size.
                    int outWidth = element.imageRotation % 180 == 0 ? specWidth : specHeight;
                    int outHeight = element.imageRotation % 180 == 0 ? specHeight : specWidth;

                    outputSizes.add(new Point(outWidth, outHeight));

                    // Integer division in microseconds: 30 fps gives 33333, the default 24 gives
                    // 41666.
                    long durationUs = (1000 * 1000L) / frameRate;
                    frameDurations.add(durationUs);

                    // On failure this decoder is released here; those already in decoders are
                    // released by the caller after the latch.
                    try {
                        decoder.prepareWithTexture(element, element.texId, VideoRenderer.this);
                    } catch (IOException e) {
                        e.printStackTrace();
                        decoder.release();
                        mediaEncoder.release();
                        mediaEncoder = null;
                        setupEncoderLatch.countDown();
                        return;
                    }

                    decoders.add(decoder);
                }

                setupEncoderLatch.countDown();
            }
        });

        try {
            setupEncoderLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A null surface means the setup failed: EGL, or a decoder that could not be made or
        // prepared. The decoders are released and the muxer is dropped.
        if (mediaEncoder == null) {

            // decoders holds only those prepared before the failure; the failing one was released
            // or never built.
            for (MediaDecoder decoder : decoders) {
                decoder.release();
            }

            ToastUtils.showToast(AppContextHolder.context.getString(R.string.create_encoder_failed));
            muxer.stop(false);
            muxer = null;
            return false;
        }

        for (MediaElement element : elements) {
            long duration = element.endTime - element.startTime;
            if (duration > maxDuration) {
                maxDuration = duration;
            }
        }

        return true;
    }

    /**
     * Runs on the GL thread for each new frame of any element: it latches that frame, then redraws
     * every element from its latest texture into layerFbo and draws the composite with the
     * background, so each call makes a whole output frame. Only some calls submit it to the
     * encoder.
     */
    private void renderFrame(MediaElement element, SurfaceTexture st) {
        st.updateTexImage();

        // 每个元素的第一帧只用于获取纹理变换矩阵
        if (readyZIndexes.size() < elements.size()) {
            for (MediaElement e : elements) {
                if (e.zIndex == element.zIndex) {
                    st.getTransformMatrix(e.texMatrix);
                    break;
                }
            }
            readyZIndexes.add(element.zIndex);
            return;
        }
        synchronized (glLock) {
            mediaEncoder.makeCurrent();

            // 绘制element

            for (int i = 0; i < elements.size(); i++) {
                MediaElement e = elements.get(i);
                MediaRectUtils.FloatRect layout = layouts.get(i);
                Point outputSize = outputSizes.get(i);
                FilterList.Filter filter = filters.get(i);

                // Pass one: the OES frame is drawn with its transform matrix into sourceFbo at the
                // element's rotated source size.
                sourceFbo.bind(outputSize.x, outputSize.y);
                GLES20.glViewport(0, 0, outputSize.x, outputSize.y);
                oesTextureFilter.draw(e.texMatrix, e.texId);
                sourceFbo.unbind();

                filterFbo.bind(outputSize.x, outputSize.y);
                GLES20.glViewport(0, 0, outputSize.x, outputSize.y);

                // Pass two blends the source with the filter's LUT and, only when isLightleaks is
                // set, a light-leak texture, at the element's own intensities; otherwise the leak
                // id stays -1.
                int lutTextureId = lutTextureLoader.getTextureId(filter.getLutImgPath());
                int leakTextureId = -1;
                if (filter.isLightleaks) {
                    leakTextureId = leakTextureLoader.getTexture(filter.getLeakImgPath());
                }

                blendFilter.draw(null, null, GlUtil.IDENTITY_MATRIX, this.sourceFbo.getTextureId(), lutTextureId, leakTextureId, e.lutIntensity, e.leaksIntensity, i == 0);
                filterFbo.unbind();

                // draw 到全屏 mediaEncoder size
                layerFbo.bind(width, height);

                // Pass three targets the full-size layerFbo, with the viewport on the layout
                // rectangle and y flipped because GL counts from the bottom: height 1920, y 100
                // and layout height 500 give 1920 - 100 - 500 = 1320.
                GLES20.glViewport((int) (layout.x), (int) (height - layout.y - layout.height), (int) layout.width, (int) layout.height);

                colorAdjustFilter.setExposure(e.exposureVlaue);
                colorAdjustFilter.setContrast(e.contrastValue);
                colorAdjustFilter.setSaturation(e.saturationValue);
                colorAdjustFilter.setTemperature(e.seWenValue);
                colorAdjustFilter.setTint(e.seDiaoValue);
                colorAdjustFilter.setVignetteStart(e.vignetteValue);
                colorAdjustFilter.setHighlights(e.gaoGuangValue);
                colorAdjustFilter.setShadows(e.yinYingValue);

                colorAdjustFilter.draw(null, null, e.videoPos, filterFbo.getTextureId(), i == 0);

                layerFbo.unbind();
            }

            // render to output texture
            outputFbo.bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            blendFilter.draw( null, null, GlUtil.IDENTITY_MATRIX,layerFbo.getTextureId(), -1,-1,1f,1f, true);
            outputFbo.unbind();

            outputFbo.getTextureId();

            // render to encoder surface
            GLES20.glViewport(0, 0, width, height);
            previewRenderer.draw(layerFbo.getTextureId(), backgroundTextureId);

            // 所有元素都已推进时，提交一帧给编码器
            if (remainingElements <= 0 && decodedPositionMs >= lastSeekPositionMs) {

                mediaEncoder.setPresentationTime(decodedPositionMs * 1000);

                // Raising lastSeekPositionMs means a later render from a decoder further behind is
                // drawn but not submitted.
                lastSeekPositionMs = decodedPositionMs;

                synchronized (muxerLock) {
                    // Checked under muxerLock because export may already have stopped and cleared
                    // the muxer.
                    if (muxer != null) {
                        muxer.getVideoEncoder().notifyInput();
                    }
                }
                mediaEncoder.swapBuffers();

                remainingElements = elements.size();
            }

        }
    }

    /**
     * Frees sourceFbo, filterFbo, layerFbo, the filters, overlay renderer, encoder surface and
     * mixer, then quits the looper; it must run on the GL thread, under glLock so no render is
     * midway.
     */
    private void releaseGlResources() {
        synchronized (glLock) {
            if (inputSurfaceTexture != null) {
                inputSurfaceTexture.release();
                inputSurfaceTexture = null;
            }

            if (sourceFbo != null) {
                sourceFbo.release();
                sourceFbo = null;
            }

            if (filterFbo != null) {
                filterFbo.release();
                filterFbo = null;
            }

            if (layerFbo != null) {
                layerFbo.release();
                layerFbo = null;
            }

            if (previewRenderer != null) {
                previewRenderer.release();
                previewRenderer = null;
            }

            if (blendFilter != null) {
                blendFilter.release();
                blendFilter = null;
            }

            if (colorAdjustFilter != null) {
                colorAdjustFilter.release();
                colorAdjustFilter = null;
            }

            if (mediaEncoder != null) {
                mediaEncoder.release();
                mediaEncoder = null;
            }

            if (audioMixer != null) {
                audioMixer.release();
            }

            glExecutor.quit();
        }
    }

    /**
     * Only sets a flag: export leaves its loop at the next check, then stops the muxer and
     * releases everything as usual, returning true unless a decoder step also failed.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Blocks the caller for the whole export; returns false if setup fails or a decoder step
     * throws. Each pass steps due decoders, queues mixed audio up to the clock, reports progress
     * and moves the clock on by 1000; afterwards the muxer is stopped, decoders released and GL
     * teardown awaited.
     */
    public boolean export(String outputPath, int width, int height) {
        this.width = width;
        this.height = height;

        if (!startEncoding(outputPath)) {
            return false;
        }

        muxer.pause(false);

        if (audioMixer != null) {
            audioMixer.preparePlayback(0L);
        }

        int count = 0;

        // atd is a timestamp derived from count, the number of sample frames queued so far, at
        // 44100 per second.
        long atd = 0;
        boolean error = false;
        while (!isCancelled() && currentTimeMs <= maxDuration) {
            boolean frameAdvance = false;
            for (int i = 0; i < decoders.size(); i++) {
                MediaDecoder decoder = decoders.get(i);
                MediaElement element = elements.get(i);

                // Decoders past their element's endTime or at end of stream are skipped and do not
                // count down remainingElements.
                if (decoder.getCurrentTimeUs() > element.endTime || decoder.isEndOfStream()) {
                    continue;
                }

                long positionMs = (decoder.getCurrentTimeUs() - element.startTime);

                // A decoder still before its element's start is moved forward one frame, without
                // taking the semaphore and without counting down.
                if (positionMs < 0) {
                    decoder.seekToFrame(decoder.getCurrentTimeUs() + frameDurations.get(i));
                    continue;
                } else {
                    this.decodedPositionMs = positionMs;
                }

                // Due decoders are stepped one frame while holding the permit, so the step cannot
                // overlap a render; decoders ahead of the clock are only counted.
                if (positionMs <= currentTimeMs) {
                    try {
                        frameSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        // An IllegalStateException here ends the export: the permit is released,
                        // the decoder loop breaks, and the outer loop breaks after its audio and
                        // progress steps.
                        decoder.seekToFrame(decoder.getCurrentTimeUs() + frameDurations.get(i));
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        error = true;
                        frameSemaphore.release();
                        break;
                    }
                    remainingElements--;
                    frameSemaphore.release();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    frameAdvance = true;
                } else {
                    remainingElements--;
                }
            }

            // 将混音后的 PCM 数据写入到当前视频时间
            if (audioMixer != null) {
                // Pumps audio until atd passes currentTimeMs; a 4096-byte buffer adds 1024 sample
                // frames, moving atd on by 1024 * 1000000 / 44100 = 23219. A null or empty read
                // ends pumping for this pass.
                atd = ((long) count * 1000000L / 44100L);
                while (!isCancelled() && atd <= currentTimeMs) {
                    byte[] audioBufArray = audioMixer.readFrame(atd);

                    if (audioBufArray != null && audioBufArray.length > 0) {
                        int samples = audioBufArray.length / (2 * 2);
                        count += samples;
                        muxer.getAudioEncoder().queueBytes(audioBufArray, audioBufArray.length, atd);
                    } else {
                        break;
                    }
                    atd = ((long) count * 1000000L / 44100L);
                }
            }

            if (frameAdvance) {
                progressCounter++;
            }

            // Also fires on passes that did not advance the counter, so the first pass reports 0;
            // with maxDuration 0 the ratio is NaN.
            if (!isCancelled() && progressCounter % 5 == 0) {
                listener.onProgress((float) currentTimeMs / maxDuration);
            }

            if (error) {
                break;
            }

            currentTimeMs += 1000;
        }

        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Stopping and clearing under muxerLock makes a render still in flight skip the encoder
        // notification.
        synchronized (muxerLock) {
            muxer.stop(true);
            muxer = null;
        }

        // Release failures are swallowed so GL teardown still runs.
        try {
            for (MediaDecoder decoder : decoders) {
                decoder.release();
            }
        } catch (Exception e) {
        }

        final CountDownLatch releaseEncoderLatch = new CountDownLatch(1);
        // Texture deletion, cache release and releaseGlResources all need the current context, so
        // they run as one task on the GL thread while the caller waits.
        glExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // We've finished everything, free up resources.
                    for (MediaElement element : elements) {
                        int[] texIds = new int[]{element.texId, backgroundTextureId};
                        GLES20.glDeleteTextures(2, texIds, 0);
                        element.texId = -1;
                    }

                } catch (Exception e) {
                    // ignore
                }

                if (leakTextureLoader != null) {
                    leakTextureLoader.releaseAll();
                }

                if (lutTextureLoader != null) {
                    lutTextureLoader.release();
                }

                // The EGL context is current only here, so the GL objects are freed here too;
                // this quits the GL thread after this runnable.
                releaseGlResources();
                releaseEncoderLatch.countDown();
            }
        });
        try {
            releaseEncoderLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return !error;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Must be set before export, because GL setup uploads this bitmap as the background texture.
     */
    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    @Override
    public boolean onFrame(MediaDecoder mediaDecoder, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        return true;
    }

    /**
     * Only queues the render on the GL thread, where it takes the permit export also uses. The
     * texture must be a MediaTexture; any exception, a failed cast included, is swallowed and the
     * permit is still released.
     */
    @Override
    public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        glExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    frameSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    renderFrame(((MediaTexture) surfaceTexture).getElement(), surfaceTexture);
                } catch (Exception e) {
                    // ignore
                }
                frameSemaphore.release();
            }
        });
    }
}
