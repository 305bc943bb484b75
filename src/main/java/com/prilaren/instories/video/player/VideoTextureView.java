/*
 * TextureView counterpart of the SurfaceView player: a looper thread started in the constructor
 * owns the EGL context and window surface, and UI-side calls only queue messages to its
 * TextureRenderHandler. When the view's SurfaceTexture becomes available it is wrapped in a
 * Surface, and init then reset messages build the EGL surface on it and issue first draws. Drawing
 * goes through the SurfaceRenderCallback, using a stored texture when none is passed. The
 * renderHandler field is null before the thread builds the handler and after it quits.
 */
package com.prilaren.instories.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.prilaren.instories.R;
import com.prilaren.instories.colorgrade.EglContext;
import com.prilaren.instories.colorgrade.EglSurface;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.utils.AppContextHolder;

import java.lang.ref.WeakReference;

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener, Runnable {

    private MediaElement mediaElement;
    private TextureRenderHandler renderHandler;
    private SurfaceRenderCallback renderer;

    /**
     * Wraps the view's SurfaceTexture; null until onSurfaceTextureAvailable, and the EGL surface
     * is built on it.
     */
    private Surface surface;

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        startRenderThread();
    }

    private void startRenderThread() {
        setSurfaceTextureListener(this);
        new Thread(this).start();
    }

    public void refresh() {
        if (renderHandler != null) {
            // MSG_DRAW calls renderer.onDrawFrame on the render thread with the element and EGL
            // context.
            renderHandler.sendMessage(renderHandler.obtainMessage(TextureRenderHandler.MSG_DRAW));
        }
    }

    public void release() {
        if (renderHandler != null) {
            // MSG_QUIT releases the EGL surface and context and stops the looper, dropping
            // messages still queued.
            renderHandler.sendMessage(renderHandler.obtainMessage(TextureRenderHandler.MSG_QUIT));
        }
    }

    public void sendTexture(SurfaceTexture surfaceTexture) {
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(
                TextureRenderHandler.MSG_DRAW_TEXTURE, surfaceTexture));
        }
    }

    public void runOnRenderThread(Runnable runnable) {
        if (renderHandler != null) {
            // Posted runnables bypass handleMessage, so they run even when queued messages would
            // be dropped.
            renderHandler.post(runnable);
        }
    }


    public EglContext getGLCore() {
        // Requires the render thread to have built its handler; glCore is null until MSG_INIT_GL
        // has run.
        return renderHandler.glCore;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setSurfaceSize(int width, int height) {
        // No-op before the SurfaceTexture exists; afterwards setSurfaceSize(720, 1280) sets its
        // buffers to 720 by 1280 whatever the view's size.
        if (getSurfaceTexture() != null) {
            getSurfaceTexture().setDefaultBufferSize(width, height);
        }
    }

    /**************************  TextureListener 监听回调  ***************************************/
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        // the render thread may not have created its handler yet
        if (renderHandler==null){
            // Blocks the calling UI thread for 300 ms; if the handler is still null afterwards,
            // neither message below is queued.
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (renderHandler != null) {
            renderHandler.surfaceLost = false;
            // Init comes first so the reset below finds an EGL surface on this same Surface and
            // only draws twice instead of rebuilding.
            renderHandler.sendMessage(renderHandler.obtainMessage(TextureRenderHandler.MSG_INIT_GL));
        }

        if (renderHandler != null) {
            renderHandler.surfaceLost = false;
            renderHandler.sendMessage(renderHandler.obtainMessage(TextureRenderHandler.MSG_RESET_SURFACE));
        }
    }

    /**
     * Size changes trigger nothing; each texture draw reads the layout-param size instead.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Queues a reset rather than a release; resetSurface compares against the Surface still
        // stored in the surface field.
        if (renderHandler != null) {
            renderHandler.surfaceLost = false;
            renderHandler.sendMessage(renderHandler.obtainMessage(TextureRenderHandler.MSG_RESET_SURFACE));
        }

        // Returning false tells TextureView not to release the SurfaceTexture itself, leaving that
        // to the app.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**************************  TextureListener 监听回调  ***************************************/


    @Override
    public void run() {
        // prepare must come before the Handler is built, since the Handler binds to this thread's
        // looper; loop blocks until quit.
        Looper.prepare();
        renderHandler = new TextureRenderHandler(mediaElement, this);
        Looper.loop();

        renderHandler = null;
    }


    public void setMediaElement(MediaElement mediaElement) {
        this.mediaElement = mediaElement;
        if (renderHandler != null) {
            renderHandler.setElement(mediaElement);
        }
    }

    public void setRenderer(SurfaceRenderCallback renderer) {
        this.renderer = renderer;
    }

    private static class TextureRenderHandler extends Handler {

        public static final int MSG_INIT_GL = 0;
        public static final int MSG_RELEASE_SURFACE = 1;
        public static final int MSG_QUIT = 2;
        public static final int MSG_RESET_SURFACE = 3;
        public static final int MSG_DRAW_TEXTURE = 4;
        public static final int MSG_DRAW = 5;

        /**
         * surfaceHolder消失的时候,屏蔽鬼畜动画
         */
        public volatile boolean surfaceLost = false;

        private EglContext glCore;
        private EglSurface eglSurface;
        private SurfaceTexture surfaceTexture;

        private WeakReference<VideoTextureView> viewRef;
        private MediaElement element;

        public TextureRenderHandler(MediaElement element, VideoTextureView view) {
            this.viewRef = new WeakReference<>(view);
            this.element = element;
        }

        /**
         * Builds the new EGL surface before releasing the old one, so a failed creation leaves the
         * previous surface in place.
         */
        private void initGl() {
            VideoTextureView view = viewRef.get();
            if (view == null) {
                ToastUtils.showToast(AppContextHolder.context.getString(R.string.create_gl_error));
                return;
            }

            if (glCore == null) {
                glCore = new EglContext(null, 1);
            }
            EglSurface newSurface;
            try {
                newSurface = new EglSurface(glCore, view.getSurface(), false);
            } catch (Exception e) {
                return;
            }
            releaseSurface();
            eglSurface = newSurface;
            eglSurface.makeCurrent();
        }

        /**
         * Example: sendTexture(A) stores and draws A; a later draw with null draws A again;
         * sendTexture(B) draws B but A stays stored.
         */
        private void drawTexture(SurfaceTexture newTexture) {
            if (eglSurface == null
                || (surfaceTexture == null && newTexture == null)) {
                return;
            }
            VideoTextureView view = viewRef.get();
            if (view == null || view.renderer == null) {
                return;
            }

            if (surfaceTexture == null) {
                surfaceTexture = newTexture;
            }
            SurfaceTexture finial = newTexture == null ? surfaceTexture : newTexture;
            eglSurface.makeCurrent();
            // Uses layout-param sizes, so width 720 and height 1280 give a 720 by 1280 viewport;
            // the layout params must hold pixel sizes.
            GLES20.glViewport(0, 0, view.getLayoutParams().width, view.getLayoutParams().height); //根据viewport
            view.renderer.onDrawTexture(element, finial);
            eglSurface.swapBuffers();
        }

        private void resetSurface() {
            VideoTextureView view = viewRef.get();
            
            if (view == null) {
                ToastUtils.showToast(AppContextHolder.context.getString(R.string.create_egl_error));
                return;
            }
            // Reference check against the Surface from getSurface; when it matches, the EGL
            // surface is kept and two draws are issued.
            if (eglSurface != null && eglSurface.getSurface() == view.getSurface()) {
                drawTexture(null);
                drawTexture(null);
                return;
            }

            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            try {
                eglSurface = new EglSurface(glCore, view.getSurface(), false);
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
            releaseSurface();
            if (glCore != null) {
                glCore.release();
                glCore = null;
            }
            // Called from handleMessage, so myLooper is the render thread's looper and run resumes
            // after loop to clear renderHandler.
            Looper.myLooper().quit();
        }

        public void setElement(MediaElement element) {
            this.element = element;
        }

        @Override
        public void handleMessage(Message msg) {
            // While the flag is set, every message is dropped, quit and release included.
            if (surfaceLost) {
                return;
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
                    // Needs a live view and a set renderer; glCore is null until MSG_INIT_GL has
                    // run.
                    viewRef.get().renderer.onDrawFrame(element, glCore);
                    break;
                default:
                    break;
            }
        }
    }

    public interface SurfaceRenderCallback {
        /**
         * 添加MediaElement作为Element标识
         */
        void onDrawFrame(MediaElement element, EglContext context);

        /**
         * Called on the render thread with the EGL surface current and the viewport set; buffers
         * are swapped after it returns.
         */
        void onDrawTexture(MediaElement element, SurfaceTexture finial);
    }

}
