package com.prilaren.instories.colorgrade;

import android.opengl.EGL14;
import android.view.Surface;

/**
 * An EGL window surface over an Android Surface (a view's or a MediaCodec input surface).
 * releaseSurface tells release() to release the Surface too.
 */
public class EglSurface {

    private final EglContext eglContext;
    private android.opengl.EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;
    private final boolean releaseSurface;

    public EglSurface(EglContext eglContext, Surface surface, boolean releaseSurface) {
        this.eglContext = eglContext;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = eglContext.createWindowSurface(surface);
    }

    public Surface getSurface() {
        return surface;
    }

    public void makeCurrent() {
        eglContext.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglContext.swapBuffers(eglSurface);
    }

    /**
     * The time stamp the encoder gives the next swapped frame, in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        eglContext.setPresentationTime(eglSurface, nsecs);
    }

    public void release() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            eglContext.releaseSurface(eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }
}
