/*
 * Chains child GpuFilters into one: init and destroy pass to each child, and draw feeds each
 * child's output texture to the next. Frame buffers are made lazily on draw and then kept, one per
 * child except the last, so setOutputSize must be called before draw, as GpuRenderer does.
 */
package com.prilaren.instories.gpuimage;

import com.prilaren.instories.colorgrade.FrameBuffer;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another: each one but the last draws into a frame buffer that the
 * next one reads; the last draws into the current target.
 */
public class FilterGroup2 extends GpuFilter {

    private final List<GpuFilter> filters = new ArrayList<>();
    /**
     * Entry i holds the output of filter i and is reused on later draws.
     */
    private final List<FrameBuffer> frameBuffers = new ArrayList<>();
    private int width;
    private int height;

    public void addFilter(GpuFilter filter) {
        filters.add(filter);
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Only the children are initialized; the group's own pass-through program is never built, and
     * draw never uses it.
     */
    @Override
    public void init() {
        for (GpuFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        int input = textureId;
        for (int i = 0; i < filters.size(); i++) {
            GpuFilter filter = filters.get(i);
            boolean last = i == filters.size() - 1;
            // For three filters, A draws the source into buffer 0, B reads buffer 0 into buffer 1,
            // and C reads buffer 1 into whatever target the caller bound. A single filter uses no
            // buffer, and an empty group draws nothing.
            if (last) {
                filter.draw(input, cubeBuffer, textureBuffer);
            } else {
                if (frameBuffers.size() <= i) {
                    frameBuffers.add(new FrameBuffer());
                }
                FrameBuffer frameBuffer = frameBuffers.get(i);
                frameBuffer.bind(width, height);
                filter.draw(input, cubeBuffer, textureBuffer);
                frameBuffer.unbind();
                input = frameBuffer.getTextureId();
            }
        }
    }

    @Override
    public void destroy() {
        for (GpuFilter filter : filters) {
            filter.destroy();
        }
        if (!frameBuffers.isEmpty()) {
            for (FrameBuffer frameBuffer : frameBuffers) {
                frameBuffer.release();
            }
            // Cleared so that a draw after destroy makes fresh buffers instead of reusing released
            // ones.
            frameBuffers.clear();
        }
    }
}
