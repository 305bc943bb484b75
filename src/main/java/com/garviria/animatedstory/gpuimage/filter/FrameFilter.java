package com.garviria.animatedstory.gpuimage.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's per-frame shader chain: a FilterGroup of ShaderPasses that draws as soon as it is
 * given the frame's input texture.
 */
public class FrameFilter extends FilterGroup {
    private final List<ShaderPass> passes;

    public FrameFilter(List<ShaderPass> passes) {
        super(new ArrayList<>(passes));
        this.passes = passes;
    }

    public void setSize(int width, int height) {
        setOutputSize(width, height);
    }

    public void setCurrentTime(float seconds) {
        setTime(seconds);
    }

    public void setDuration(float seconds) {
        for (ShaderPass pass : passes) {
            pass.setDuration(seconds);
        }
    }

    public void setOutputMode(int mode) {
        for (ShaderPass pass : passes) {
            pass.setMode(mode);
        }
    }

    /**
     * Draws the chain for this frame with the given texture as its input.
     */
    public void setInputTexture(int textureId) {
        draw(textureId);
    }
}
