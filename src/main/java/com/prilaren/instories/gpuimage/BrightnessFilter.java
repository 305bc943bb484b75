/*
 * Holds one offset and uploads it as the brightness uniform each time GpuFilter.draw runs, just
 * before the quad is drawn.
 */
package com.prilaren.instories.gpuimage;

import android.opengl.GLES20;

/**
 * Adds brightness to each channel; 0 leaves the image as it is.
 */
public class BrightnessFilter extends GpuFilter {

    /**
     * Alpha is kept. With brightness 0.1 a channel of 0.5 becomes 0.6, and results above 1 are
     * clamped when written to an 8-bit target.
     */
    private static final String SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float brightness;\n" +
            "void main() {\n" +
            "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(c.rgb + vec3(brightness), c.w);\n" +
            "}\n";

    private float brightness;

    public BrightnessFilter(float brightness) {
        super(SHADER);
        this.brightness = brightness;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(uniform("brightness"), brightness);
    }
}
