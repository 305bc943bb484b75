/*
 * Plays a video file by decoding it into an OES texture, passing each frame through two offscreen
 * framebuffer passes (the raw frame, then LUT plus optional light leak) and drawing the result to
 * a VideoSurfaceView, while an optional audio decoder streams PCM into an AudioTrack. The target
 * position comes from a timer thread started by play() or from seekTo(). Both write seekMode and
 * playPositionUs under a shared lock and notify it. A background playLoop wakes on that lock and
 * seeks or advances the video decoder until its current time is within one frame interval of the
 * target. The constructor only reads metadata and formats; GL objects are built on the first
 * onDrawFrame, which also prepares the decoder and starts the loop, and release() stops the loop
 * before freeing decoders, GL objects and the audio track.
 */
package com.prilaren.instories.video.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FilterList;
import com.prilaren.instories.event.TypedLabel;
import com.prilaren.instories.export2.MediaType;
import com.prilaren.instories.colorgrade.ColorGradeFilter;
import com.prilaren.instories.colorgrade.EglContext;
import com.prilaren.instories.colorgrade.FilterRenderer;
import com.prilaren.instories.colorgrade.FrameBuffer;
import com.prilaren.instories.colorgrade.TextureDrawer;
import com.prilaren.instories.colorgrade.TextureDrawer2;
import com.prilaren.instories.decode.MediaDecoder;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.TextureCache;
import com.prilaren.instories.manager.TextureCache2;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.util.GlUtil;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ThrowableUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.utils.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * The same instance is registered as the video and audio decoders' output listener, the view's
 * renderer and the decoder surface's frame-available listener, so all three callback streams
 * converge here.
 */
