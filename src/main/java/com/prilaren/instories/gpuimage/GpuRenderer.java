/*
 * Drives the whole pass. render sets up an EGL display, an RGBA8 ES2 config, a context and a
 * pbuffer the size of the image. It then uploads the image, runs the filter once over a
 * full-screen quad and copies the pixels into a new bitmap. Each setup failure undoes the steps
 * before it and returns the input unchanged; the default filter copies the image.
 */
package com.prilaren.instories.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.prilaren.instories.colorgrade.DrawMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Renders one bitmap through a filter in an offscreen EGL pbuffer of the bitmap's size and reads
 * the result back. render() builds and tears down its own GL context on the calling thread.
 */
public class GpuRenderer {

    /**
     * Clip-space corners in strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final FloatBuffer CUBE = DrawMode.toFloatBuffer(new float[]{
            -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /**
     * Same corner order, so texture row t = 0, which holds the bitmap's first row, lands at the
     * bottom.
     */
    private static final FloatBuffer TEXTURE = DrawMode.toFloatBuffer(new float[]{
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    private final Context context;
    private Bitmap image;
    private GpuFilter filter = new GpuFilter();

    public GpuRenderer(Context context) {
        this.context = context;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(GpuFilter filter) {
        this.filter = filter;
    }

    /**
     * The filtered copy of the image, or the image itself when there is none to filter or GL
     * cannot be set up.
     */
    public Bitmap render() {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return image;
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        // Asks for one config; num[0] of 0 means none matched.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
            EGL14.eglTerminate(display);
            return image;
        }
        EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            EGL14.eglTerminate(display);
            return image;
        }
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroyContext(display, eglContext);
            EGL14.eglTerminate(display);
            return image;
        }
        if (!EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, eglContext);
            EGL14.eglTerminate(display);
            return image;
        }

        Bitmap result = image;
        try {
            // recycle is false so the caller's bitmap stays usable; it is also what result holds
            // until the read-back succeeds.
            int texture = GlTextureUtils.loadTexture(image, GlTextureUtils.NO_TEXTURE, false);
            // A group needs the size before drawing so it can allocate its intermediate frame
            // buffers.
            if (filter instanceof FilterGroup2) {
                ((FilterGroup2) filter).setOutputSize(width, height);
            }
            // Builds the filter's program in this context. init is idempotent, and the destroy
            // below resets it so that a later render can init again.
            filter.init();
            GLES20.glViewport(0, 0, width, height);
            // Clearing to transparent black leaves any area the filter does not draw fully
            // transparent.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filter.draw(texture, CUBE, TEXTURE);

            // Four bytes per RGBA pixel, so a 100x50 image needs 20000 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            pixels.rewind();
            // glReadPixels starts at the bottom row, which holds the bitmap's first row, so
            // copying it in as row 0 keeps the image upright.
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.copyPixelsFromBuffer(pixels);

            // The program and textures belong to this context, so they are freed before it is
            // destroyed.
            filter.destroy();
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        } finally {
            // Runs even if a GL call throws, unbinding and then destroying the surface, context
            // and display in that order.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, eglContext);
            EGL14.eglTerminate(display);
        }
        return result;
    }
}
