/*
 * Holds one factor and uploads it as the contrast uniform each time GpuFilter.draw runs, just
 * before the quad is drawn.
 */
package com.prilaren.instories.gpuimage;

import android.opengl.GLES20;

/**
 * Stretches colours around mid grey; 1 leaves the image as it is.
 */
public class ContrastFilter extends GpuFilter {

    /**
     * With contrast 2 a channel of 0.75 becomes 1.0, 0.25 becomes 0.0 and 0.5 stays; values below
     * 1 flatten colours toward grey. Alpha is kept.
     */
    private static final String SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float contrast;\n" +
            "void main() {\n" +
            "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4((c.rgb - vec3(0.5)) * contrast + vec3(0.5), c.w);\n" +
            "}\n";

    private float contrast;

    public ContrastFilter(float contrast) {
        super(SHADER);
        this.contrast = contrast;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(uniform("contrast"), contrast);
    }
}
