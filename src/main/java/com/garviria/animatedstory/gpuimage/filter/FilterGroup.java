/*
 * Holds the state that ties a list of ShaderFilter passes into one chain. setOutputSize and
 * setTime pass their values on to every filter and must come before draw, because draw sizes its
 * viewports and offscreen textures from width and height. On each draw, draw reads the caller's
 * framebuffer and builds or reuses one offscreen framebuffer and texture per pass except the last.
 * It then runs the passes in order, each reading the texture the pass before it filled. release
 * frees the filters and the offscreen objects; a later draw rebuilds them.
 */
package com.garviria.animatedstory.gpuimage.filter;

import android.opengl.GLES20;

import java.util.List;

/**
 * Shader passes run one after another: each pass but the last draws into a texture that the next
 * one takes as its input; the last draws into the framebuffer bound by the caller.
 */
public class FilterGroup {
    /**
     * Kept as the caller's list, not a copy, so ensureFrameBuffers sizes its buffers from the
     * list's size at each draw.
     */
    private final List<ShaderFilter> filters;
    /**
     * Output size in pixels, zero until setOutputSize; it sets every pass's viewport and the size
     * of the offscreen textures.
     */
    private int width;
    private int height;
    /**
     * Index i pairs frameBuffers[i] with frameTextures[i], its colour attachment; both hold
     * filters.size() - 1 entries, and both are null before the first draw and after release.
     */
    private int[] frameBuffers;
    private int[] frameTextures;
    /**
     * Size the offscreen textures were allocated at, compared with width and height to tell when
     * they must be rebuilt.
     */
    private int frameWidth;
    private int frameHeight;

    public FilterGroup(List<ShaderFilter> filters) {
        this.filters = filters;
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
        for (ShaderFilter filter : filters) {
            filter.setOutputSize(width, height);
        }
    }

    public void setTime(float time) {
        for (ShaderFilter filter : filters) {
            filter.setTime(time);
        }
    }

    public void draw(int inputTexture) {
        int[] previous = new int[1];
        // This must be read before ensureFrameBuffers, which ends by binding framebuffer 0; read
        // afterwards, it would send the last pass to 0 instead of the caller's target.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        ensureFrameBuffers();
        int input = inputTexture;
        for (int i = 0; i < filters.size(); i++) {
            boolean last = i == filters.size() - 1;
            // With three filters, pass 0 draws into frameBuffers[0], pass 1 into frameBuffers[1]
            // and pass 2 into the caller's framebuffer; a single filter draws straight into the
            // caller's.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? previous[0] : frameBuffers[i]);
            GLES20.glViewport(0, 0, width, height);
            filters.get(i).draw(input);
            if (!last) {
                input = frameTextures[i];
            }
        }
    }

    private void ensureFrameBuffers() {
        // An empty list gives 0, no offscreen objects are made, and the draw loop does nothing.
        int count = Math.max(0, filters.size() - 1);
        // Reuse unless the number of passes or the output size changed since the last build.
        if (frameBuffers != null && frameBuffers.length == count && frameWidth == width && frameHeight == height) {
            return;
        }
        // The length check skips the empty arrays left by a zero-count build.
        if (frameBuffers != null && frameBuffers.length > 0) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
        }
        frameWidth = width;
        frameHeight = height;
        frameBuffers = new int[count];
        frameTextures = new int[count];
        // The empty arrays are still kept, so the next call with the same count and size returns
        // early.
        if (count == 0) {
            return;
        }
        GLES20.glGenFramebuffers(count, frameBuffers, 0);
        GLES20.glGenTextures(count, frameTextures, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
            // Null data allocates width by height RGBA storage without uploading pixels.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
        }
        // Unbinds the last offscreen framebuffer so GL calls made after setup don't draw into it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void release() {
        for (ShaderFilter filter : filters) {
            filter.release();
        }
        if (frameBuffers != null && frameBuffers.length > 0) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
        }
        frameBuffers = null;
        frameTextures = null;
    }
}
