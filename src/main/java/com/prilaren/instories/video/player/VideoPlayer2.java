/*
 * Plays a video file through an OpenGL pipeline. A MediaDecoder decodes frames into an external
 * OES texture, and each frame is copied into a framebuffer, run through a LUT and an optional
 * light-leak filter into a second framebuffer, then drawn to the view with an optional cover
 * bitmap blended on top. The playback position lives in seek fields guarded by lock: seekTo and
 * the play thread write them and notify, and a background sync loop wakes, then seeks or steps the
 * decoder until its current time is within one frame of the target. When the file has audio, it is
 * decoded on its own thread and written to an AudioTrack from onFrame. onDrawFrame must run first
 * on the GL thread to build the GL objects and start the sync loop, and release stops that loop
 * before freeing the decoders and GL resources.
 */
package com.prilaren.instories.video.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Build;
import android.view.Surface;
import android.view.ViewGroup;

import com.prilaren.instories.configmodel.FilterList;
import com.prilaren.instories.event.TypedLabel;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.TextureCache;
import com.prilaren.instories.manager.TextureCache2;
import com.prilaren.instories.export2.MediaType;
import com.prilaren.instories.colorgrade.BlendDrawer;
import com.prilaren.instories.colorgrade.ColorGradeFilter;
import com.prilaren.instories.colorgrade.DrawMode;
import com.prilaren.instories.colorgrade.EglContext;
import com.prilaren.instories.colorgrade.FilterRenderer;
import com.prilaren.instories.colorgrade.FrameBuffer;
import com.prilaren.instories.colorgrade.TextureDrawer;
import com.prilaren.instories.decode.MediaDecoder;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.util.GlUtil;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ThrowableUtils;
import com.prilaren.instories.widget.ImageEditView;

import org.greenrobot.eventbus.EventBus;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Acts as the decoder's output listener, the view's render callback and the SurfaceTexture frame
 * listener, so decoder output, GL drawing and frame arrival all come back to this one object.
 */
