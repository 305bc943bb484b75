/*
 * Holds one exposure in stops and uploads it as a uniform each time GpuFilter.draw runs, just
 * before the quad is drawn.
 */
package com.prilaren.instories.gpuimage;

import android.opengl.GLES20;

/**
 * Scales RGB by 2^exposure; 0 leaves the image as it is.
 */
public class ExposureFilter extends GpuFilter {

    /**
     * Exposure 1 doubles each channel, so 0.3 becomes 0.6, and -1 halves it. Alpha is kept, and
     * results above 1 clamp in an 8-bit target.
     */
    private static final String SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float exposure;\n" +
            "void main() {\n" +
            "    highp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(c.rgb * pow(2.0, exposure), c.w);\n" +
            "}\n";

    private float exposure;

    public ExposureFilter(float exposure) {
        super(SHADER);
        this.exposure = exposure;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(uniform("exposure"), exposure);
    }
}
