/*
 * Adds film grain on the GPU: the fragment shader offsets each pixel's red, green and blue by one
 * shared pseudo-random amount, scaled by the grain value that onDrawArraysPre uploads before a
 * draw.
 */
package com.prilaren.instories.gpuimage;

import android.opengl.GLES20;

/**
 * Film grain: adds per-pixel noise scaled by grain; 0 leaves the image as it is.
 */
public class GrainFilter extends GpuFilter {

    /**
     * The noise depends only on the texture coordinate, so a pixel gets the same offset on every
     * draw. It lies in [-0.5, 0.5) times grain, so grain 0.2 moves a channel by at most 0.1. Alpha
     * is passed through unchanged.
     */
    private static final String SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float grain;\n" +
            "highp float rand(highp vec2 co) {\n" +
            "    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "}\n" +
            "void main() {\n" +
            "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float noise = (rand(textureCoordinate) - 0.5) * grain;\n" +
            "    gl_FragColor = vec4(c.rgb + vec3(noise), c.a);\n" +
            "}\n";

    private float grain;

    public GrainFilter(float grain) {
        super(SHADER);
        this.grain = grain;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(uniform("grain"), grain);
    }
}
