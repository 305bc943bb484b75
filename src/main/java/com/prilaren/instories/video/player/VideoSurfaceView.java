/*
 * Each view starts a looper thread in its constructor, and that thread builds a
 * SurfaceRenderHandler owning the EGL context and window surface. UI-thread requests and
 * SurfaceHolder callbacks only queue messages to the handler, which draws by calling the
 * SurfaceRenderCallback on the render thread. The renderHandler field links the threads: it is
 * null until the handler exists and again after a quit, and requests made while it is null are
 * dropped. Surface creation queues GL setup, destruction queues a release, and requestRelease ends
 * the thread.
 */
package com.prilaren.instories.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prilaren.instories.R;
import com.prilaren.instories.colorgrade.EglContext;
import com.prilaren.instories.colorgrade.EglSurface;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.utils.AppContextHolder;

import java.lang.ref.WeakReference;

/**
 * SurfaceView that renders a media element on its own GL thread.
 */
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private MediaElement mediaElement;

    /**
     * Written by the render thread and read on the UI thread; null before the thread builds the
     * handler and after its looper quits.
     */
    private SurfaceRenderHandler renderHandler;
    private SurfaceRenderCallback renderer;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        startRenderThread();
    }

    private void startRenderThread() {
        // Surface callbacks that arrive before the render thread has built its handler are ignored
        // by their null checks.
        getHolder().addCallback(this);
        new Thread(this).start();
    }

    public void requestDraw() {
        if (renderHandler != null) {
            // On the render thread MSG_DRAW calls renderer.onDrawFrame with the current element
            // and EGL context.
            renderHandler.sendMessage(renderHandler.obtainMessage(SurfaceRenderHandler.MSG_DRAW));
        }
    }

    public void requestRelease() {
        if (renderHandler != null) {
            // MSG_QUIT releases surface and context, then stops the looper; messages still queued
            // are discarded.
            renderHandler.sendMessage(renderHandler.obtainMessage(SurfaceRenderHandler.MSG_QUIT));
        }
    }

    public void sendTexture(SurfaceTexture surfaceTexture) {
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(
                SurfaceRenderHandler.MSG_DRAW_TEXTURE, surfaceTexture));
        }
    }

    public void runOnRenderThread(Runnable runnable) {
        if (renderHandler != null) {
            // Posted runnables run on the render thread but bypass handleMessage, so the
            // surfaceLost filter does not apply to them.
            renderHandler.post(runnable);
        }
    }

    public EglContext getGLCore() {
        // Reading the field once keeps the null check and the dereference on the same handler if
        // run clears the field meanwhile.
        SurfaceRenderHandler handler = renderHandler;
        return handler == null ? null : handler.glCore;
    }

    @Override
    public void run() {
        // prepare must precede the Handler construction, which binds to this thread's looper; loop
        // then blocks until quit is called.
        Looper.prepare();
        renderHandler = new SurfaceRenderHandler(mediaElement, this);
        Looper.loop();

        // Reached only after the looper quits; clearing the field turns later requests into
        // no-ops.
        renderHandler = null;
    }


    public void setMediaElement(MediaElement mediaElement) {
        this.mediaElement = mediaElement;
        if (renderHandler != null) {
            renderHandler.setElement(mediaElement);
        }
    }

    public void setRenderer(SurfaceRenderCallback renderer) {
        // Read on the render thread at each draw; while it is null, texture draws return early.
        this.renderer = renderer;
    }

    /*********************SurfaceHolder 回调 *********************/
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderHandler != null) {
            // Queues a reset, which redraws if the EGL surface already wraps the holder's Surface
            // and otherwise rebuilds it.
            renderHandler.surfaceLost = false;
            renderHandler.sendMessage(renderHandler.obtainMessage(SurfaceRenderHandler.MSG_RESET_SURFACE));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (renderHandler != null) {
            renderHandler.surfaceLost = false;
            renderHandler.sendMessage(renderHandler.obtainMessage(SurfaceRenderHandler.MSG_INIT_GL));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderHandler != null) {
            // The flag is set on the UI thread before the message is queued, so draws already
            // waiting in the queue are skipped at once. handleMessage still handles this release
            // message while the flag is true.
            renderHandler.surfaceLost = true;
            renderHandler.sendMessage(renderHandler.obtainMessage(SurfaceRenderHandler.MSG_RELEASE_SURFACE));
        }
    }
    /*********************SurfaceHolder 回调 *********************/

    private static class SurfaceRenderHandler extends Handler {

        public static final int MSG_INIT_GL = 0;
        public static final int MSG_RELEASE_SURFACE = 1;
        public static final int MSG_QUIT = 2;
        public static final int MSG_RESET_SURFACE = 3;
        public static final int MSG_DRAW_TEXTURE = 4;
        public static final int MSG_DRAW = 5;

        /** surfaceHolder消失的时候,屏蔽鬼畜动画 */
        public volatile boolean surfaceLost = false;

        private EglContext glCore;
        private EglSurface eglSurface;
        /**
         * Set by the first draw that passes a texture and not replaced afterwards.
         */
        private SurfaceTexture surfaceTexture;

        /**
         * Weak, so queued messages do not keep the view alive; most methods re-fetch it and stop
         * when it is gone.
         */
        private WeakReference<VideoSurfaceView> viewRef;
        private MediaElement element;

        public SurfaceRenderHandler(MediaElement element, VideoSurfaceView view) {
            this.viewRef = new WeakReference<>(view);
            this.element = element;
        }

        private void initGl() {
            VideoSurfaceView view = viewRef.get();
            if (view == null) {
                ToastUtils.showToast(AppContextHolder.context.getString(R.string.create_gl_error));
                return;
            }
            if (glCore == null) {
                glCore = new EglContext(null, 1);
            }
            try {
                eglSurface = new EglSurface(glCore, view.getHolder().getSurface(), false);
            } catch (Exception e) {
                return;
            }
            eglSurface.makeCurrent();
        }

        /**
         * Example: a first call with texture A stores A and draws it; a call with null then draws
         * A; a call with texture B draws B while A stays stored.
         */
        private void drawTexture(SurfaceTexture newTexture) {
            if (eglSurface == null
                || (surfaceTexture == null && newTexture == null)) {
                return;
            }
            VideoSurfaceView view = viewRef.get();
            if (view == null || view.renderer == null) {
                return;
            }

            if (surfaceTexture == null) {
                surfaceTexture = newTexture;
            }
            SurfaceTexture userTexture = newTexture == null ? surfaceTexture : newTexture;
            eglSurface.makeCurrent();

            // Uses the view's current size, so a 1080 by 1920 view gets a viewport from 0,0 to
            // 1080,1920.
            GLES20.glViewport(0, 0, view.getWidth(), view.getHeight()); //根据viewport
            view.renderer.onDrawTexture(element, userTexture);
            eglSurface.swapBuffers();
        }

        private void resetSurface() {
            VideoSurfaceView view = viewRef.get();
            if (view == null) {
                ToastUtils.showToast(AppContextHolder.context.getString(R.string.create_egl_error));
                return;
            }
            // Reference check: when the holder still returns the Surface already wrapped, the EGL
            // surface is kept and two draws are issued.
            if (eglSurface != null && eglSurface.getSurface() == view.getHolder().getSurface()) {
                drawTexture(null);
                drawTexture(null);
                return;
            }

            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            try {
                eglSurface = new EglSurface(glCore, view.getHolder().getSurface(), false);
            } catch (Exception e) {
                releaseSurface();
                return;
            }
            drawTexture(null);
        }

        private void releaseSurface() {
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
        }

        private void quit() {
            // The window surface goes before the context it was created with, and the looper stops
            // last so these calls run on this thread.
            releaseSurface();
            if (glCore != null) {
                glCore.release();
                glCore = null;
            }
            Looper.myLooper().quit();
        }


        public void setElement(MediaElement element) {
            this.element = element;
        }

        @Override
        public void handleMessage(Message msg) {
            // While surfaceLost is true, every message is discarded except quit and release.
            if (surfaceLost && msg.what != MSG_RELEASE_SURFACE && msg.what != MSG_QUIT) {
                return;   //防止素材播放鬼畜
            }
            switch (msg.what) {
                case MSG_INIT_GL:
                    initGl();
                    break;
                case MSG_RELEASE_SURFACE:
                    releaseSurface();
                    break;
                case MSG_QUIT:
                    quit();
                    break;
                case MSG_RESET_SURFACE:
                    resetSurface();
                    break;
                case MSG_DRAW_TEXTURE:
                    drawTexture((SurfaceTexture) msg.obj);
                    break;
                case MSG_DRAW:
                    // Needs a live view and a set renderer; the glCore passed here is null until
                    // MSG_INIT_GL has run.
                    viewRef.get().renderer.onDrawFrame(element, glCore);
                    break;
                default:
                    break;
            }
        }
    }

    public interface SurfaceRenderCallback {
        void onDrawFrame(MediaElement mediaElement, EglContext glCore);

        /**
         * Called on the render thread for texture draws after the EGL surface is made current and
         * the viewport set; buffers are swapped after it returns.
         */
        void onDrawTexture(MediaElement mediaElement, SurfaceTexture texture);
    }
}
