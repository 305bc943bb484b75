/*
 * Holds the GL-side state for GPUImageView: the image texture, the FilterChain and the rotation.
 * All three are set from the view's side and used in onDrawFrame. Setting an image only raises a
 * flag. The upload happens in drawImage on the GL thread, where it replaces any earlier texture.
 * onSurfaceCreated, which runs when the EGL context is created, forgets the texture id, so the
 * kept bitmap is uploaded again. waitForRender and the bitmap capture hand work to the GL thread
 * with queueEvent and block the caller on a CountDownLatch until it has run.
 */
package com.garviria.animatedstory.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.prilaren.instories.util.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer behind GPUImageView: draws the image through the filter chain, fitted to the view
 * and turned by the rotation, and can render the filtered image at its own size into a bitmap.
 */
public class GPUImage implements GLSurfaceView.Renderer {
    private final GLSurfaceView surfaceView;
    private FilterChain filter;
    private Bitmap image;
    /**
     * Set by setImage and onSurfaceCreated, cleared once drawImage has uploaded the bitmap.
     */
    private boolean imageChanged;
    private int imageTexture = TextureHelper.NO_TEXTURE;
    private RotationMode rotation = RotationMode.NORMAL;
    private int viewWidth;
    private int viewHeight;

    GPUImage(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    void setFilter(FilterChain filter) {
        this.filter = filter;
    }

    FilterChain getFilter() {
        return filter;
    }

    void setImage(Bitmap image) {
        this.image = image;
        imageChanged = true;
    }

    void setRotation(RotationMode rotation) {
        this.rotation = rotation;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A texture id from an earlier context is forgotten rather than deleted. The flag makes
        // the next frame upload the bitmap again.
        imageTexture = TextureHelper.NO_TEXTURE;
        imageChanged = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The default framebuffer and the full view viewport are set again on every frame. This is
        // needed because the chain's intermediate passes and the capture event both change the
        // viewport, and the last filter draws with whatever viewport is current.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // Clears to transparent, which is all that shows when there is no filter or no texture
        // yet.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawImage(viewWidth, viewHeight, rotation);
    }

    private void drawImage(int width, int height, RotationMode rotationMode) {
        // Uploads only when flagged. If the image was cleared, the old texture is kept.
        if (imageChanged && image != null) {
            if (imageTexture != TextureHelper.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{imageTexture}, 0);
            }
            imageTexture = TextureHelper.loadTexture(image, TextureHelper.NO_TEXTURE, false);
            imageChanged = false;
        }
        if (filter == null || imageTexture == TextureHelper.NO_TEXTURE) {
            return;
        }
        // The intermediate textures match the view's pixel size. A change here rebuilds them.
        filter.setOutputSize(width, height);
        filter.draw(imageTexture, GlUtil.FULL_RECTANGLE_BUFFER, GlUtil.createFloatBuffer(rotationMode.textureCoordinates()));
    }

    /**
     * Blocks until the GL thread has drawn the current frame.
     */
    void waitForRender() {
        // The latch is counted down by an event run on the GL thread, so the caller waits until
        // that thread has reached it. An interrupt ends the wait early and restores the interrupt
        // flag.
        CountDownLatch latch = new CountDownLatch(1);
        surfaceView.queueEvent(latch::countDown);
        surfaceView.requestRender();
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The image through the filters at the image's own size, unrotated. Call it off the GL thread.
     */
    public Bitmap getBitmapWithFilterApplied() {
        // Returns null when there is no image. It also returns null when the wait is interrupted,
        // because result[0] is still unset then.
        if (image == null) {
            return null;
        }
        // The capture uses the bitmap's size, not the view's. For example, a 2000x1500 image gives
        // a 2000x1500 result whatever size the view is.
        final int width = image.getWidth();
        final int height = image.getHeight();
        final Bitmap[] result = new Bitmap[1];
        CountDownLatch latch = new CountDownLatch(1);
        surfaceView.queueEvent(() -> {
            int[] frameBuffer = new int[1];
            int[] texture = new int[1];
            // Everything runs in one queued event on the GL thread. The temporary framebuffer is
            // therefore created, drawn, read and deleted before any later frame is drawn.
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            GLES20.glGenTextures(1, texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture[0], 0);
            GLES20.glViewport(0, 0, width, height);
            // read back bottom row first, so draw upside down to get the bitmap's row order
            FloatBuffer flipped = GlUtil.createFloatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
            // Draws only when both a texture and a filter exist. The chain's last pass lands in
            // this framebuffer because it was the one bound on entry.
            if (imageTexture != TextureHelper.NO_TEXTURE && filter != null) {
                filter.setOutputSize(width, height);
                filter.draw(imageTexture, GlUtil.FULL_RECTANGLE_BUFFER, flipped);
            }
            // 4 bytes per RGBA pixel, so a 2000x1500 capture needs 12,000,000 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pixels.rewind();
            bitmap.copyPixelsFromBuffer(pixels);
            result[0] = bitmap;
            // The default framebuffer is rebound before the temporary objects are deleted.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, texture, 0);
            // Setting the output size back to the view size frees the capture-sized intermediates,
            // so the next frame rebuilds them at the view size.
            if (filter != null) {
                filter.setOutputSize(viewWidth, viewHeight);
            }
            latch.countDown();
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    public void release() {
        // The texture is deleted on the GL thread. image is cleared at once, so drawImage will not
        // upload it again.
        surfaceView.queueEvent(() -> {
            if (imageTexture != TextureHelper.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{imageTexture}, 0);
                imageTexture = TextureHelper.NO_TEXTURE;
            }
        });
        image = null;
    }
}
