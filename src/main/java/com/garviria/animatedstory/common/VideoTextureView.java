/*
 * TextureView that gives video rendering its own Looper thread and EGL context. Surface texture
 * callbacks on the UI thread wrap the texture in a Surface and post messages to
 * VideoRenderHandler, which builds the EglCore and EglSurface, calls the VideoRenderer and tears
 * everything down on destroy or exit. Callbacks that arrive before the thread has created its
 * handler are stored in pendingTasks and replayed by run before the loop starts. A renderer must
 * be set before the surface becomes available, otherwise EGL setup returns without initializing.
 */
package com.garviria.animatedstory.common;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 为TextureView提供一个独立线程用于视频渲染
 */
public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener, Runnable {
    private static final String TAG = "VideoTextureView";

    public interface VideoRenderer {
        void onGLCreated(EglCore eglCore);

        /**
         * 在GL线程结束前调用，在这里释放GL资源
         */
        void onGLRelease(EglCore eglCore);
        void onDrawFrame();
    }

    private Surface surface;
    private VideoRenderHandler renderHandler;
    private VideoRenderer renderer;
    /**
     * Deferred message sends for surface callbacks that arrive while renderHandler is still null;
     * run replays and empties it under the list's lock.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRenderThread();
    }

    private void initRenderThread() {
        setSurfaceTextureListener(this);
        new Thread(this).start();
    }

    /**
     * 在渲染线程里attach GlCore
     */
    public void attachRenderer(){
        // Calls onGLCreated again on the render thread with the current glCore, which is null if
        // EGL was never set up or was released.
        if (renderHandler != null){
            renderHandler.sendMessage(renderHandler.obtainMessage(VideoRenderHandler.MSG_ATTACH_RENDERER));
        }
    }

    public void quitRenderThread(){
        if (renderHandler != null){
            // Drops queued draw messages so no frame is rendered between this call and the exit.
            cancelPendingDraw();
            renderHandler.sendMessage(renderHandler.obtainMessage(VideoRenderHandler.MSG_EXIT));
        }
    }

    /**
     * Throws NullPointerException if called before the render thread has created its handler;
     * returns null until setupEgl runs.
     */
    public EglCore getGLCore(){
        return renderHandler.glCore;
    }

    public Surface getSurface() {
        return surface;
    }

    public void cancelPendingDraw(){
        if (renderHandler != null){
            renderHandler.removeMessages(VideoRenderHandler.MSG_DRAW);
        }
    }

    public void requestDraw(){
        if (renderHandler != null){
            renderHandler.sendMessage(renderHandler.obtainMessage(VideoRenderHandler.MSG_DRAW));
        }
    }

    public void queueEvent(Runnable r){
        if (renderHandler != null){
            renderHandler.post(r);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The render thread is asked to quit before the view finishes detaching.
        quitRenderThread();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
        // The wrapped Surface is kept in a field because setupEgl and createEglSurface read it
        // later on the render thread.
        this.surface = new Surface(surface);
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(VideoRenderHandler.MSG_SURFACE_AVAILABLE));
        }else {
            // The lambda runs on the render thread inside run, after renderHandler has been
            // assigned.
            pendingTasks.add(() -> renderHandler.sendMessage(renderHandler.obtainMessage(VideoRenderHandler.MSG_SURFACE_AVAILABLE)));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            if (renderHandler != null) {
                renderHandler.sendMessage(renderHandler.obtainMessage(VideoRenderHandler.MSG_SURFACE_DESTROYED));
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, int width, int height) {
        if (renderHandler != null){
            renderHandler.sendMessage(renderHandler.obtainMessage(VideoRenderHandler.MSG_SIZE_CHANGED));
        }else {
            pendingTasks.add((Runnable) () -> renderHandler.sendMessage(renderHandler.obtainMessage(VideoRenderHandler.MSG_SIZE_CHANGED)));
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void run() {
        Looper.prepare();
        renderHandler = new VideoRenderHandler(this);

        // The tasks only send messages, so those messages are handled once Looper.loop starts
        // below.
        synchronized (pendingTasks) {
            for (Iterator<Runnable> iterator = pendingTasks.iterator(); iterator.hasNext();) {
                Runnable r = iterator.next();
                r.run();
                iterator.remove();
            }
        }

        Looper.loop();
        // After quitThread stops the loop, later UI calls that check renderHandler become no-ops.
        renderHandler = null;
    }

    public void setRenderer(VideoRenderer renderer) {
        this.renderer = renderer;
    }

    private static class VideoRenderHandler extends Handler {
        public static final int MSG_SURFACE_AVAILABLE = 0;
        public static final int MSG_SURFACE_DESTROYED = 1;
        public static final int MSG_EXIT = 2;
        public static final int MSG_SIZE_CHANGED = 3;
        public static final int MSG_DRAW = 4;
        public static final int MSG_ATTACH_RENDERER = 5;



        private EglCore glCore;
        private EglSurface eglSurface;
        private WeakReference<VideoTextureView> viewRef;
        /**
         * True only after onGLCreated; guards against setting up twice and gates drawFrame.
         */
        private boolean initialized = false;
        private SurfaceTexture surfaceTexture;

        public VideoRenderHandler(VideoTextureView view) {
            viewRef = new WeakReference<>(view);
        }

        private void setupEgl(){
            if (initialized) return;

            VideoTextureView View = viewRef.get();
            if (View == null) return;
            // Without a renderer nothing is created and initialized stays false, so later draws do
            // nothing.
            if (View.renderer == null) return;

            if (glCore == null){
                //手动创建 GL环境
                glCore = new EglCore(null, 1);
            }

            try {
                // eglSurface是与上下文绑定的
                eglSurface = new EglSurface(glCore, View.getSurface(), false);
            }catch (Exception e){
                // A failure leaves initialized false; the next MSG_SURFACE_AVAILABLE tries again.
                return;
            }

            eglSurface.makeCurrent();

            View.renderer.onGLCreated(glCore);
            initialized = true;
        }

        private void drawFrame(){
            if (initialized && eglSurface != null){
                VideoTextureView view = viewRef.get();
                if (view != null && view.renderer != null){
                    eglSurface.makeCurrent();
                    // The viewport follows the view's current width and height on every frame.
                    GLES20.glViewport(0, 0, view.getWidth(), view.getHeight());
                    view.renderer.onDrawFrame();
                    eglSurface.swapBuffers();
                }
            }
        }

        private void createEglSurface(){
            VideoTextureView view = viewRef.get();
            if (view == null){
                return;
            }

            if (eglSurface != null){
                // With the same Surface object only the size changed, so the existing EGL surface
                // is kept and two frames are drawn right away.
                if (eglSurface.getSurface() == view.getSurface()){
                    drawFrame();
                    drawFrame();
                    return;
                }else {
                    eglSurface.release();
                    eglSurface = null;
                }
            }

            try {
                // The new surface is not made current here; drawFrame does that, and only draws if
                // setupEgl already set initialized.
                eglSurface = new EglSurface(glCore, view.getSurface(), false);
            }catch (Exception e){
                releaseEgl();
                return;
            }

            drawFrame();
        }

        /**
         * onGLRelease runs after the EGL surface is gone but before glCore is released, then
         * initialized is reset so the next available surface rebuilds everything.
         */
        private void releaseEgl(){
            if (eglSurface != null){
                eglSurface.release();
                eglSurface = null;
            }

            VideoTextureView view = viewRef.get();
            if (view != null && view.renderer != null) {
                view.renderer.onGLRelease(glCore);
            }
            if (glCore != null){
                glCore.release();
                glCore = null;
            }

            initialized = false;
        }

        private void quitThread(){
            releaseEgl();
            if (glCore != null) {
                glCore.release();
                glCore = null;
            }
            Looper.myLooper().quit();
        }

        @Override
        public void handleMessage(Message msg) {
            String tag = "handleMessage: " + msg.what;
            switch (msg.what){
                case MSG_SURFACE_AVAILABLE:
                    setupEgl();
                    break;
                case MSG_SURFACE_DESTROYED:
                    releaseEgl();
                    break;
                case MSG_SIZE_CHANGED:
                    createEglSurface();
                    break;
                case MSG_EXIT:
                    quitThread();
                    break;
                case MSG_DRAW:
                    drawFrame();
                    break;
                case MSG_ATTACH_RENDERER:
                    // Dereferences the view and renderer without checks, so both must exist when
                    // this message is handled.
                    viewRef.get().renderer.onGLCreated(glCore);
                    break;
            }
        }
    }


}
