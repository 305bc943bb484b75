/*
 * Renders a project to a video file on two worker threads. start2 starts the encode thread, which
 * builds the encoder, the EGL surface, the overlay surface and the shader chain, and starts the
 * decode thread only on success. The decode thread steps a timeline at the frame rate. At each
 * step it feeds mixed audio up to that step's time, then blocks while the encode thread draws the
 * frame. finish runs once, from either thread: it frees resources, deletes the output on cancel or
 * error, and reports the state to the listener.
 */
package com.garviria.animatedstory.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import com.garviria.animatedstory.animation.entity.Project;
import com.garviria.animatedstory.bean.Shader;
import com.garviria.animatedstory.bean.Texture;
import com.garviria.animatedstory.gpuimage.TextureHelper;
import com.prilaren.instories.util.GlUtil;
import com.garviria.animatedstory.gpuimage.filter.FilterGroup;
import com.garviria.animatedstory.gpuimage.filter.ShaderFilter;
import com.garviria.animatedstory.view.StickerLayer;
import com.garviria.animatedstory.view.logo.LogoLayer;
import com.prilaren.instories.jni.AudioMixer;
import com.prilaren.utils.AppContextHolder;
import com.strange.androidlib.func.ThrowingRunnable;

import app.util.AnimationAssist;
import app.util.FileUtil;
import app.util.ThreadUtil;
import com.prilaren.instories.util.ToastUtils;
import app.util.WorkerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MediaExporter {
    private static final String TAG = "MediaExporter";

    /**
     * Result codes passed to ExportListener.onFinished.
     */
    public static final int STATE_ERROR = 0;
    public static final int STATE_FINISHED = 1;
    public static final int STATE_CANCELED = 2;

    private AnimationAssist exportConfig;
    private EglCore helper;
    private EglSurface renderer;

    private MediaEncoder encoder;

    private StickerLayer stickerLayer;
    private LogoLayer logoLayer;
    private AudioMixer audioMixer;

    // 导入导出项目信息
    private Project project;

    // 第一个shader的第一张纹理ID
    private int filterTextureId;
    // 画面总时长(us)
    private long durationUs;
    // 当前编码同步信号的时间
    private long currentTimeUs;
    /**
     * Used both as the timeline step and as the encoder frame rate; 60 gives about 16667 µs per
     * frame.
     */
    private float frameRate = 60.0f;
    private int outputWidth, outputHeight;
    /**
     * The overlay path: stickers and the logo are drawn with a Canvas onto surface, which feeds
     * surfaceTexture, whose image is sampled through oesTextureId.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int oesTextureId = -1;
    private TextureRenderer textureRenderer;

    private WorkerThread decodeThread;
    private WorkerThread encodeThread;
    private ExportListener listener;
    private boolean finished;
    private boolean cancelled = false;
    /**
     * Guards finish, which both the encode and the decode thread may reach.
     */
    private final Object lock = new Object();
    private float[] texMatrix = new float[16];
    /**
     * The primary size is tried first. The fallback size is used only when creating the video
     * encoder at the primary size throws.
     */
    private int primaryWidth, primaryHeight, fallbackWidth, fallbackHeight;
    private String outputPath;
    private FilterGroup filterChain;

    public MediaExporter(AnimationAssist exportConfig, ExportListener listener) {
        this.exportConfig = exportConfig;
        stickerLayer = exportConfig.getStickerLayer();
        logoLayer = exportConfig.getLogoLayer();
        audioMixer = exportConfig.getAudioMixer();
        project = exportConfig.getProject();
        durationUs = exportConfig.getDuration();
        this.listener = listener;
    }

    /**
     * Resets the cancel and finished flags. The decode thread starts only from the callback that
     * prepareEncoder runs after a successful setup.
     */
    public void start2(String outputPath, int primaryWidth, int primaryHeight, int fallbackWidth, int fallbackHeight) {
        this.outputPath = outputPath;
        this.primaryWidth = primaryWidth;
        this.primaryHeight = primaryHeight;
        this.fallbackWidth = fallbackWidth;
        this.fallbackHeight = fallbackHeight;
        cancelled = false;
        finished = false;
        startEncode(() -> startDecode());
    }

    /**
     * Hands one frame to the encode thread, which owns the GL context. The decode thread blocks
     * until the frame is drawn, so exactly one frame is produced per timeline step.
     */
    private void waitForFrameSync() {
        CountDownLatch latch = new CountDownLatch(1);
        postToEncodeThread(() -> drawFrameAndSignal(latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * GL objects are freed on the encode thread, where the EGL context is current. The encoder and
     * the decode thread are released directly.
     */
    private void releaseResources() {
        if (encoder != null) {
            encoder.release(true);
            encoder = null;
        }
        postToEncodeThread(() -> release());
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
    }

    private void drawFrame() {
        // Shader time is in seconds: 1500000 µs becomes 1.5.
        float currentSec = currentTimeUs / 1000000.0f;
        // 更新shader当前时间(秒)
        if (null != filterChain) {
            filterChain.setTime(currentSec);
        }

        // 初始化EGL绑定上下文和绘制区域
        renderer.makeCurrent();
        // The viewport matches the encoder size chosen in prepareEncoder.
        GLES20.glViewport(0, 0, outputWidth, outputHeight);

        // 用filterTextureId绘制shader到编码器表面
        if (null != filterChain) {
            // filterTextureId, the first shader's first texture, is the chain's input.
            filterChain.draw(filterTextureId);
        }

        // Without a ready overlay surface, the frame carries only the shader output.
        if (null == textureRenderer
                || null == surfaceTexture
                || null == surface
                || !surface.isValid()) {
            // EGL presentation time is in nanoseconds, so 16666 µs becomes 16666000 ns.
            renderer.setPresentationTime(currentTimeUs * 1000);
            renderer.swapBuffers();
            // Tells the video encoder that a new frame was submitted to its input surface.
            encoder.videoEncoder.notifyFrameAvailable();
            return;
        }
        try {
            // 叠加贴纸和Logo
            Canvas canvas = surface.lockCanvas(null);
            // Clears the previous frame's overlay so only this frame's stickers and logo remain.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Maps sticker layer view coordinates to encoder pixels: a 540-wide layer with a
            // 1080-wide encoder gives scaleX 2.
            float scaleX = encoder.videoEncoder.getWidth() * 1.0f / stickerLayer.getWidth();
            float scaleY = encoder.videoEncoder.getHeight() * 1.0f / stickerLayer.getHeight();
            canvas.scale(scaleX, scaleY);
            CountDownLatch done = new CountDownLatch(1);
            // The layers are views, so they are drawn on the main thread while this thread waits
            // on the latch.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Both layers are posed at currentTimeUs before drawing, so their animation
                    // matches this frame.
                    logoLayer.setSelectedLogoView(null);
                    logoLayer.setCurrentTime(currentTimeUs);
                    logoLayer.draw(canvas);

                    stickerLayer.hideTextSticker();
                    stickerLayer.setCurrentTime(currentTimeUs);
                    stickerLayer.draw(canvas);
                    done.countDown();
                }
            });
            try {
                done.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Posting the canvas queues the image to surfaceTexture. updateTexImage then latches
            // it into the OES texture.
            surface.unlockCanvasAndPost(canvas);
            try {
                surfaceTexture.updateTexImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The transform matrix maps coordinates of the latched image. The null vertex matrix
            // becomes identity in TextureRenderer, whose blending lays the overlay over the shader
            // output.
            surfaceTexture.getTransformMatrix(texMatrix);
            textureRenderer.drawWithMatrices(texMatrix, null, oesTextureId);
        } catch (Surface.OutOfResourcesException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // 设置纳秒级时间戳
        renderer.setPresentationTime(currentTimeUs * 1000);
        renderer.swapBuffers();
        encoder.videoEncoder.notifyFrameAvailable();
    }

    /**
     * The output file is deleted only on cancel or error. The timeline loop passes outputPath as
     * the result; setup failures in prepareEncoder pass null.
     */
    private void finish(int state, Object result) {
        synchronized (lock) {
            // 以免重复调用完成函数
            if (!finished) {
                finished = true;
                // 释放所有资源
                releaseResources();
                // 若非正常完成，则手动删除输出的剪辑文件
                if (state == STATE_CANCELED || state == STATE_ERROR) {
                    FileUtil.deleteFile(outputPath);
                }
                if (null != listener) {
                    listener.onFinished(state, result);
                }
            }
        }
    }

    /**
     * Both post helpers drop the task silently when their thread has not started or has already
     * quit.
     */
    private void postToDecodeThread(ThrowingRunnable f) {
        if (decodeThread != null) {
            decodeThread.post(() -> {
                f.run();
            });
        }
    }

    private void postToEncodeThread(ThrowingRunnable f) {
        if (encodeThread != null) {
            encodeThread.post(() -> {
                f.run();
            });
        }
    }

    /**
     * Runs on the encode thread as prepareEncoder's callback. The timeline loop then runs on the
     * new thread.
     */
    private void startDecode() {
        decodeThread = new WorkerThread("export decode ");
        decodeThread.start();
        postToDecodeThread(() -> runEncodeLoop());
    }

    private void startEncode(Runnable callback) {
        encodeThread = new WorkerThread("export encode");
        encodeThread.start();
        postToEncodeThread(() -> prepareEncoder(callback));
    }

    /**
     * Only sets flags. The timeline loop checks cancelled before each step, then finishes with
     * STATE_CANCELED, which deletes the output.
     */
    public void cancel() {
        cancelled = true;
        if (encoder != null) {
            encoder.cancelled = true;
        }
    }

    public long getDuration() {
        return durationUs;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    // encode thread
    public void drawFrameAndSignal(CountDownLatch latch) throws Exception {
        // Counts down whether drawFrame returns or throws, so the waiting decode thread
        // always resumes.
        try {
            drawFrame();
        } finally {
            latch.countDown();
        }
    }

    // encode thread
    public void release() throws Exception {
        // Must run on the encode thread, because the GL deletes need the EGL context that is
        // current there. It quits that thread last.
        if (null != filterChain) {
            filterChain.release();
        }
        if (TextureHelper.NO_TEXTURE != filterTextureId) {
            GLES20.glDeleteTextures(1, new int[]{filterTextureId}, 0);
            filterTextureId = TextureHelper.NO_TEXTURE;
        }
        if (null != renderer) {
            renderer.release();
            renderer = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (null != textureRenderer) {
            textureRenderer.release();
            textureRenderer = null;
        }
        if (null != helper) {
            helper.release();
        }
        // quit the encode thread
        encodeThread.quit();
        encodeThread = null;
    }

    // decode thread
    public void runEncodeLoop() throws Exception {
        // Counts audio samples written so far. Every 4 bytes read advance it by one, and the count
        // converts to microseconds at 44100 Hz.
        int sampleCursor = 0;
        // The bound is inclusive, so a frame is also drawn at durationUs when a step lands on it
        // exactly.
        while (!cancelled && currentTimeUs <= durationUs) {
            if (null != listener) {
                listener.onTimeChanged(currentTimeUs);
            }
            if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                // 按44100Hz换算已写入样本数对应的时间
                long currentSampleUs = (long) sampleCursor * 1000000L / 44100L;
                // Audio is written until its time passes the current frame time, so audio stays at
                // or ahead of video. Example: after 4096 bytes the cursor is 1024, and the audio
                // time is 1024 * 1000000 / 44100 = 23219 µs.
                while (!cancelled && currentSampleUs <= currentTimeUs) {
                    byte[] bytes = audioMixer.readFrame(currentSampleUs);
                    // An empty or null read ends audio for this step.
                    if (bytes != null && bytes.length > 0) {
                        sampleCursor += bytes.length / 4;
                        try {
                            // Write failures of these two kinds are ignored, and the loop goes on.
                            encoder.audioEncoder.writeAudio(bytes, bytes.length, currentSampleUs);
                        } catch (IllegalStateException | NullPointerException e) {
                        }
                    } else {
                        break;
                    }
                    currentSampleUs = (long) sampleCursor * 1000000L / 44100L;
                }
            }
            waitForFrameSync();
            // Adds 1000000 / 60 ≈ 16666.67 and truncates, so from 0 the times run 0, 16666, 33332.
            currentTimeUs = (long) (currentTimeUs + 1000000.0f / frameRate);
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A cancel during the loop yields STATE_CANCELED; otherwise the export counts as finished.
        if (isCancelled()) {
            finish(STATE_CANCELED, outputPath);
        } else {
            finish(STATE_FINISHED, outputPath);
        }
    }

    // encode thread
    public void prepareEncoder(Runnable callback) throws Exception {
        // Runs on the encode thread. Each failure path calls finish with STATE_ERROR and returns
        // without running callback, so the decode thread never starts.
        try {
            encoder = new MediaEncoder(outputPath);
        } catch (Exception e) {
            e.printStackTrace();
            finish(STATE_ERROR, null);
            return;
        }

        try {
            // The frame rate is truncated to an int for the encoder.
            encoder.setVideoEncoder(new VideoEncoder(encoder, primaryWidth, primaryHeight, (int) frameRate));
        } catch (Exception e) {
            try {
                encoder.setVideoEncoder(new VideoEncoder(encoder, fallbackWidth, fallbackHeight, (int) frameRate));
            } catch (Exception e1) {
                e.printStackTrace();
                ToastUtils.showToast("Encoder occupied,please close other video app");
                finish(STATE_ERROR, null);
                return;
            }
        }
        // The output size comes from the encoder actually created, at either the primary or the
        // fallback size.
        outputWidth = encoder.videoEncoder.getWidth();
        outputHeight = encoder.videoEncoder.getHeight();

        // 支持没有音频轨时的导出
        if (audioMixer != null && audioMixer.getAudioCount() > 0) {
            try {
                // If preparing the mixer or the audio encoder throws, the audio encoder is set to
                // null and the export continues without it.
                audioMixer.preparePlayback(0);
                encoder.setAudioEncoder(new AudioEncoder(encoder));
            } catch (Exception e) {
                encoder.setAudioEncoder(null);
                e.printStackTrace();
            }
        }

        try {
            // The encoder's input surface becomes the EGL window surface and is made current, so
            // GL draws on this thread go into the encoder.
            helper = new EglCore(null, 1);
            renderer = new EglSurface(helper, encoder.videoEncoder.getInputSurface(), false);
            renderer.makeCurrent();

            // Canvas drawing on surface reaches GL through this external texture. The buffer size
            // matches the encoder, so the canvas covers the whole frame.
            oesTextureId = GlUtil.createOesTexture();
            surfaceTexture = new SurfaceTexture(oesTextureId);
            surfaceTexture.setDefaultBufferSize(encoder.videoEncoder.getWidth(), encoder.videoEncoder.getHeight());
            surface = new Surface(surfaceTexture);
            textureRenderer = new TextureRenderer(true, true);
            String msg = "startEncodeThread: " + helper + "  " + renderer + "  " + textureRenderer.program;
            // 创建shader，支持多个
            if (null != project && null != project.shaders && project.shaders.size() > 0) {
                List<Shader> shaders = project.shaders;
                List<ShaderFilter> filters = new ArrayList<>();
                for (int index = 0; index < shaders.size(); index++) {
                    Shader shader = shaders.get(index);
                    ShaderFilter filter = new ShaderFilter(
                            FileUtil.readAssetText(AppContextHolder.context, shader.name),
                            project.shaderMode
                    );
                    // Duration is handed to each filter in seconds.
                    filter.setDuration(exportConfig.getDuration() / 1000000.0f);
                    filter.setShaderParams(exportConfig.getShaderParams());
                    // 为每一个sampler2D uniform设置纹理，第一个shader的索引从1开始，其余从2开始
                    for (int textureIndex = 0; textureIndex < shader.textures.size(); textureIndex++) {
                        Texture texture = shader.textures.get(textureIndex);
                        // The first shader's first texture goes to unit 0 and is kept as
                        // filterTextureId, the chain's draw input, instead of being set with
                        // setTexture. Its other textures take slot textureIndex + 1, and later
                        // shaders' textures take textureIndex + 2; for example, a second shader's
                        // first texture uses slot 2.
                        if (index == 0 && textureIndex == 0) {
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                            int textureId = TextureHelper.loadTexture(texture.bitmap, TextureHelper.NO_TEXTURE, false);
                            filterTextureId = textureId;
                            filter.setTextureParams(texture.params, textureIndex + 1);
                        } else if (index == 0) {
                            int textureId = TextureHelper.loadTexture(texture.bitmap, TextureHelper.NO_TEXTURE, false);
                            filter.setTexture(textureId, textureIndex + 1);
                            filter.setTextureParams(texture.params, textureIndex + 1);
                        } else {
                            int textureId = TextureHelper.loadTexture(texture.bitmap, TextureHelper.NO_TEXTURE, false);
                            filter.setTexture(textureId, textureIndex + 2);
                            filter.setTextureParams(texture.params, textureIndex + 2);
                        }
                    }
                    filters.add(filter);
                }
                filterChain = new FilterGroup(filters);
                // The chain renders at the encoder's output size.
                filterChain.setOutputSize(outputWidth, outputHeight);
            }
            encoder.start(false);
        } catch (Exception e) {
            e.printStackTrace();
            finish(STATE_ERROR, null);
            return;
        }
        // Reached only after a complete setup; from start2 this starts the decode thread.
        if (callback != null) {
            callback.run();
        }
    }

    public interface ExportListener {
        void onTimeChanged(long time);

        void onFinished(int state, Object result);
    }
}
