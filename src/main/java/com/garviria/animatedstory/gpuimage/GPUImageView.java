package com.garviria.animatedstory.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * Shows a bitmap through a FilterChain with OpenGL ES 2, rendering only when asked
 * (requestRender).
 */
public class GPUImageView extends GLSurfaceView {
    private final GPUImage gpuImage;

    public GPUImageView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        gpuImage = new GPUImage(this);
        setRenderer(gpuImage);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setFilter(FilterChain filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    public FilterChain getFilter() {
        return gpuImage.getFilter();
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        requestRender();
    }

    public void setRotation(RotationMode rotation) {
        gpuImage.setRotation(rotation);
        requestRender();
    }

    /**
     * Waits until what is shown has been drawn, so a capture sees the current filter settings.
     */
    public void prepareCapture() {
        gpuImage.waitForRender();
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }
}
