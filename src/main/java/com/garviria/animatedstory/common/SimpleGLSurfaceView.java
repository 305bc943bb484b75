/*
 * SurfaceView that runs its own Looper thread for OpenGL ES rendering through a pluggable
 * Renderer. Surface callbacks, draw requests and exit are turned into messages for RenderHandler,
 * which owns the EglCore and EglSurface and calls the renderer on the render thread. The thread
 * starts in the constructor and renderHandler stays null until it has run, so most calls made
 * before then are dropped by the null checks. setRenderer must be called before the surface is
 * created, since EGL setup, resize and teardown call the renderer without a null check.
 */
package com.garviria.animatedstory.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

public class SimpleGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Callbacks run on the render thread: onGLCreated after the EGL surface is made current,
     * onSurfaceChanged when the same Surface changes size, onDrawFrame between makeCurrent and
     * swapBuffers, onGLRelease just before the EglCore is released.
     */
    public static abstract class Renderer{
        /**
         * 设置EGLContext并且初始化openGL资源
         */
        public abstract void onGLCreated(EglCore eglCore);

        public void onSurfaceChanged(){

        }

        /**
         * 在GL线程结束前调用，在这里释放GL资源
         */
        public abstract void onGLRelease(EglCore eglCore);
        public abstract void onDrawFrame();
    }

    private RenderHandler renderHandler;
    private Renderer renderer;

    public SimpleGLSurfaceView(Context context) {
        super(context);
        startRenderThread();
    }

    public SimpleGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startRenderThread();
    }

    /**
     * The callback is registered before the thread starts; the thread itself creates renderHandler
     * in run.
     */
    private void startRenderThread() {
        getHolder().addCallback(this);
        new Thread(this).start();
    }

    /**
     * Queued behind any messages already posted, so pending draws still run before the EGL objects
     * are released and the looper quits.
     */
    public void stopRendering(){
        if (renderHandler != null){
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_EXIT));
        }
    }

    /**
     * 直接在调用线程绘制一帧，不经过消息队列
     */
    public void drawFrame(){
        // Runs on the caller's thread, so the EGL surface is made current there; renderHandler
        // must already exist, otherwise this throws NullPointerException.
        renderHandler.drawFrame();
    }

    public void requestRender(){
        if (renderHandler != null){
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_DRAW));
        }
    }

    /**
     * The runnable runs on the render thread, in order with the lifecycle and draw messages.
     */
    public void queueEvent(Runnable r){
        if (renderHandler != null){
            renderHandler.post(r);
        }
    }

    /**
     * Null until setupEgl has run, and null again after the surface is destroyed or the thread
     * exits.
     */
    public EglCore getGLCore(){
        return renderHandler.glCore;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRendering();
    }

    private static class RenderHandler extends Handler{
        public static final int MSG_SURFACE_CREATED = 0;
        public static final int MSG_SURFACE_DESTROYED = 1;
        public static final int MSG_EXIT = 2;
        public static final int MSG_SURFACE_CHANGED = 3;
        public static final int MSG_DRAW = 4;

        private EglCore glCore;
        private EglSurface eglSurface;
        private WeakReference<SimpleGLSurfaceView> viewRef;
        /**
         * Set only after onGLCreated returns; drawFrame does nothing while it is false.
         */
        private boolean surfaceReady;

        public RenderHandler(SimpleGLSurfaceView view) {
            viewRef = new WeakReference<>(view);
        }

        private void setupEgl(){
            SimpleGLSurfaceView surfaceView = viewRef.get();
            if (surfaceView == null) return;

            if (glCore == null){
                glCore = new EglCore(null, 1);
            }

            // If creation fails, surfaceReady stays false, so draw requests are ignored until the
            // next surface creation.
            try {
                eglSurface = new EglSurface(glCore, surfaceView.getHolder().getSurface(), false);
            }catch (Exception e){
                DebugLog.log("create EGLSurface failed");
                return;
            }

            eglSurface.makeCurrent();

            surfaceView.renderer.onGLCreated(glCore);
            surfaceReady = true;
        }

        private void drawFrame(){
            if (surfaceReady && eglSurface != null){
                SimpleGLSurfaceView surfaceView = viewRef.get();
                if (surfaceView != null && surfaceView.renderer != null){
                    // A failed makeCurrent is ignored and drawing goes on; renderer exceptions are
                    // printed, and the buffers are swapped either way.
                    try {
                        eglSurface.makeCurrent();
                    }catch (RuntimeException e){
                        //ignore
                    }

                    try {
                        surfaceView.renderer.onDrawFrame();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    eglSurface.swapBuffers();
                }
            }
        }

        private void recreateEglSurface(){
            SimpleGLSurfaceView view = viewRef.get();
            if (view == null){
                DebugLog.log("create gl context fail because surfaceView weak ref is null");
                return;
            }

            if (eglSurface != null){
                // The same Surface object means only the size changed, so the renderer is told and
                // the existing EGL surface is kept.
                if (eglSurface.getSurface() == view.getHolder().getSurface()){
                    view.renderer.onSurfaceChanged();
                    return;
                }else {
                    eglSurface.release();
                    eglSurface = null;
                }
            }

            try {
                eglSurface = new EglSurface(glCore, view.getHolder().getSurface(), false);
            }catch (Exception e){
                DebugLog.log("create EGLSurface failed");
                releaseEglSurface();
                return;
            }
            // drawFrame makes the new EGL surface current before rendering into it.
            drawFrame();
        }

        private void releaseGlCore(){
            SimpleGLSurfaceView View = viewRef.get();
            if (View != null){
                // Called before glCore.release so the renderer can free GL resources while the
                // context still exists.
                View.renderer.onGLRelease(glCore);
            }
            if (glCore != null){
                glCore.release();
                glCore = null;
            }

            surfaceReady = false;
        }

        private void releaseEglSurface() {
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
        }

        private void quitThread(){
            releaseEglSurface();
            releaseGlCore();

            // After the looper quits, run sets renderHandler to null, so later guarded calls
            // become no-ops while drawFrame and getGLCore would throw.
            Looper.myLooper().quit();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SURFACE_CREATED:
                    setupEgl();
                    break;
                case MSG_SURFACE_DESTROYED:
                    // A later MSG_SURFACE_CREATED builds a fresh EglCore and calls onGLCreated
                    // again.
                    releaseEglSurface();
                    releaseGlCore();
                    break;
                case MSG_EXIT:
                    quitThread();
                    break;
                case MSG_SURFACE_CHANGED:
                    recreateEglSurface();
                    break;
                case MSG_DRAW:
                    drawFrame();
                    break;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (renderHandler != null){
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_SURFACE_CREATED));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_SURFACE_CHANGED));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_SURFACE_DESTROYED));
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        renderHandler = new RenderHandler(this);
        Looper.loop();
        renderHandler = null;

        DebugLog.log("SimpleGLSurface thread exit");
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }
}