public class VideoPlayer implements MediaDecoder.OutputListener, VideoSurfaceView.SurfaceRenderCallback, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Inside this class only changes in the value matter: playLoop forces a seek whenever the mode
     * differs from the one it saw last, and play() always writes SEEK_MODE_PLAY.
     */
    public static final int SEEK_MODE_NONE = -1;
    public static final int SEEK_MODE_IDLE = 0;
    public static final int SEEK_MODE_SCRUB = 1;
    public static final int SEEK_MODE_PLAY = 2;
    public static final int SEEK_MODE_JUMP = 3;
    private Bitmap frameBitmap;
    private int frameTextureId;
    /**
     * Guards seekMode, playPositionUs, positionDeltaUs and lastSeekMode as one snapshot, and is
     * the monitor playLoop waits on; play, seekTo and stopPlayLoop notify it.
     */
    private final Object lock = new Object();
    private MediaDecoder videoDecoder;
    private MediaDecoder audioDecoder;
    private AudioTrack audioTrack;
    private FilterRenderer mainRenderer;
    private ColorGradeFilter screenRenderer; //将纹理绘制到屏幕
    private int videoWidth;
    private int videoHeight;
    private FrameBuffer framebufferA; //采样缓冲A(绘制原始纹理)
    private FrameBuffer framebufferB; //采样缓冲B(绘制A + lut + lightleaks)
    private TextureDrawer textureUpdater; //将纹理绘制到A
    private TextureDrawer2 leakRenderer;
    /**
     * Microseconds per frame, from integer division: 30 fps gives 33333. It is the alignment
     * tolerance for seeks and the tick of the play timer.
     */
    private long frameIntervalUs;

    private VideoSurfaceView surfaceView;
    private PlayListener playListener;
    /**
     * Counted down when an audio decode thread finishes, so the next play() blocks until the
     * previous thread has stopped the track.
     */
    private CountDownLatch audioLatch;
    private TextureCache lutLoader;
    private TextureCache2 leakLoader;
    /**
     * Stays 0 until the constructor reads the format duration; onDrawFrame polls it before
     * preparing the decoder.
     */
    private long durationUs = 0L;
    private int textureId = -1; //解码在该纹理
    /**
     * Refreshed by updateTexture from the SurfaceTexture before each draw and used in the first
     * render pass.
     */
    private float[] textureMatrix = new float[16]; //sample texture matrix
    private float[] mvpMatrix = new float[16];
    private volatile int seekMode = SEEK_MODE_IDLE; //seek模式
    private volatile long playPositionUs = -1L; //播放位置
    /**
     * Signed distance between consecutive seek targets; a negative value means a backward scrub,
     * and playLoop then stops decoding forward.
     */
    private volatile long positionDeltaUs = 0L; //播放位置变化量
    /**
     * Read and written only inside playLoop under the lock, to detect that seekMode changed since
     * the previous snapshot.
     */
    private int lastSeekMode = seekMode;
    private volatile boolean loopRunning;
    private volatile boolean playing = false; //true play loop一直循环, false停止
    private volatile boolean canStartPlay = true; //true 可以开始播放，false 播放线程还未结束
    private CountDownLatch loopFinished;
    private volatile boolean muted;
    private volatile FilterList.Filter filter = TemplateManager.getInstance().getDefaultFilter();
    private volatile boolean ready = false;
    private volatile float filterIntensity = 1.0f;//滤镜强度
    private volatile float leakIntensity = 1.0f;//漏光强度
    private int backgroundColor = Color.WHITE;
    private OnSurfaceCreatedListener surfaceListener;
    private boolean debugMode;
    private float[] tempMatrix;


    /**
     * Both callbacks run on the play timer thread, not the UI thread.
     */
    public interface PlayListener {
        void onPlayProgressChanged(long timeUs);

        void onPlayToEnd();
    }

    /**
     * Invoked at the end of the first onDrawFrame whether or not decoder preparation succeeded.
     */
    public interface OnSurfaceCreatedListener {
        void onSurfaceViewCreateOK();
    }


    public VideoPlayer(String videoPath, VideoSurfaceView surfaceView, boolean loop, boolean debugMode, OnSurfaceCreatedListener surfaceCreatedListener) throws Exception {
        this.surfaceView = surfaceView;
        this.debugMode = debugMode;
        this.surfaceListener = surfaceCreatedListener;
        // Registering the renderer first lets the view call onDrawFrame and onDrawTexture on its
        // GL thread; nothing GL-related is created in this constructor.
        surfaceView.setRenderer(this);
        lutLoader = new TextureCache();
        leakLoader = new TextureCache2();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        //视频旋转角度
        int videoRotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

        // Integer.parseInt throws on a null rotation entry, so a file lacking that metadata fails
        // construction before any decoder is created.
        videoDecoder = new MediaDecoder(MediaType.VIDEO, videoPath, loop);
        videoDecoder.setOutputListener(this);

        //音频
        String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        // Audio is set up only when the has-audio entry is non-null; otherwise audioDecoder and
        // audioTrack both stay null, which hasAudio, play and release rely on.
        if (hasAudio != null) {
            audioDecoder = new MediaDecoder(MediaType.AUDIO, videoPath, false);
            audioDecoder.setOutputListener(this);
            audioDecoder.startDecoder();

            MediaFormat audioFormat = audioDecoder.getFormat();
            int sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // One channel maps to mono and anything else to stereo, but an explicit channel mask
            // in the format overrides that guess.
            int channelConfiguration = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            if (audioFormat.containsKey(MediaFormat.KEY_CHANNEL_MASK)) {
                channelConfiguration = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK);
            }
            int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
            // KEY_PCM_ENCODING only exists from API 24, so older devices always assume 16-bit PCM.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (audioFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                    pcmEncoding = audioFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
                }
            }
            // The track gets exactly the platform minimum buffer for this rate, layout and
            // encoding, in streaming mode, so onFrame must keep writing to it.
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfiguration, pcmEncoding);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfiguration, pcmEncoding, bufferSize, AudioTrack.MODE_STREAM);
        }

        retriever.release();

        //视频规格
        MediaFormat format = videoDecoder.getFormat();
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        // A rotation of 90 or 270 swaps the axes: a 1920x1080 stream tagged 90 gives videoWidth
        // 1080 and videoHeight 1920, the size used for the offscreen passes.
        videoWidth = videoRotation % 180 == 0 ? width : height;
        videoHeight = videoRotation % 180 == 0 ? height : width;

        //帧率
        int frameRate = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 24;
        // With no frame-rate key, 24 fps is assumed, giving 1000000 / 24 = 41666 us.
        frameIntervalUs = 1000000L / frameRate;
        //时长
        durationUs = format.getLong(MediaFormat.KEY_DURATION);
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    public void setLeakIntensity(float leakIntensity) {
        this.leakIntensity = leakIntensity;
    }

    public void setFilterIntensity(float filterIntensity) {
        this.filterIntensity = filterIntensity;
    }

    /**
     * Calls advanceFrame until it returns true or throws; exceptions are swallowed, so a failing
     * decoder simply ends the drain. Used after each seek.
     */
    public void drainDecoder() {
        try {
            while (!videoDecoder.advanceFrame()) {

            }//清空缓存
        } catch (Exception e) {
        }
    }

    /**
     * Three passes: the OES frame into framebuffer A at video size, A into B with the LUT and
     * optional leak texture, then B onto the surface at width x height. Does nothing until
     * onDrawFrame has created the framebuffers, and any exception drops the frame.
     */
    public void renderFrame(int videoTextureId, int width, int height) {
        try {
            if (framebufferA != null) {
                framebufferA.bind(videoWidth, videoHeight);
                GLES20.glViewport(0, 0, videoWidth, videoHeight);
                textureUpdater.draw(textureMatrix, videoTextureId);
                framebufferA.unbind();

                int lutTextureId = lutLoader.getTextureId(filter.getLutImgPath());
                // -1 means no leak texture; it is replaced only when the current filter has light
                // leaks.
                int leakTexId = -1;
                if (filter.isLightleaks) {
                    leakTexId = leakLoader.getTexture(filter.getLeakImgPath());
                }
                framebufferB.bind(videoWidth, videoHeight);
                // B is cleared before the filter pass so no pixels of the previous frame remain.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                mainRenderer.draw(null, null, GlUtil.IDENTITY_MATRIX, framebufferA.getTextureId(), lutTextureId, leakTexId, filterIntensity, leakIntensity, true);
                framebufferB.unbind();

                // The viewport must be reset here because the two offscreen passes left it at
                // video size.
                GLES20.glViewport(0, 0, width, height);
                screenRenderer.draw(null, null, mvpMatrix, framebufferB.getTextureId(), true);
            }
        } catch (Exception e) {
        }
    }

    public MediaDecoder getAudioDecoder() {
        return audioDecoder;
    }

    public int getBackgroundColor() {
        return backgroundColor;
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

    public long getFrameIntervalUs() {
        return frameIntervalUs;
    }

    public float getLeakIntensity() {
        return leakIntensity;
    }

    public float getFilterIntensity() {
        return filterIntensity;
    }

    public VideoSurfaceView getSurfaceView() {
        return surfaceView;
    }

    public long getPlayPositionUs() {
        return playPositionUs;
    }

    public int getTextureId() {
        return textureId;
    }

    public float[] getMvpMatrix() {
        return mvpMatrix;
    }

    public MediaDecoder getFrameRenderer() {
        return videoDecoder;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean hasAudio() {
        return audioTrack != null;
    }


    /**
     * Called from onDrawFrame once the decoder is bound to the texture; playLoop dereferences
     * videoDecoder immediately.
     */
    public void startPlayLoop() {
        // Set before the loop thread starts, so stopPlayLoop can end it at any point.
        loopFinished = new CountDownLatch(1);
        loopRunning = true;
        ThreadUtils.runInBackground(playLoop);
    }

    public void pause() {
        playing = false;
    }

    /**
     * Ignored while a previous timer thread is still running or playback is active. Starts a timer
     * thread that publishes positions from startUs and, with audio, a second thread that decodes
     * audio from startUs.
     */
    public void play(final long startUs, final long endUs) {
        if (!canStartPlay) return;
        if (playing) return;
        if (audioLatch != null) {
            try {
                // Waits for the previous audio thread to stop the track before a new one is
                // started.
                audioLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        canStartPlay = false;
        playing = true;

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // t is elapsed microseconds since tStart, measured from the wall clock.
                long t = 0L;
                long tStart = System.currentTimeMillis() * 1000L;
                //seek视频
                while (playing) {
                    // Each tick publishes startUs + t as a PLAY-mode target with zero delta and
                    // wakes playLoop.
                    synchronized (lock) {
                        seekMode = SEEK_MODE_PLAY;
                        playPositionUs = startUs + t;
                        positionDeltaUs = 0L;
                        lock.notifyAll();
                    }
                    if (playListener != null) {
                        playListener.onPlayProgressChanged(playPositionUs);
                        if (playPositionUs >= endUs) {
                            playing = false;
                            playListener.onPlayToEnd();
                            break;
                        }
                    }
                    // Sleeps until the next frame boundary: with a 33333 us interval and t = 0 it
                    // sleeps about 33 ms. t is then re-read from the clock, so drift does not
                    // accumulate and a slow tick skips positions instead of lagging.
                    long tt = tStart + t + frameIntervalUs;
                    long sleep = tt / 1000L - System.currentTimeMillis();
                    if (sleep > 0L) {
                        try {
                            Thread.sleep(sleep);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    t = System.currentTimeMillis() * 1000L - tStart;
                }

                // Cleared only after the timer loop exits, letting the next play() proceed.
                canStartPlay = true;
            }
        });


        // The track starts before decoding so that PCM written from onFrame is played as it
        // arrives.
        if (audioDecoder != null) {
            audioTrack.play();
            audioDecoder.seekTo(startUs);

            // decodeNext is driven until playing goes false; decoded samples reach the track
            // through onFrame, not here.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        audioLatch = new CountDownLatch(1);
                        long t = System.currentTimeMillis();
                        while (playing && audioDecoder != null) {
                            audioDecoder.decodeNext();
                            t = System.currentTimeMillis();
                        }
                        if (audioTrack != null) {
                            audioTrack.stop();
                        }
                        if (audioLatch != null) {
                            audioLatch.countDown();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (audioLatch != null) {
                            audioLatch.countDown();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the first call does work, guarded by mainRenderer being non-null. It builds the GL
     * objects on the view's GL thread, binds the decoder to a new OES texture and starts playLoop.
     * On failure it posts a TypedLabel (type 1 with the video size in debug mode, type 2
     * otherwise) and shows a toast.
     */
    @Override
    public void onDrawFrame(MediaElement mT, EglContext previousContext) {
        if (mainRenderer != null) return;
        //1.main renderer
        mainRenderer = new FilterRenderer();
        // -1 is Color.WHITE as an ARGB int, that is, opaque white.
        mainRenderer.setClearColor(-1);
        //2.texture updater
        textureUpdater = new TextureDrawer();
        screenRenderer = new ColorGradeFilter();
        if (backgroundColor == Color.WHITE) {
            screenRenderer.setClearColor(-1);
        } else {
            screenRenderer.setClearColor(backgroundColor);
        }
        //3.framebuffer
        framebufferA = new FrameBuffer();
        framebufferB = new FrameBuffer();
        // Creating the texture here, on the GL thread, makes it valid for this view's context.
        textureId = GlUtil.createOesTexture();
        try {
            // Blocks the GL thread in 10 ms steps until durationUs is non-zero.
            while (durationUs == 0) { //如果还没准备好，休眠
                Thread.sleep(10L);
            }
            // The decoder renders into textureId and reports new frames through onFrameAvailable
            // on this object.
            videoDecoder.prepareWithTexture(mT, this.textureId, this);
            surfaceView.sendTexture(videoDecoder.getSurfaceTexture());
            startPlayLoop();
        } catch (Exception e) {
            if (debugMode) {
                String info = videoWidth + "*" + videoHeight;
                TypedLabel typedLabel = new TypedLabel(1, "Can not find a decoder for this video---" + ThrowableUtils.getStackTraceString(e));
                typedLabel.value = info;
                EventBus.getDefault().post(typedLabel);
            } else {
                TypedLabel typedLabel = new TypedLabel(2, "Can not find a decoder for this video---" + ThrowableUtils.getStackTraceString(e));
                EventBus.getDefault().post(typedLabel);
            }
            ToastUtils.showToast(AppContextHolder.context.getString(R.string.can_not_find_decoder));

        }
        // Notified even when preparation failed, since the catch block does not return.
        if (surfaceListener != null) {
            surfaceListener.onSurfaceViewCreateOK();
        }
    }

    /**
     * stopPlayLoop runs first and waits for playLoop to exit, so the loop no longer touches
     * videoDecoder when it is released and nulled. GL objects are released here, so this is
     * expected on the GL thread.
     */
    public void release() {
        stopPlayLoop();
        //1.video decoder
        if (videoDecoder != null) {
            videoDecoder.release();
            videoDecoder = null;
        }
        //2.framebuffer A
        if (framebufferA != null) {
            framebufferA.release();
            framebufferA = null;
        }
        //3.framebuffer B
        if (framebufferB != null) {
            framebufferB.release();
            framebufferB = null;
        }
        //4.texture updater
        if (textureUpdater != null) {
            textureUpdater.release();
            textureUpdater = null;
        }
        //5.main renderer
        if (mainRenderer != null) {
            mainRenderer.release();
            mainRenderer = null;
        }
        //6.screen renderer
        if (screenRenderer != null) {
            screenRenderer.release();
            screenRenderer = null;
        }
        // The LUT cache is released whether or not any GL objects were created.
        lutLoader.release();
        //8.audio decoder
        if (audioDecoder != null) {
            audioDecoder.release();
            audioDecoder = null;

            // audioTrack is non-null whenever audioDecoder is, because the constructor creates
            // both together; it is stopped only if still playing before release.
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Latches the newest decoded image and its transform, then renders it at the view's current
     * size.
     */
    @Override
    public void onDrawTexture(MediaElement mT, SurfaceTexture st) {
        updateTexture(st);
        renderFrame(textureId, surfaceView.getWidth(), surfaceView.getHeight());
    }

    /**
     * Runs the same pipeline as renderFrame into three temporary framebuffers and reads back the
     * last one at surface size. The filter pass uses FLIP_Y_MATRIX instead of identity. Needs the
     * GL objects from onDrawFrame and a current GL context; any exception yields null.
     */
    public Bitmap captureBitmap() {
        int textureId = this.textureId;
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();
        Bitmap map = null;
        try {
            FrameBuffer fb1 = new FrameBuffer();
            FrameBuffer fb2 = new FrameBuffer();
            FrameBuffer fb3 = new FrameBuffer();
            fb1.bind(videoWidth, videoHeight);
            GLES20.glViewport(0, 0, videoWidth, videoHeight);
            textureUpdater.draw(textureMatrix, textureId);
            fb1.unbind();

            int lutTextureId = lutLoader.getTextureId(filter.getLutImgPath());
            int leakTexId = -1;
            if (filter.isLightleaks) {
                leakTexId = leakLoader.getTexture(filter.getLeakImgPath());
            }
            fb2.bind(videoWidth, videoHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mainRenderer.draw(null, null, GlUtil.FLIP_Y_MATRIX, fb1.getTextureId(), lutTextureId, leakTexId, filterIntensity, leakIntensity, true);
            fb2.unbind();

            fb3.bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            screenRenderer.draw(null, null, mvpMatrix, fb2.getTextureId(), true);
            // Pixels are read while fb3 is still bound, before it is unbound and the temporary
            // buffers are released.
            Bitmap bitmap = GlUtil.captureBitmap(width, height);
            fb3.unbind();
            fb1.release();
            fb2.release();
            fb3.release();
            map = bitmap;
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * Exceptions from latching are only logged, so the timestamp of the last latched frame is
     * still returned.
     */
    public long updateTexture(SurfaceTexture st) {
        try {
            st.updateTexImage();
            st.getTransformMatrix(textureMatrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return st.getTimestamp();
    }

    /**
     * Seeks to 0 and drains once, then sleeps on the lock until a position is published. Each
     * wake-up snapshots the decoder segment and the target under the lock and aligns the decoder;
     * it counts loopFinished down on exit.
     */
    private Runnable playLoop = new Runnable() {
        @Override
        public void run() {
            //初始化videoDecoder
            videoDecoder.seekTo(0L);
            //初始化videoDecoder结束

            drainDecoder();
            while (loopRunning) {
                synchronized (lock) {
                    try {
                        if (loopRunning) lock.wait();//等待锁
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Decoder state is read outside the lock; only the published target fields need
                // it.
                long currentTimeUs = videoDecoder.getCurrentTimeUs();
                long startTimeUs = videoDecoder.getSegmentStartUs();
                long endTimeUs = videoDecoder.getSegmentEndUs();
                //delta time
                long deltaUs;
                //playPosition
                long positionUs;
                //seekMode是否刚被改变
                boolean seekModeChanged;
                synchronized (lock) {
                    // The target is clamped between the first sync frame and the duration: the
                    // initial -1 becomes the first sync time, and a target past the end becomes
                    // durationUs.
                    positionUs = Math.min(durationUs, Math.max(videoDecoder.getFirstSyncUs(), playPositionUs));
                    deltaUs = positionDeltaUs;
                    seekModeChanged = seekMode != lastSeekMode;
                    lastSeekMode = seekMode;
                }

                //第一阶段
                //如果需要进行帧对齐操作
                // - 间隔大于最小间隔帧
                while (loopRunning && Math.abs(positionUs - currentTimeUs) >= frameIntervalUs && videoDecoder != null) {
                    // Repeats while the decoder is at least one frame interval from the target. A
                    // seek is used when the target is before the segment start, the mode just
                    // changed, or the target is past the segment end with that end more than
                    // 160000 us ahead of the current frame.
                    if (positionUs < startTimeUs //目标位置小于起始位置
                            || seekModeChanged //seek模式被改变
                            || positionUs > endTimeUs && endTimeUs - currentTimeUs > 160000L //目标位置大于结束位置并且结束位置距当前位置超过160000微秒(0.16S)
                    ) {
                        videoDecoder.seekTo(positionUs);
                        drainDecoder();
                    } else if (positionUs > currentTimeUs) { //目标位置在当前位置之后
                        //正常播放
                        if (deltaUs < 0L) //差值为负
                            break;
                        // Forward decoding: with a 33333 us interval, a target at 1000000 and the
                        // current frame at 900000, frames advance until within one interval. A
                        // negative delta breaks out first, so backward scrubs wait for the next
                        // target.
                        try {
                            videoDecoder.advanceFrame();
                        } catch (IllegalStateException e) {
                        }
                    } else if (currentTimeUs != startTimeUs) { //上一帧不为起始帧
                        videoDecoder.seekTo(positionUs);
                        drainDecoder();
                    }

                    //更新播放参数
                    currentTimeUs = videoDecoder.getCurrentTimeUs();
                    startTimeUs = videoDecoder.getSegmentStartUs();
                    endTimeUs = videoDecoder.getSegmentEndUs();

                    synchronized (lock) {
                        positionUs = Math.max(videoDecoder.getFirstSyncUs(), playPositionUs);
                        deltaUs = positionDeltaUs;
                        seekModeChanged = seekMode != lastSeekMode;
                        lastSeekMode = seekMode;
                    }
                }
            }

            // Releases stopPlayLoop, which may be blocked waiting for this.
            loopFinished.countDown();
        }
    };

    public void seekTo(final long playPositionUs, final int seekMode) {
        //预判断
        if (Math.abs(playPositionUs - this.playPositionUs) < frameIntervalUs)
            return;
        // Moves smaller than one frame interval from the current target are ignored. Any seek
        // stops the play timer, and the delta is taken against the previous seek target: 2000000
        // then 1900000 gives -100000, a backward scrub.
        playing = false;
        synchronized (lock) {
            this.seekMode = seekMode;
            this.playPositionUs = playPositionUs;
            positionDeltaUs = playPositionUs - lastSeekPositionUs;
            lastSeekPositionUs = playPositionUs;
            lock.notifyAll();//唤醒锁
        }
    }

    /**
     * Updated only by seekTo; play() leaves it alone, so after playback the delta is still
     * measured from the last seek target.
     */
    private long lastSeekPositionUs = 0L;

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * The color is stored for onDrawFrame when the screen renderer does not exist yet, and applied
     * at once when it does.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (screenRenderer != null) {
            if (backgroundColor == Color.WHITE) {
                screenRenderer.setClearColor(0xffffff);
            } else {
                screenRenderer.setClearColor(backgroundColor);
            }
        }
    }

    public void setFilter(FilterList.Filter filter) {
        this.filter = filter;
    }

    public void toggleMute() {
        // The flag flips even without an audio track; the volume is then applied to both channels
        // as 0 or 1.
        muted = !muted;
        if (audioTrack != null) {
            if (muted) {
                audioTrack.setStereoVolume(0f, 0f);
            } else {
                audioTrack.setStereoVolume(1f, 1f);
            }
        }
    }

    public void setSurfaceView(VideoSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void stopPlayLoop() {
        playing = false;
        // loopRunning is cleared under the lock so a loop about to wait cannot miss the notify.
        // The caller then blocks until playLoop exits, so this must not be called from the loop
        // thread.
        synchronized (lock) {
            loopRunning = false;
            lock.notifyAll();//唤醒锁，通知线程结束
        }
        if (loopFinished != null) {
            try {
                loopFinished.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // MediaDecoder.OutputListener
    @Override
    public boolean onFrame(MediaDecoder decoder, ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        // Audio buffers are copied into the track and always return false. A video buffer returns
        // true while not playing, or while its time is within two frame intervals of the target:
        // with 33333 us, a frame at 940000 against 1000000 differs by 60000 < 66666.
        long videoTimeUs = decoder.getCurrentTimeUs();
        if (decoder == audioDecoder) {
            // Once the loop has stopped, audio buffers are dropped without being written.
            if (!loopRunning) return false;
            if (audioTrack != null) {
                // The copy is sized by bufferInfo.size and reads from the buffer's current
                // position.
                byte[] data = new byte[bufferInfo.size];
                outputBuffer.get(data);
                audioTrack.write(data, 0, data.length);
            }
            return false;
        }

        if (!playing) return true;
        //进度对齐
        if (Math.abs(playPositionUs - videoTimeUs) < 2 * frameIntervalUs) {
            return true;
        }

        return false;
    }

    /**
     * Each decoded frame hands the SurfaceTexture to the view, as onDrawFrame does once after
     * preparing the decoder.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        surfaceView.sendTexture(surfaceTexture);
    }
}
