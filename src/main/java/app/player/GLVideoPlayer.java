/*
 * Plays a project preview by running a clock loop on a timer thread, streaming mixed PCM audio
 * into an AudioTrack on a single-thread executor, and redrawing a GL view or texture view on each
 * tick. Each draw gives the frame filter the current time and input texture. It then has the main
 * thread paint the logo and sticker layers into a Surface backed by an OES SurfaceTexture, and
 * draws that texture with the renderer. setGlView or setTextureView must run before GL creation,
 * because onGLCreated and onDrawFrame take their sizes from displayView. The playing and
 * currentTime fields are shared by the timer, audio, GL and main threads.
 */
package app.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.View;

import com.garviria.animatedstory.animation.entity.Project;
import com.garviria.animatedstory.bean.Shader;
import com.garviria.animatedstory.bean.Texture;
import com.garviria.animatedstory.common.EglCore;
import com.prilaren.instories.util.GlUtil;
import com.garviria.animatedstory.common.SimpleGLSurfaceView;
import com.garviria.animatedstory.common.TextureRenderer;
import com.garviria.animatedstory.common.VideoTextureView;
import com.prilaren.instories.gpuimage.GlTextureUtils;
import com.garviria.animatedstory.gpuimage.filter.FrameFilter;
import com.garviria.animatedstory.gpuimage.filter.ShaderPass;
import com.garviria.animatedstory.view.StickerLayer;
import com.garviria.animatedstory.view.logo.LogoLayer;
import com.prilaren.instories.jni.AudioMixer;
import com.prilaren.utils.AppContextHolder;
import com.strange.androidlib.thread.TaskThread;

