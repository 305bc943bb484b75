/*
 * Creates the EGL objects the colour-grade drawing runs on. The constructor initialises the
 * default display, picks a single 8-bit RGBA config that can render OpenGL ES 2 (and is also
 * recordable when FLAG_RECORDABLE is set), and creates an ES 2 context on it, optionally sharing
 * another context. The package-private methods act on EGLSurface handles, so each surface must
 * come from createWindowSurface to match the stored display and config. release undoes the
 * constructor and resets the fields, so a later call skips the teardown.
 */
package com.prilaren.instories.colorgrade;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * An EGL display and an OpenGL ES 2 context. FLAG_RECORDABLE picks a config whose window surfaces
 * can feed a MediaCodec input surface. Creation and release must happen on the same thread.
 */
public class EglContext {

    /**
     * Bit tested in the constructor's flags argument; other bits have no effect.
     */
    public static final int FLAG_RECORDABLE = 0x01;

    /**
     * Attribute key that is paired with the value 1 in the recordable attribute list.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig eglConfig;

    /**
     * sharedContext may be null for a context that shares nothing.
     */
    public EglContext(EGLContext sharedContext, int flags) {
        // EGL takes EGL_NO_CONTEXT, not a Java null, to mean that no context is shared.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // The major version goes to index 0 and the minor to index 1; nothing reads them
        // afterwards.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            // With a null display, release skips all EGL calls.
            eglDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] attribList;
        if ((flags & FLAG_RECORDABLE) != 0) {
            attribList = new int[]{
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE
            };
        } else {
            attribList = new int[]{
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_NONE
            };
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one matching config and throws if none match.
        if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] <= 0) {
            throw new RuntimeException("unable to find a suitable EGLConfig");
        }
        eglConfig = configs[0];
        // Client version 2 matches the EGL_OPENGL_ES2_BIT requested in both attribute lists.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, sharedContext, contextAttribs, 0);
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    EGLSurface createWindowSurface(Object surface) {
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, surfaceAttribs, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return eglSurface;
    }

    void makeCurrent(EGLSurface eglSurface) {
        // The same surface is used for both drawing and reading.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Failure is reported as false, not thrown.
     */
    boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nsecs);
    }

    void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
    }

    /**
     * Destroys the context and terminates the display. A second call does nothing.
     */
    public void release() {
        // The context is first made not current on this thread, and only then destroyed and the
        // display terminated.
        if (eglDisplay != null && eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglConfig = null;
    }
}
