/*
 * Ties a MediaPlayer to a VideoTextureView's GL thread. The constructor only sets the data source
 * and registers the view's renderer. The player is prepared in onGLCreated, once an OES texture, a
 * SurfaceTexture and a Surface exist for it to decode into. A play() call made before that only
 * sets playPending, and onGLCreated acts on it under the same lock. Each decoded frame asks the
 * view to draw through the SurfaceTexture listener. onDrawFrame then latches the frame, draws it
 * and reports the player position. GL objects are freed either by onGLRelease or by an event that
 * release() queues on the view.
 */
package com.garviria.animatedstory.common;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.view.Surface;

import com.prilaren.instories.util.GlUtil;

/**
 * Plays a saved video into a VideoTextureView: as the view's renderer it decodes the file with
 * MediaPlayer into an external texture on the view's GL thread and draws each new frame, and it
 * tells its PlaybackListener the position and the end of the video.
 */
public class VideoController implements VideoTextureView.VideoRenderer, MediaPlayer.OnCompletionListener {

    /**
     * onPlayProgressChanged is called from onDrawFrame with MediaPlayer's position in
     * milliseconds. onPlayToEnd is called from the player's completion callback.
     */
    public interface PlaybackListener {
        void onPlayProgressChanged(long mils);

        void onPlayToEnd();
    }

    private final VideoTextureView view;
    private final MediaPlayer mediaPlayer;
    private PlaybackListener playbackListener;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private TextureRenderer textureRenderer;
    /**
     * -1 means no texture exists, and releaseGL checks for it.
     */
    private int textureId = -1;
    /**
     * Refilled from the SurfaceTexture on every frame, so no new array is made per draw.
     */
    private final float[] texMatrix = new float[16];
    /**
     * prepared and playPending are read and written under this object's lock by play, pause and
     * onGLCreated.
     */
    private boolean prepared;
    private boolean playPending;

    public VideoController(String path, VideoTextureView view) throws Exception {
        this.view = view;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(path);
        mediaPlayer.setOnCompletionListener(this);
        view.setRenderer(this);
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * Plays from the start; before the GL side is ready it starts once it is.
     */
    public void play() {
        // The lock keeps a play request from falling between onGLCreated setting prepared and
        // checking playPending, so the request is neither lost nor acted on twice.
        synchronized (this) {
            if (!prepared) {
                playPending = true;
                return;
            }
        }
        // Seeking to 0 makes every play() start again from the beginning rather than resume.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
    }

    public synchronized void pause() {
        // Clearing the pending request means a prepare that finishes later will not start playback
        // the user has already paused.
        playPending = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void release() {
        // The player is released at once on the calling thread. The GLES objects are deleted by a
        // queued event because they can only be deleted on the view's GL thread.
        prepared = false;
        mediaPlayer.release();
        view.queueEvent(this::releaseGL);
    }

    @Override
    public void onGLCreated(EglCore eglCore) {
        // Each object wraps the one before it: texture, then SurfaceTexture, then Surface. The
        // player needs the surface before prepare() so that it decodes into the texture.
        textureId = GlUtil.createOesTexture();
        textureRenderer = new TextureRenderer(false, true);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(st -> view.requestDraw());
        surface = new Surface(surfaceTexture);
        try {
            mediaPlayer.setSurface(surface);
            // prepare() is synchronous, so the GL thread waits here until the file is ready. If it
            // throws, prepared stays false and play() only records a pending request.
            mediaPlayer.prepare();
            synchronized (this) {
                prepared = true;
                if (playPending) {
                    playPending = false;
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGLRelease(EglCore eglCore) {
        releaseGL();
    }

    /**
     * Each step checks its field and then clears it, so a second run, from onGLRelease and from
     * release's queued event, does nothing.
     */
    private void releaseGL() {
        if (textureRenderer != null) {
            textureRenderer.release();
            textureRenderer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }

    @Override
    public void onDrawFrame() {
        // Nothing is drawn before onGLCreated has run or after releaseGL.
        if (surfaceTexture == null || textureRenderer == null) {
            return;
        }
        // updateTexImage latches the newest decoded frame. The transform matrix has to be read
        // after it, because the matrix belongs to that frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glViewport(0, 0, view.getWidth(), view.getHeight());
        textureRenderer.draw(texMatrix, textureId);
        // Waiting for prepared keeps getCurrentPosition from being called before the player is
        // prepared.
        if (playbackListener != null && prepared) {
            playbackListener.onPlayProgressChanged(mediaPlayer.getCurrentPosition());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playbackListener != null) {
            playbackListener.onPlayToEnd();
        }
    }
}