import app.util.AnimationAssist;
import app.util.FileUtil;
import app.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class GLVideoPlayer extends SimpleGLSurfaceView.Renderer implements VideoTextureView.VideoRenderer{
    private final static String TAG = "VideoPlayer";
    private VideoTextureView textureView;
    private View displayView;
    /**
     * Target pause between ticks of the play loop; 16 ms gives roughly 62 redraws per second.
     */
    private long frameIntervalMs = 16;
    private PlaybackListener progressListener;
    private long currentPosition = 0;
    /**
     * Playback time in microseconds, read by drawFrame on the GL thread; it stays -1 until play or
     * seekTo sets it.
     */
    private volatile long currentTime = -1;
    private volatile boolean playing = false;
    private FrameFilter filter;
    private ExecutorService executor;
    private Project project;
    private AudioMixer audioMixer;
    private StickerLayer stickerLayer;
    private LogoLayer logoLayer;
    private AudioTrack audioTrack;
    private AnimationAssist player;
    private CountDownLatch playLatch;
    private TaskThread timerThread;
    /**
     * Texture made from the first shader's first texture and set as the filter input on every
     * draw; -1 means none is loaded.
     */
    public int inputTextureId =  -1;

    private AudioManager audioManager;
    private Surface surface;
    private SurfaceTexture surfaceTexture;


    private TextureRenderer renderer;
    private SimpleGLSurfaceView glView;

    /**
     * Checked before audio streaming starts; while it is false, play runs the clock with no sound.
     */
    private boolean audioEnabled = true;

    /**
     * False while an audio task runs on the executor, and true again once it ends or skips
     * streaming.
     */
    private boolean audioIdle = true;

    /**获取entry*/
    public FrameFilter getFilter() {
        return filter;
    }
    public long  getCurrentPosition() {
        return currentPosition;
    }

    public long getFrameIntervalMs() {
        return frameIntervalMs;
    }

    public  boolean isAudioIdle() {
        return audioIdle;
    }


    public boolean isPlaying() {
        return playing;
    }

    public GLVideoPlayer(AnimationAssist player) {
        project = player.getProject();
        this.player = player;
        audioMixer = player.getAudioMixer();
        stickerLayer = player.getStickerLayer();
        logoLayer = player.getLogoLayer();
        audioManager = (AudioManager) AppContextHolder.context.getSystemService(Context.AUDIO_SERVICE);
        // 44.1 kHz stereo 16-bit PCM, so one sample frame is 4 bytes; the play loop uses this to
        // count samples.
        int minBufSize = AudioTrack.getMinBufferSize(
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT
        );
        // The AudioTrack constructor can throw IllegalArgumentException; the track is then left
        // null, and play skips audio but still runs the clock.
        try {
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    44100,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufSize,
                    AudioTrack.MODE_STREAM
            );
            audioTrack.setVolume(1.0f);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
            audioTrack = null;
        }

        // A single thread means audio tasks from repeated play calls queue up instead of writing
        // to the track at the same time.
        this.executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setName("VP: 播放音频线程");
            // 音频线程的未捕获异常被忽略
            t.setUncaughtExceptionHandler((t1, e) -> {
            });
            return t;
        });

        // The play clock loop runs on this thread, so play returns without blocking its caller.
        this.timerThread = new TaskThread("VP: 播放时间戳更新线程");
        timerThread.start();


    }

    private void releaseExecutors(){
        // Clearing playing first lets the clock and audio loops leave their while loops;
        // shutdownNow also interrupts the audio thread.
        playing = false;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (timerThread != null) {
            timerThread.release();
            timerThread = null;
        }
    }



    @Override
    public void onGLCreated(EglCore eglCore) {
        // Runs on the GL thread. The SurfaceTexture buffer is sized to the display view, so the
        // canvas drawn in drawFrame covers it in display pixels.
        oesTextureId = GlUtil.createOesTexture();
        surfaceTexture = new SurfaceTexture(oesTextureId);
        surfaceTexture.setDefaultBufferSize(displayView.getWidth(), displayView.getHeight());
        surface = new Surface(surfaceTexture);
        renderer = new TextureRenderer(true, true);

        // Builds one ShaderPass per shader. In the first shader, texture 0 becomes inputTextureId,
        // with its params at slot 1, and texture j goes to slot j+1. In later shaders, texture j
        // goes to slot j+2. Example: shader 0 with 3 textures gives the input texture plus slots 2
        // and 3, and shader 1's first texture goes to slot 2.
        if (project != null && project.shaders != null && project.shaders.size() > 0) {
            List<Shader> shaders = project.shaders;
            List<ShaderPass> passes = new ArrayList<>();
            for (int i = 0; i < shaders.size() ; i++) {
                Shader shader = shaders.get(i);
                ShaderPass pass = new ShaderPass(FileUtil.getShaderPath(AppContextHolder.context,shader.name),project.shaderMode);
                // The player's duration is in microseconds; dividing by 1e6 gives seconds, e.g.
                // 5000000 becomes 5.0.
                pass.setDuration(player.getDuration() / 1000000f);

                for (int j = 0; j < shader.textures.size(); j++) {
                    Texture texture = shader.textures.get(j);
                    if (i == 0 && j == 0) {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        inputTextureId = GlTextureUtils.loadTexture(texture.bitmap, GlTextureUtils.NO_TEXTURE, false);
                        pass.setTextureParams(texture.params,j + 1);
                    }
                    else if (i == 0) {
                        pass.setTexture(GlTextureUtils.loadTexture(texture.bitmap, GlTextureUtils.NO_TEXTURE, false), j + 1);
                        pass.setTextureParams(texture.params,j + 1);
                    }
                    else {
                        pass.setTexture(GlTextureUtils.loadTexture(texture.bitmap, GlTextureUtils.NO_TEXTURE, false), j + 2);
                        pass.setTextureParams(texture.params,j + 2);
                    }
                }
                passes.add(pass);
            }
            filter = new FrameFilter(passes);
            filter.setSize(displayView.getWidth(), displayView.getHeight());
            // Asks for a first frame once the filter exists.
            requestRender();
        }
    }

    @Override
    public void onGLRelease(EglCore eglCore) {
        // The filter is released but the field is not cleared.
        if (filter != null) {
            filter.release();
        }
        releaseTexture();

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    @Override
    public void onDrawFrame() {
        drawFrame(displayView.getWidth(),displayView.getHeight());
    }

    /**删除工程所拥有的纹理*/
    public void releaseTexture() {
        if (inputTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{inputTextureId}, 0);
            inputTextureId = -1;
        }
    }


    /**
     * Reads currentTime once, so the filter and both layers draw at the same instant even if the
     * timer thread moves it during the draw.
     */
    public void drawFrame(int width, int height) {
        try {
            long time = currentTime;

            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            if (filter != null ) {
                // Microseconds to seconds: 2500000 becomes 2.5.
                filter.setCurrentTime(time / 1000000f);
                filter.setDuration(player.getDuration() / 1000000f);
                filter.setOutputMode(player.getOutputMode());

                filter.setInputTexture(inputTextureId);
            }
            // 绘制贴纸
            if (renderer != null && surfaceTexture != null && surface != null && surface.isValid()) {

                // The overlay is drawn only while the renderer, SurfaceTexture and a valid Surface
                // all exist. Between onGLCreated and onGLRelease, only the clear and filter setup
                // run.
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // 按比例拉伸
                canvas.scale(displayView.getWidth() * 1.0f / stickerLayer.getWidth(), displayView.getHeight() * 1.0f / stickerLayer.getHeight());
                // The layers are views, so they are drawn on the main thread. The GL thread waits
                // on this latch so the canvas is complete before it is posted. The scale maps
                // layer coordinates to the display, e.g. a 1080-pixel-wide display over a
                // 540-pixel-wide sticker layer gives a factor of 2.
                CountDownLatch latch = new CountDownLatch(1);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        logoLayer.setSelectedLogoView(null);
                        logoLayer.setCurrentTime(time);
                        logoLayer.draw(canvas);
                        stickerLayer.hideTextSticker();
                        stickerLayer.setCurrentTime(time);
                        stickerLayer.draw(canvas);
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Posting the canvas queues a new buffer. updateTexImage then latches it into the
                // OES texture, and the SurfaceTexture's transform matrix maps it correctly when
                // drawn.
                surface.unlockCanvasAndPost(canvas);
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
                renderer.drawWithMatrices(transformMatrix, null, oesTextureId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // GL转换矩阵
    private float[] transformMatrix = new float[16];
    /**
     * External OES texture behind surfaceTexture; -1 until onGLCreated.
     */
    private int oesTextureId = -1;

    /**
     * Calls made while already playing are ignored. Otherwise it waits up to 300 ms for the
     * previous audio stream to stop, then posts the clock loop to the timer thread.
     */
    public void play(long startTime, long endTimeUs) {
        if (playing) {
            return;
        }
        try {
            if (playLatch != null) {
                playLatch.await(300, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (timerThread != null) {
            timerThread.post(() -> {
                playing = true;
                this.endTime = endTimeUs;

                if (executor != null) {
                    executor.execute(() -> {
                        audioIdle = false;
                        // 计算播放的音频
                        if (audioMixer != null && audioTrack != null) {
                            // Holding the mixer lock keeps a second audio task from reading the
                            // mixer while one is streaming.
                            synchronized (audioMixer) {
                                if (audioEnabled && playing && audioMixer.getAudioCount() > 0) {
                                    // 开始流式读取音频数据
                                    playLatch = new CountDownLatch(1);
                                    audioTrack.play();
                                    audioMixer.preparePlayback(startTime);
                                    int sendSampleCount = 0;
                                    while (playing) {
                                        // Elapsed audio time comes from samples written so far:
                                        // 44100 sample frames give 1000000 us. A 4096-byte read
                                        // adds 1024 frames, about 23220 us.
                                        long time = sendSampleCount * 1000000L / 44100L;
                                        byte[] data = audioMixer.readFrame(startTime + time);
                                        // An empty read writes nothing and does not move the read
                                        // time, so the loop asks for the same position again.
                                        if (data == null || data.length == 0) {
                                        } else {
                                            sendSampleCount += data.length / 4;
                                            audioTrack.write(data, 0, data.length);
                                        }
                                    }
                                    try {
                                        audioTrack.stop();
                                        audioTrack.flush();
                                    } catch (Exception e) {
                                    }
                                    // Releases the next play call, which waits on this latch.
                                    playLatch.countDown();
                                }
                            }
                        }
                        audioIdle = true;
                    });
                }

                // The clock is wall time in microseconds since this point, not the audio position,
                // so picture and sound are only kept in step by both starting from startTime.
                long lastRenderTime = System.currentTimeMillis() * 1000;
                long currentTimeUs = 0;
                while (playing) {

                    currentTime = startTime + currentTimeUs;
                    requestRender();
                    if (progressListener != null) {
                        progressListener.onPlayProgressChanged(currentTime);
                        // The end check runs only when a listener is set; without one, the loop
                        // runs until playing is cleared elsewhere.
                        if (currentTime >= endTimeUs) {
                            playing = false;
                            progressListener.onPlayToEnd();
                            break;
                        }
                    }
                    // need is the wall-clock microsecond at which the next tick is due, and delta
                    // is the milliseconds left. Example: 100000 us elapsed with a 16 ms interval
                    // means the next tick is due 116 ms after start. If the draw overran that
                    // time, there is no sleep.
                    long need = currentTimeUs + lastRenderTime + frameIntervalMs * 1000;
                    long delta = need / 1000 - System.currentTimeMillis();
                    if (delta > 0) {
                        try {
                            Thread.sleep(delta);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    currentTimeUs = System.currentTimeMillis() * 1000 - lastRenderTime;
                }
            });
        }
    }
    /**
     * Also stops playback by clearing playing, which ends both loops.
     */
    public void releaseAudioFocus() {
        playing = false;
        audioManager.abandonAudioFocus(null);
    }
    public interface PlaybackListener {
        void onPlayProgressChanged(long currentPosition);
        void onPlayToEnd();
    }
    private long endTime;

    /**
     * Stops the loops and threads before releasing the track, then stops whichever view is
     * rendering.
     */
    public void release(){
        playing = false;
        releaseExecutors();

        if (audioTrack != null) {
            audioTrack.release();
        }

        if(glView != null){
            glView.stopRendering();
        }

        if(textureView != null){
            textureView.quitRenderThread();
        }
    }

    /**
     * When both views are set, the GL view is used.
     */
    public void requestRender(){
        if(glView!= null){
            glView.requestRender();
        }else if(textureView != null){
            textureView.requestDraw();
        }
    }

    /**
     * Changes the shown time without starting playback; a running clock loop overwrites it on its
     * next tick.
     */
    public void seekTo(long position) {
        currentTime = position;
        requestRender();
    }

    public void setFilter(FrameFilter entry) {
        this.filter = entry;
    }

    public void setProgressListener(PlaybackListener listener) {
        this.progressListener = listener;
    }

    /**
     * Registers this renderer on the view and makes the view the size source for GL setup and
     * drawing.
     */
    public void setGlView(SimpleGLSurfaceView glView) {
        this.glView = glView;
        glView.setRenderer(this);
        displayView = glView;
    }

    public void setTextureView(VideoTextureView textureView) {
        this.textureView = textureView;
        textureView.setRenderer(this);
        displayView = textureView;
    }
}