public class VideoPlayer2 implements MediaDecoder.OutputListener,
        VideoTextureView.SurfaceRenderCallback, SurfaceTexture.OnFrameAvailableListener {
    public static final int STATE_NONE = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    /**
     * Monitor that the sync loop waits on; seekTo, the play thread and pauseSyncLoop change the
     * seek fields or isRunning under it and then call notifyAll.
     */
    private final Object lock = new Object();
    private MediaDecoder videoDecoder;
    private MediaDecoder audioDecoder;
    private volatile boolean muted;
    private AudioTrack audioTrack;
    private SurfaceCallback surfaceListener;
    private ColorGradeFilter screenRenderer;
    private FilterRenderer filterRenderer;
    private ImageEditView editView;
    /**
     * Chooses the error event sent when decoder setup fails: type 1 carrying the video size as its
     * value, or type 2 without it.
     */
    private boolean reportSizeOnError;

    /**
     * Display size after rotation, so a 90 or 270 degree video has its stream width and height
     * swapped here.
     */
    private int videoWidth;
    private int videoHeight;
    private long durationUs = 0;
    /**
     * Microseconds per frame, used as the tolerance for seek targets, sync-loop stepping and
     * play-thread pacing.
     */
    private long frameIntervalUs;
    /**
     * Stays -1 until onDrawFrame creates the OES texture.
     */
    private int videoTextureId = -1;

    private TextureDrawer textureCopier;
    /**
     * Refreshed by updateTexture from the SurfaceTexture transform and applied when the OES frame
     * is copied.
     */
    private float[] texMatrix = new float[16];
    /**
     * Set to identity in the constructor and used for the final draw to the screen or capture
     * buffer; getMvpMatrix hands out this same array.
     */
    private float[] mvpMatrix = new float[16];
    /**
     * The sync loop forces a decoder seek whenever this differs from lastSeekMode. The play thread
     * sets it to 2.
     */
    private volatile int seekMode = 0;
    /**
     * Target position for the sync loop, -1 until the first seek or play tick. The loop raises it
     * to at least the decoder's first sync time.
     */
    private volatile long seekPositionUs = -1;
    /**
     * Signed distance of the latest seekTo from the previous one. A negative value stops the sync
     * loop from stepping forward, and the play thread resets it to 0.
     */
    private volatile long offsetUs = 0;
    /**
     * Read and written only by the sync loop under lock, so each change of seekMode triggers one
     * reseek.
     */
    private int lastSeekMode = 0;

    /**
     * Holds the copied video frame; renderBuffer holds the filtered result that is drawn to the
     * screen.
     */
    private FrameBuffer sourceBuffer;
    private FrameBuffer renderBuffer;
    private Runnable syncLoop;
    /**
     * Counted down when the sync loop exits; pauseSyncLoop waits on it.
     */
    private CountDownLatch threadExitLatch;
    /**
     * Created by the audio thread and counted down when that thread ends, so a later play call
     * waits for the earlier audio loop to finish.
     */
    private CountDownLatch audioStopLatch;

    private volatile boolean playing = false;
    /**
     * Cleared while a play thread runs and set again when it exits, so play starts only one video
     * pacing thread at a time.
     */
    private volatile boolean readyToPlay = true;
    /**
     * Keeps the sync loop alive. It also gates the writing of audio data in onFrame.
     */
    private volatile boolean isRunning;
    private PlayProgressListener progressListener;
    /**
     * Position of the last accepted seekTo, used to compute offsetUs; only seekTo updates it.
     */
    private long currentProgressUs = 0;

    private VideoTextureView textureView;
    private volatile FilterList.Filter filter = TemplateManager.getInstance().getDefaultFilter();
    private TextureCache lutManager;
    private TextureCache2 leakManager;
    private volatile boolean hasFrameReady = false;

    private volatile float lutIntensity = 1;
    private volatile float leakIntensity = 1;

    /**
     * When non-null, the bitmap is drawn into overlayTexture and blended over every frame.
     */
    private Bitmap coverBitmap;
    private BlendDrawer overlayRenderer;
    /**
     * GL texture behind overlaySurfaceTexture; 0 means creation failed, and then the overlay
     * objects are not built.
     */
    private int overlayTexture;
    private SurfaceTexture overlaySurfaceTexture;
    private Surface overlaySurface;
    private Paint paint;
    private float[] flipMatrix;
    private Rect srcRect;
    private RectF dstRect;
    /**
     * -1 selects a white clear colour for screenRenderer; any other value is used as the clear
     * colour.
     */
    private int colorOverride = -1;

    /**
     * Reads rotation and audio presence from the file's metadata, creates the video decoder and,
     * when there is audio, an audio decoder and a streaming AudioTrack, then derives display size,
     * frame interval and duration. Exceptions from metadata parsing or decoder setup reach the
     * caller.
     */
    public VideoPlayer2(String path, VideoTextureView textureView, boolean mute, boolean exportError, SurfaceCallback surfaceCallback, Bitmap cover, ImageEditView editView) throws Exception {
        paint = new Paint();
        flipMatrix = new float[16];
        srcRect = new Rect();
        dstRect = new RectF();
        coverBitmap = cover;
        this.editView = editView;
        this.textureView = textureView;
        this.reportSizeOnError = exportError;
        surfaceListener = surfaceCallback;
        textureView.setRenderer(this);
        lutManager = new TextureCache();
        leakManager = new TextureCache2();

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        int rotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        videoDecoder = new MediaDecoder(MediaType.VIDEO, path, mute);
        videoDecoder.setOutputListener(this);

        // With no has-audio metadata, audioDecoder and audioTrack stay null and every audio branch
        // in this class is skipped.
        if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null) {
            audioDecoder = new MediaDecoder(MediaType.AUDIO, path, false);
            audioDecoder.setOutputListener(this);
            // Started here so its output format is available for the sample rate and channel
            // settings.
            audioDecoder.startDecoder();
            MediaFormat aFormat = audioDecoder.getFormat();
            int sampleRate = aFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            // One channel selects mono; an explicit channel mask in the format overrides both mono
            // and stereo.
            if (aFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1) {
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            }
            if (aFormat.containsKey(MediaFormat.KEY_CHANNEL_MASK)) {
                channelConfig = aFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK);
            }
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            // The PCM encoding key is read only on API 24 and above; otherwise 16-bit PCM is
            // assumed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (aFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                    audioFormat = aFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
                }
            }
            // The buffer is the platform minimum for this rate, channel and encoding; streaming
            // mode lets onFrame write decoded chunks as they arrive.
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
        }

        mmr.release();

        MediaFormat format = videoDecoder.getFormat();
        int vw = format.getInteger(MediaFormat.KEY_WIDTH);
        int vh = format.getInteger(MediaFormat.KEY_HEIGHT);
        // Rotation 90 or 270 gives r = 90, for example a 1920x1080 stream rotated 90 becomes 1080
        // wide and 1920 tall.
        int r = rotation % 180;
        videoWidth = (r == 0 ? vw : vh);
        videoHeight = (r == 0 ? vh : vw);
        // Falls back to 24 fps when the format has no frame rate.
        int frameRate = 24;
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
        // For example, 30 fps gives 33333 us and 24 fps gives 41666 us.
        frameIntervalUs = (1000000L / frameRate);
        this.durationUs = format.getLong("durationUs");
        Matrix.setIdentityM(mvpMatrix, 0);

        // Sync loop body, run on a background thread by startSyncLoop. It seeks to 0 and decodes
        // the first frame. It then sleeps on lock until notified, and on each wake moves the
        // decoder toward seekPositionUs until it is within one frame interval.
        syncLoop = () -> {
            videoDecoder.seekTo(0);
            drainVideoDecoder();
            long currentUs;
            long startUs;
            long endUs;
            long nextUs;
            long offUs;
            boolean reseek;
            while (isRunning) {
                synchronized (lock) {
                    try {
                        if (isRunning) {
                            // isRunning is checked again inside the lock, so a pauseSyncLoop that
                            // has already cleared it and notified does not leave this thread
                            // waiting forever.
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                currentUs = videoDecoder.getCurrentTimeUs();
                startUs = videoDecoder.getSegmentStartUs();
                endUs = videoDecoder.getSegmentEndUs();
                synchronized (lock) {
                    // Limits the target to the range from the first sync time up to the duration,
                    // so the initial seekPositionUs of -1 becomes the first sync time.
                    nextUs = Math.min(this.durationUs, Math.max(videoDecoder.getFirstSyncUs(), seekPositionUs));
                    offUs = offsetUs;
                    // A mode change counts once: lastSeekMode is updated in the same locked block.
                    reseek = seekMode != lastSeekMode;
                    lastSeekMode = seekMode;
                }
                while (isRunning) {
                    // Stops when close enough, e.g. at 30 fps a target of 1,000,000 us and a
                    // current time of 980,000 us differ by 20,000 us, which is under 33,333 us.
                    if (Math.abs(nextUs - currentUs) < frameIntervalUs || videoDecoder == null) {
                        break;
                    }
                    // Seeks when the target is before the segment start, when the mode changed, or
                    // when the target is past the segment end with more than 160 ms of segment
                    // still ahead. E.g. current 2.0 s, end 2.1 s, target 2.5 s leaves 100 ms, so
                    // it steps frame by frame instead.
                    if (nextUs < startUs || reseek || nextUs > endUs && endUs - currentUs > 160000) {
                        videoDecoder.seekTo(nextUs);
                        // Decodes until a frame comes out, so the current time read below reflects
                        // the new position.
                        drainVideoDecoder();
                    } else {
                        if (nextUs > currentUs) {
                            // After a backward seekTo the offset is negative, so forward stepping
                            // ends here and the loop waits for the next notify.
                            if (offUs < 0) {
                                break;
                            }
                            try {
                                // An IllegalStateException from stepping is ignored, so the loop
                                // keeps running and re-reads the decoder time.
                                videoDecoder.advanceFrame();
                            } catch (IllegalStateException ise) {

                            }
                        } else {
                            if (currentUs != startUs) {
                                videoDecoder.seekTo(nextUs);
                                drainVideoDecoder();
                            }
                        }
                    }
                    currentUs = videoDecoder.getCurrentTimeUs();
                    startUs = videoDecoder.getSegmentStartUs();
                    endUs = videoDecoder.getSegmentEndUs();

                    synchronized (lock) {
                        // Re-reads the seek state on each step, so a seek that arrives while
                        // stepping changes the target right away.
                        nextUs = Math.max(videoDecoder.getFirstSyncUs(), seekPositionUs);
                        offUs = offsetUs;
                        reseek = seekMode != lastSeekMode;
                        lastSeekMode = seekMode;

                    }
                }
            }

            // Lets pauseSyncLoop return once this thread has left the loop.
            threadExitLatch.countDown();
        };
    }

    public void setLeakIntensity(float intensity) {
        leakIntensity = intensity;
    }

    public void setLutIntensity(float intensity) {
        lutIntensity = intensity;
    }

    /**
     * Calls advanceFrame until it returns true; any exception ends the loop with no report.
     */
    public void drainVideoDecoder() {
        try {
            while (!videoDecoder.advanceFrame()) {

            }
        } catch (Exception e) {
        }
    }

    /**
     * Three passes per frame: copy the OES frame into sourceBuffer, filter it into renderBuffer,
     * then draw it to the current output. It returns before onDrawFrame has built the
     * framebuffers, and any exception drops the frame.
     */
    public void renderFrame(int videoTextureId, int outWidth, int outHeight) {
        try {
            if (sourceBuffer == null) {
                return;
            }
            //1. 将视频纹理拷贝到sourceBuffer
            sourceBuffer.bind(videoWidth, videoHeight);
            // The viewport matches the framebuffer at video size, so the copy fills it completely.
            GLES20.glViewport(0, 0, videoWidth, videoHeight);
            textureCopier.draw(texMatrix, videoTextureId);
            sourceBuffer.unbind();

            //2. 渲染filter，考虑lut和el
            int lutTextureId = lutManager.getTextureId(filter.getLutImgPath());
            // -1 when the filter has no light leak.
            int el = filter.isLightleaks ? leakManager.getTexture(filter.getLeakImgPath()) : -1;
            renderBuffer.bind(videoWidth, videoHeight);
            GLES20.glClear(GLES30.GL_COLOR_BUFFER_BIT);
            // Uses the identity matrix, whereas the capture methods pass a flip matrix chosen from
            // the element angle.
            filterRenderer.draw(null, null, GlUtil.IDENTITY_MATRIX, sourceBuffer.getTextureId(), lutTextureId, el, lutIntensity, leakIntensity, true);
            renderBuffer.unbind();

            //3. 渲染视频到输出窗口
            GLES20.glViewport(0, 0, outWidth, outHeight);
            screenRenderer.draw(null, null, mvpMatrix, renderBuffer.getTextureId(), true);

            if (coverBitmap != null) {
                ViewGroup.LayoutParams llp = textureView.getLayoutParams();
                ViewGroup.LayoutParams clp = editView.getLayoutParams();
                // 按编辑视图的位置和大小绘制覆盖层
                GLES20.glViewport(-((int) textureView.getX()) - 1, (int) textureView.getY() + llp.height - clp.height - 1, clp.width + 2, clp.height + 2);
                overlayRenderer.draw(DrawMode.IDENTITY_MATRIX, flipMatrix, overlayTexture);
            }

        } catch (Exception e) {

        }
    }

    public MediaDecoder getAudioDecoder() {
        return audioDecoder;
    }

    public int getColorOverride() {
        return colorOverride;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public FilterList.Filter getFilter() {
        return filter;
    }

    public ColorGradeFilter getScreenRenderer() {
        return screenRenderer;
    }

    public long getFrameInterval() {
        return frameIntervalUs;
    }

    public float getLeakIntensity() {
        return leakIntensity;
    }

    public float getFilterIntensity() {
        return lutIntensity;
    }

    public boolean isMuted() {
        return muted;
    }

    public VideoTextureView getTextureView() {
        return textureView;
    }

    /**
     * -1 until onDrawFrame has created the OES texture.
     */
    public int getTextureId() {
        return videoTextureId;
    }

    public float[] getMvpMatrix() {
        return mvpMatrix;
    }

    public MediaDecoder getDecoder() {
        return videoDecoder;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean hasFrameReady() {
        return hasFrameReady;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean hasAudioTrack() {
        return audioTrack != null;
    }

    /**
     * The latch is created before isRunning is set, so a pauseSyncLoop call waits for this run of
     * the loop.
     */
    public void startSyncLoop() {
        threadExitLatch = new CountDownLatch(1);
        isRunning = true;
        ThreadUtils.runOnBackground(syncLoop);
    }

    public void stopPlaying() {
        playing = false;
    }

    /**
     * Starts wall-clock playback from startUs. One thread advances seekPositionUs once per frame
     * interval and notifies the sync loop; another decodes audio. The call is ignored while a play
     * thread is active, and first waits for the previous audio thread to stop.
     */
    public void play(long startUs, long endUs) {
        if (!readyToPlay || playing) {
            return;
        }
        if (audioStopLatch != null) {
            try {
                audioStopLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        readyToPlay = false;
        playing = true;
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                long totalPlayUs = 0;
                // Wall-clock start time, held in microseconds.
                long startNs = System.currentTimeMillis() * 1000;
                // 视频线程
                while (playing) {
                    synchronized (lock) {
                        seekMode = 2;
                        // Target equals start plus elapsed real time, e.g. startUs 2,000,000 after
                        // 500 ms gives 2,500,000.
                        seekPositionUs = startUs + (totalPlayUs / 1);
                        // A zero offset allows the sync loop to step forward.
                        offsetUs = 0;
                        lock.notifyAll();
                    }
                    if (progressListener != null) {
                        progressListener.onPlayProgressChanged(seekPositionUs);
                        // The end check sits inside the listener branch, so with no listener this
                        // thread runs until playing is cleared.
                        if (seekPositionUs >= endUs) {
                            playing = false;
                            progressListener.onPlayToEnd();
                            break;
                        }
                    }
                    // Sleeps until the next frame boundary, e.g. at 30 fps with 100,000 us elapsed
                    // it wakes about 133 ms after the start.
                    long sleepMs = (totalPlayUs + startNs + frameIntervalUs) / 1000 - System.currentTimeMillis();
                    if (sleepMs > 0) {
                        try {
                            Thread.sleep(sleepMs);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Elapsed time is re-measured from the clock, so oversleeping does not add up
                    // over the run.
                    totalPlayUs = (System.currentTimeMillis() * 1000 - startNs);
                }
                readyToPlay = true;
            }
        });
        if (audioDecoder != null) {
            audioTrack.play();
            // Puts the audio at the same start position as the video.
            audioDecoder.seekTo(startUs);
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    long curNs;
                    try {
                        audioStopLatch = new CountDownLatch(1);
                        curNs = System.currentTimeMillis() * 1000;
                        // Ends when playing is cleared by stopPlaying, seekTo, pauseSyncLoop or
                        // reaching the end. Decoded samples reach the track through onFrame.
                        while (playing && audioDecoder != null) {
                            audioDecoder.decodeNext();
                            curNs = System.currentTimeMillis() * 1000;
                        }
                        if (audioTrack != null) {
                            audioTrack.stop();
                        }
                        if (audioStopLatch != null) {
                            audioStopLatch.countDown();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Counted down on failure as well, so a later play call does not block
                        // forever.
                        if (audioStopLatch != null) {
                            audioStopLatch.countDown();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the GL thread. The first call builds all GL objects, attaches the decoder to the OES
     * texture and starts the sync loop; later calls return at once because filterRenderer is
     * already set.
     */
    @Override
    public void onDrawFrame(MediaElement element, EglContext context) {
        if (filterRenderer != null) {
            return;
        }
        //准备Filter，CopyFilter，SrcFB和FilterFB
        filterRenderer = new FilterRenderer();
        filterRenderer.setClearColor(0xffffffff);
        textureCopier = new TextureDrawer();
        screenRenderer = new ColorGradeFilter();
        if (colorOverride == -1) {
            screenRenderer.setClearColor(0xffffffff);
        } else {
            screenRenderer.setClearColor(colorOverride);
        }
        sourceBuffer = new FrameBuffer();
        renderBuffer = new FrameBuffer();
        //准备视频纹理和覆盖层
        videoTextureId = GlUtil.createOesTexture();
        // The cover bitmap is painted once, scaled to the edit view size, into a Surface whose
        // content becomes overlayTexture.
        if (coverBitmap != null) {
            overlayTexture = GlUtil.createTexture(true);
            if (overlayTexture != 0) {
                overlaySurfaceTexture = new SurfaceTexture(overlayTexture);
                overlaySurfaceTexture.setDefaultBufferSize(editView.getWidth(), editView.getHeight());
                overlaySurface = new Surface(overlaySurfaceTexture);
                overlayRenderer = new BlendDrawer();
                srcRect.set(0, 0, coverBitmap.getWidth(), coverBitmap.getHeight());
                dstRect.set(0, 0, editView.getWidth(), editView.getHeight());
                Matrix.setIdentityM(flipMatrix, 0);
                // Flips Y because the canvas origin is top-left while GL textures start at the
                // bottom-left.
                Matrix.scaleM(flipMatrix, 0, 1, -1, 1);
                Canvas canvas = overlaySurface.lockCanvas(null);
                // Clears to transparent so only the bitmap's own pixels blend over the video.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.save();
                canvas.drawBitmap(coverBitmap, srcRect, dstRect, paint);
                canvas.restore();
                overlaySurface.unlockCanvasAndPost(canvas);
                // Latches the posted canvas into overlayTexture on this GL thread.
                overlaySurfaceTexture.updateTexImage();
            }
        }

        try {
            // Polls every 10 ms until the duration is non-zero.
            while (durationUs == 0) {
                Thread.sleep(10);
            }
            videoDecoder.prepareWithTexture(element, videoTextureId, this);
            // Hands the decoder's SurfaceTexture to the view so frames are drawn through
            // onDrawTexture.
            textureView.sendTexture(videoDecoder.getSurfaceTexture());
            startSyncLoop();
        } catch (Exception e) {
            // Reports the failure on the EventBus with the stack trace, then notifies the surface
            // callback.
            TypedLabel label;
            if (reportSizeOnError) {
                String wxh = videoWidth + "*" + videoHeight;
                label = new TypedLabel(1, "Can not find a decoder for this video---" + ThrowableUtils.getStackTraceString(e));
                label.value = wxh;
                EventBus.getDefault().post(label);
            } else {
                label = new TypedLabel(2, "Can not find a decoder for this video---" + ThrowableUtils.getStackTraceString(e));
                EventBus.getDefault().post(label);
            }
            if (surfaceListener != null) {
                surfaceListener.onSurfaceViewCreateFail();
            }
        }
        // Runs after the failure branch as well, so a failing setup sends both callbacks.
        if (surfaceListener != null) {
            surfaceListener.onSurfaceViewCreateOK();
        }
    }

    /**
     * Stops the sync loop and waits for it to exit before releasing the decoder it uses, then
     * frees the GL objects and the audio path. This also clears playing, so the play and audio
     * threads wind down.
     */
    public void release() {
        pauseSyncLoop();
        if (videoDecoder != null) {
            videoDecoder.release();
            videoDecoder = null;
        }
        if (sourceBuffer != null) {
            sourceBuffer.release();
            sourceBuffer = null;
        }
        if (renderBuffer != null) {
            renderBuffer.release();
            renderBuffer = null;
        }
        if (textureCopier != null) {
            textureCopier.release();
            textureCopier = null;
        }
        if (filterRenderer != null) {
            filterRenderer.release();
            filterRenderer = null;
        }
        if (overlayRenderer != null) {
            overlayRenderer.release();
            overlayRenderer = null;
        }
        if (overlaySurface != null) {
            overlaySurface.release();
            overlaySurface = null;
        }
        if (overlaySurfaceTexture != null) {
            overlaySurfaceTexture.release();
            overlaySurfaceTexture = null;
        }
        if (screenRenderer != null) {
            screenRenderer.release();
            screenRenderer = null;
        }
        lutManager.release();
        if (audioDecoder != null) {
            audioDecoder.release();
            audioDecoder = null;
            // Only a playing track is stopped before it is released.
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    @Override
    public void onDrawTexture(MediaElement element, SurfaceTexture surfaceTexture) {
        updateTexture(surfaceTexture);
        renderFrame(videoTextureId, textureView.getLayoutParams().width, textureView.getLayoutParams().height);
    }

    /**
     * Clears isRunning inside the lock and notifies, so a waiting loop wakes, sees false and
     * exits; then blocks until it has. Before the first startSyncLoop there is no latch and it
     * returns at once.
     */
    public void pauseSyncLoop() {
        playing = false;
        synchronized (lock) {
            isRunning = false;
            lock.notifyAll();
        }
        if (threadExitLatch != null) {
            try {
                threadExitLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run on the GL thread that owns the texture. It latches the frame and refreshes
     * texMatrix, and returns the frame timestamp in nanoseconds.
     */
    public long updateTexture(SurfaceTexture surfaceTexture) {
        try {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return surfaceTexture.getTimestamp();
    }

    //surfaceTexture收到视频帧，请求渲染
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // A new decoded frame only asks the view to draw. The texture is latched later in
        // onDrawTexture.
        textureView.sendTexture(surfaceTexture);
    }

    /**
     * For the audio decoder, it copies info.size bytes into a new array and writes them to the
     * track only while the sync loop runs, and returns false. For video, it returns true when not
     * playing, and while playing only when the frame is within two frame intervals of the target,
     * e.g. 66,666 us at 30 fps.
     */
    @Override
    public boolean onFrame(MediaDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        long timeUs = decoder.getCurrentTimeUs();
        if (decoder == audioDecoder) { // 音频数据写入音轨
            if (isRunning) {
                if (audioTrack != null) {
                    byte[] data = new byte[info.size];
                    buffer.get(data);
                    audioTrack.write(data, 0, data.length);
                }
            }
            return false;
        } else { // 视频帧
            if (!playing) {
                return true;
            }
            return Math.abs(seekPositionUs - timeUs) < frameIntervalUs * 2;
        }
    }

    /**
     * Renders the current frame offscreen through three temporary framebuffers, with the cover
     * bitmap drawn on top, and reads back a bitmap; returns null if any step throws. Width is
     * limited to 1000 first with the aspect ratio kept, so 1080x1920 gives 1000x1777, and height
     * is limited only when width is within 1000, so 720x1280 gives 562x1000.
     */
    public Bitmap captureBitmapWithOverlay() {

        int videoTextureId = this.videoTextureId;
        int outWidth = textureView.getWidth();
        int outHeight = textureView.getHeight();
        if (outWidth > 1000) {
            outHeight = (int) (((float) (1000 * textureView.getHeight())) / textureView.getWidth());
            outWidth = 1000;
        } else if (outHeight > 1000) {
            outWidth = (int) (((float) (1000 * textureView.getWidth())) / textureView.getHeight());
            outHeight = 1000;
        }

        Bitmap bitmap = null;
        try {
            FrameBuffer sourceBuffer = new FrameBuffer();
            FrameBuffer renderBuffer = new FrameBuffer();
            FrameBuffer bufferColor2 = new FrameBuffer();

            sourceBuffer.bind(videoWidth, videoHeight);
            GLES20.glViewport(0, 0, videoWidth, videoHeight);
            textureCopier.draw(texMatrix, videoTextureId);
            sourceBuffer.unbind();

            int lutTextureId = lutManager.getTextureId(filter.getLutImgPath());
            int el = filter.isLightleaks ? leakManager.getTexture(filter.getLeakImgPath()) : -1;
            renderBuffer.bind(videoWidth, videoHeight);
            GLES20.glClear(GLES30.GL_COLOR_BUFFER_BIT);
            //按元素角度选择翻转矩阵
            if (editView.getMediaElement().angle == 90 || editView.getMediaElement().angle == 270) {
                filterRenderer.draw(null, null, GlUtil.FLIP_X_MATRIX, sourceBuffer.getTextureId(), lutTextureId, el, lutIntensity, leakIntensity, true);
            } else {
                filterRenderer.draw(null, null, GlUtil.FLIP_Y_MATRIX, sourceBuffer.getTextureId(), lutTextureId, el, lutIntensity, leakIntensity, true);
            }
            renderBuffer.unbind();

            bufferColor2.bind(outWidth, outHeight);
            GLES20.glViewport(0, 0, outWidth, outHeight);
            screenRenderer.draw(null, null, mvpMatrix, renderBuffer.getTextureId(), true);

            if (coverBitmap != null) {
                // Redraws the cover at its own size from the origin, unlike onDrawFrame, which
                // scales it to the edit view.
                Canvas canvas = overlaySurface.lockCanvas(null);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.save();
                canvas.drawBitmap(coverBitmap, 0, 0, paint);
                canvas.restore();
                overlaySurface.unlockCanvasAndPost(canvas);
                overlaySurfaceTexture.updateTexImage();

                overlayRenderer.draw(DrawMode.IDENTITY_MATRIX, flipMatrix, overlayTexture);
            }
            // Pixels are read while bufferColor2 is still bound, so the capture holds the
            // offscreen result.
            bitmap = GlUtil.captureBitmap(outWidth, outHeight);
            bufferColor2.unbind();
            sourceBuffer.release();
            renderBuffer.release();
            bufferColor2.release();
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Same offscreen render and size limit as captureBitmapWithOverlay, without the cover overlay.
     */
    public Bitmap captureBitmap() {
        int videoTextureId = this.videoTextureId;
        int outWidth = textureView.getWidth();
        int outHeight = textureView.getHeight();
        if (outWidth > 1000) {
            outHeight = (int) (((float) (1000 * textureView.getHeight())) / textureView.getWidth());
            outWidth = 1000;
        } else if (outHeight > 1000) {
            outWidth = (int) (((float) (1000 * textureView.getWidth())) / textureView.getHeight());
            outHeight = 1000;
        }
        Bitmap bitmap = null;
        try {
            FrameBuffer sourceBuffer = new FrameBuffer();
            FrameBuffer renderBuffer = new FrameBuffer();
            FrameBuffer bufferColor2 = new FrameBuffer();

            sourceBuffer.bind(videoWidth, videoHeight);
            GLES20.glViewport(0, 0, videoWidth, videoHeight);
            textureCopier.draw(texMatrix, videoTextureId);
            sourceBuffer.unbind();

            int lutTextureId = lutManager.getTextureId(filter.getLutImgPath());
            int el = filter.isLightleaks ? leakManager.getTexture(filter.getLeakImgPath()) : -1;
            renderBuffer.bind(videoWidth, videoHeight);
            GLES20.glClear(GLES30.GL_COLOR_BUFFER_BIT);
            //按元素角度选择翻转矩阵
            if (editView.getMediaElement().angle == 90 || editView.getMediaElement().angle == 270) {
                filterRenderer.draw(null, null, GlUtil.FLIP_X_MATRIX, sourceBuffer.getTextureId(), lutTextureId, el, lutIntensity, leakIntensity, true);
            } else {
                filterRenderer.draw(null, null, GlUtil.FLIP_Y_MATRIX, sourceBuffer.getTextureId(), lutTextureId, el, lutIntensity, leakIntensity, true);
            }
            renderBuffer.unbind();

            bufferColor2.bind(outWidth, outHeight);
            GLES20.glViewport(0, 0, outWidth, outHeight);
            screenRenderer.draw(null, null, mvpMatrix, renderBuffer.getTextureId(), true);

            bitmap = GlUtil.captureBitmap(outWidth, outHeight);
            bufferColor2.unbind();
            sourceBuffer.release();
            renderBuffer.release();
            bufferColor2.release();

        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Drops requests within one frame of the current target, stops playback, then stores the
     * target, mode and signed offset and wakes the sync loop. E.g. going from 5,000,000 to
     * 3,000,000 gives an offset of -2,000,000, so the loop seeks back but does not step forward.
     */
    public void seekTo(long positionUs, int mode) {
        //与当前位置相差不足一帧的seek直接丢弃
        if (Math.abs(positionUs - seekPositionUs) < frameIntervalUs) {
            return;
        }
        playing = false;
        synchronized (lock) {
            seekMode = mode;
            seekPositionUs = positionUs;
            offsetUs = positionUs - currentProgressUs;
            currentProgressUs = positionUs;
            lock.notifyAll();
        }
    }

    public void setPlayProgressListener(PlayProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Applies at once when screenRenderer exists; otherwise onDrawFrame picks the value up.
     */
    public void setColorOverride(int color) {
        colorOverride = color;
        if (screenRenderer != null) {
            if (color == -1) {
                screenRenderer.setClearColor(0xffffff);
            } else {
                screenRenderer.setClearColor(color);
            }
        }
    }

    public void setFilter(FilterList.Filter filter) {
        this.filter = filter;
    }

    /**
     * Sets both channels to 0 or 1. The flag starts false whatever mute value the constructor
     * passed to the video decoder.
     */
    public void toggleMute() {
        muted = !muted;
        if (audioTrack != null) {
            if (muted) {
                audioTrack.setStereoVolume(0, 0);
            } else {
                audioTrack.setStereoVolume(1, 1);
            }
        }
    }

    public void setTextureView(VideoTextureView textureView) {
        this.textureView = textureView;
    }

    /**
     * Called from the play thread, not from the thread that called play.
     */
    public interface PlayProgressListener {
        void onPlayProgressChanged(long progressUs);

        void onPlayToEnd();
    }

    /**
     * Called from onDrawFrame on the GL thread after decoder setup.
     */
    public interface SurfaceCallback {

        void onSurfaceViewCreateOK();

        void onSurfaceViewCreateFail();
    }
}
