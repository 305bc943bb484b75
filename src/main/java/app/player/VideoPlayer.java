/*
 * Plays a preview on a VideoTextureView at 25 ticks per second. play starts a background clock
 * loop that requests a redraw on every tick. When the mixer has audio, a separate thread streams
 * mixed 44.1 kHz stereo PCM into an AudioTrack. drawFrame hands the current time in seconds and
 * textureId to the frame filter. playLatch makes the next play or release wait for one playback's
 * audio thread to finish, and canStart keeps a new clock loop from starting before the previous
 * one has exited.
 */
package app.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLES20;

import com.garviria.animatedstory.common.DebugLog;
import com.garviria.animatedstory.common.EglCore;
import com.garviria.animatedstory.common.VideoTextureView;
import com.garviria.animatedstory.gpuimage.filter.FrameFilter;
import com.prilaren.instories.jni.AudioMixer;
import com.prilaren.utils.AppContextHolder;

import app.util.ThreadUtil;

import java.util.concurrent.CountDownLatch;

public class VideoPlayer implements VideoTextureView.VideoRenderer{
    private final static String TAG = "VideoPlayer";
    private VideoTextureView textureView;
    /**
     * 1000 / 25 = 40 ms between ticks.
     */
    private long frameIntervalMs = 1000 / 25;
    private PlayToEndListener playToEndListener;
    private long position = 0;
    /**
     * Playback time in microseconds, set by the clock loop and read by drawFrame; -1 before the
     * first play.
     */
    private volatile long currentPosition = -1;
    private volatile boolean playing = false;
    private FrameFilter frameCallback;
    /**
     * False while a clock loop is running; it is set back to true only after that loop exits.
     */
    private volatile boolean canStart = true;
    private AudioManager audioManager;
    private AudioTrack audioTrack;
    private AudioMixer audioMixer;
    private CountDownLatch playLatch;
    private long endTimeUs;



    public interface PlayToEndListener {
        void onPlayToEnd();
    }

    /**获取entry*/
    public FrameFilter getFrameCallback() {
        return frameCallback;
    }
    public long getPosition() {
        return position;
    }
    public long getFrameIntervalMs() {
        return frameIntervalMs;
    }
    public VideoTextureView getTextureView() {
        return textureView;
    }
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Registers this player as the view's renderer. The AudioTrack constructor is not guarded
     * here, so an exception from it reaches the caller.
     */
    public VideoPlayer(AudioMixer audioMixer , VideoTextureView textureView) {
        this.audioMixer = audioMixer;
        audioManager = (AudioManager) AppContextHolder.context.getSystemService(Context.AUDIO_SERVICE);
        this.textureView = textureView;
        textureView.setRenderer(this);


        // 配置音频组件
        int minBufSize = AudioTrack.getMinBufferSize(
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT
        );
        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufSize,
                AudioTrack.MODE_STREAM
        );
        audioTrack.setVolume(1.0f);

    }

    /**刷新一次画布*/
    public void refresh(long currentPosition) {
        if(textureView == null){
            return;
        }

        textureView.requestDraw();
    }

    /**清除重绘渲染器*/
    public void clearFrameCallback() {
        if(textureView != null){
            textureView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(frameCallback != null){
                        frameCallback.release();
                        frameCallback = null;
                    }
                }
            });
        }
    }

    /**设置重绘渲染器*/
    public void setFrameCallback(FrameFilter entry) {
        this.frameCallback = entry;
    }
    /**设置播放回调*/
    public void setPlayToEndListener(PlayToEndListener playToEndListener) {
        this.playToEndListener = playToEndListener;
    }

    public int textureId = -1;
    /**停止播放*/
    public void stop(){
        this.playing = false;
        if(textureView != null && frameCallback != null){
            textureView.cancelPendingDraw();
            textureView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(frameCallback != null){
                            frameCallback.release();
                        }
                        releaseTexture();
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    @Override
    public void onGLCreated(EglCore eglCore) {
    }

    @Override
    public void onGLRelease(EglCore eglCore) {

    }

    @Override
    public void onDrawFrame() {
        drawFrame(textureView.getWidth(),textureView.getHeight());
    }

    /**删除工程所拥有的纹理*/
    public void releaseTexture() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }


    public void drawFrame(int width, int height) {
        try {
            // Reads the volatile position once, so this draw uses one consistent time.
            long time = currentPosition;

            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glFinish();

            if (frameCallback != null ) {
                // Microseconds to seconds: 1200000 becomes 1.2.
                frameCallback.setCurrentTime(time / 1000000f);
                frameCallback.setInputTexture(textureId);
            }
            GLES20.glFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Waits with no timeout for the previous audio thread. It then returns if an older clock loop
     * has not yet exited or playback is already running.
     */
    public void play(long position, long endTimeUs) {
        if (playLatch != null) {
            try {
                playLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!canStart || playing) {
            return;
        }
        canStart = false;
        playing = true;
        this.endTimeUs = endTimeUs;
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                long lastRenderTime = System.currentTimeMillis() * 1000;
                long currentTimeUs = 0;
                while (playing) {
                    currentPosition = position + currentTimeUs;
                    refresh(currentPosition);
                    if (playToEndListener != null) {
                        // Playback ends by itself only when a listener is set; otherwise the loop
                        // runs until playing is cleared.
                        if (currentPosition >= endTimeUs) {
                            playing = false;
                            playToEndListener.onPlayToEnd();
                            break;
                        }
                    }
                    // Next tick is due at start + elapsed + 40 ms. With 80000 us elapsed, the
                    // thread sleeps until 120 ms after start, or not at all if it is already late.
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
                canStart = true;
            }
        });

        // Audio starts only when a track exists, the clock is still running, and the mixer holds
        // at least one audio.
        if (audioTrack == null) {
            DebugLog.log(" audioTrack is null");
        } else if (!playing || audioMixer.getAudioCount() <= 0) {
            DebugLog.log(" audioMixer is null");
        } else {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                DebugLog.log("AudioTrack未初始化");
            } else {
                // The track is started only if it is not already playing, which avoids restarting
                // a track left playing.
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.play();
                }
                audioMixer.preparePlayback(position);
                // The latch is stored before the thread starts, so a later play or release waits
                // for this stream.
                final CountDownLatch latch = new CountDownLatch(1);
                playLatch = latch;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int sendSampleCount = 0;
                        while (playing) {
                            // Audio time from samples written: data.length / 4 stereo 16-bit
                            // frames per read, so 44100 frames give 1000000 us.
                            long time = sendSampleCount * 1000000L / 44100L;
                            byte[] data = audioMixer.readFrame(position + time);
                            if (data == null || data.length == 0) {
                                DebugLog.log("声音为空  " + (data == null));
                            } else {
                                sendSampleCount += data.length / 4;
                                audioTrack.write(data, 0, data.length);
                            }
                        }
                        // stop and flush run after the loop ends, then the latch lets a waiting
                        // play or release continue.
                        audioTrack.stop();
                        audioTrack.flush();
                        latch.countDown();
                    }
                }).start();
            }
        }
    }
    public void releaseAudioFocus() {
        playing = false;
        audioManager.abandonAudioFocus(null);
    }

    /**
     * Clears playing and then waits for the audio thread to finish writing before the track is
     * released.
     */
    public void release(){
        if(textureView != null){
            clearFrameCallback();
            textureView.quitRenderThread();
        }
        playing = false;
        if (playLatch != null) {
            try {
                playLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (audioTrack != null) {
            audioTrack.release();
        }
    }
}
