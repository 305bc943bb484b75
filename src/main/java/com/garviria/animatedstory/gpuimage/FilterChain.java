/*
 * Runs a list of filters in order and routes each one's output to the next through offscreen
 * framebuffers. draw remembers the framebuffer bound on entry. It renders every filter but the
 * last into its own texture at the size from setOutputSize. It then rebinds the remembered
 * framebuffer for the last filter, so the final pass lands wherever the caller was drawing. The
 * intermediate framebuffers are created lazily during draw, and they are deleted when the size
 * changes or the chain is destroyed.
 */
package com.garviria.animatedstory.gpuimage;

import android.opengl.GLES20;

import com.prilaren.instories.util.GlUtil;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo filters applied one after another: each but the last draws into an offscreen texture of
 * the output size that the next takes as input.
 */
public class FilterChain extends PassThroughFilter {
    /**
     * With one filter no framebuffer is needed. With none, draw binds nothing and draws nothing.
     */
    private final List<PassThroughFilter> filters = new ArrayList<>();
    /**
     * frameBuffers[i] and frameTextures[i] hold the output of filter i. There are filters.size() -
     * 1 of each.
     */
    private int[] frameBuffers;
    private int[] frameTextures;
    private int width;
    private int height;

    public void addFilter(PassThroughFilter filter) {
        filters.add(filter);
    }

    public void setOutputSize(int width, int height) {
        // A new size deletes the old textures; ensureFrameBuffers then sees null and rebuilds them
        // at the new size on the next draw. Because it deletes GL objects, this must run on the GL
        // thread whenever the size changes.
        if (this.width != width || this.height != height) {
            releaseFrameBuffers();
        }
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(int textureId, FloatBuffer vertices, FloatBuffer textureCoordinates) {
        int[] previous = new int[1];
        // The framebuffer bound on entry may be the screen or a capture target such as GPUImage's.
        // Restoring it for the last pass sends the result there.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        ensureFrameBuffers();
        int input = textureId;
        for (int i = 0; i < filters.size(); i++) {
            boolean last = i == filters.size() - 1;
            if (last) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
                // Only filter 0 gets the caller's texture coordinates, which carry the rotation or
                // flip. Later filters read textures already in place, so they use the plain
                // coordinates. Only the last pass uses the caller's vertices and viewport. For
                // example, with 3 filters: 0 draws into fb0, 1 reads tex0 into fb1, and 2 reads
                // tex1 into the original target.
                filters.get(i).draw(input, vertices, i == 0 ? textureCoordinates : GlUtil.TEXTURE_BUFFER);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glViewport(0, 0, width, height);
                filters.get(i).draw(input, GlUtil.FULL_RECTANGLE_BUFFER, i == 0 ? textureCoordinates : GlUtil.TEXTURE_BUFFER);
                input = frameTextures[i];
            }
        }
    }

    private void ensureFrameBuffers() {
        // Math.max turns an empty list, where the count would be -1, into 0.
        int count = Math.max(0, filters.size() - 1);
        // Only the count is checked here. A size change is handled by setOutputSize clearing the
        // arrays.
        if (frameBuffers != null && frameBuffers.length == count) {
            return;
        }
        releaseFrameBuffers();
        frameBuffers = new int[count];
        frameTextures = new int[count];
        if (count == 0) {
            return;
        }
        GLES20.glGenFramebuffers(count, frameBuffers, 0);
        GLES20.glGenTextures(count, frameTextures, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
            // Null data allocates width x height RGBA storage without uploading anything.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
        }
        // Leaves the default framebuffer bound. draw binds each pass's target itself afterwards.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void releaseFrameBuffers() {
        // A zero-length array is never handed to the delete calls.
        if (frameBuffers != null && frameBuffers.length > 0) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
        }
        frameBuffers = null;
        frameTextures = null;
    }

    @Override
    public void destroy() {
        for (PassThroughFilter filter : filters) {
            filter.destroy();
        }
        releaseFrameBuffers();
    }
}
