/*
 * Adjusts shadows and highlights on the GPU. The fragment shader takes a luminance, derives a
 * shadow offset and a highlight offset from it, then rescales the pixel's colour so that its
 * luminance moves by their sum. Both values are fixed at construction and uploaded in
 * onDrawArraysPre.
 */
package com.prilaren.instories.gpuimage;

import android.opengl.GLES20;

/**
 * Lifts or darkens shadows and highlights by luminance; 0 and 0 leave the image as it is.
 */
public class HighlightShadowFilter extends GpuFilter {

    /**
     * Luminance weighs each channel by 0.3, so white gives 0.9. With shadows 0 the else branch
     * yields 0.76·l², which clamping to [-1, 0] turns into 0. With highlights 0 the else branch
     * yields -0.8·(1-l)², which clamping to [0, 1] turns into 0. That is why 0 and 0 change
     * nothing. Positive shadows only add light and negative highlights only remove it. The
     * max(luminance, 0.0001) keeps black pixels from dividing by zero.
     */
    private static final String SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float shadows;\n" +
            "uniform lowp float highlights;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);\n" +
            "void main() {\n" +
            "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump float luminance = dot(c.rgb, luminanceWeighting);\n" +
            "    mediump float shadow;\n" +
            "    if (shadows > 0.0) {\n" +
            "        shadow = clamp((pow(luminance, 1.0/(shadows+1.0)) + (-0.76)*pow(luminance, 2.0/(shadows+1.0))) - luminance, 0.0, 1.0);\n" +
            "    } else {\n" +
            "        shadow = clamp((pow(luminance, 1.0-shadows) + (0.76)*pow(luminance, 2.0*(1.0-shadows))) - luminance, -1.0, 0.0);\n" +
            "    }\n" +
            "    mediump float highlight;\n" +
            "    if (highlights < 0.0) {\n" +
            "        highlight = clamp((1.0 - (pow(1.0-luminance, 1.0/(1.0-highlights)) + (-0.8)*pow(1.0-luminance, 2.0/(1.0-highlights)))) - luminance, -1.0, 0.0);\n" +
            "    } else {\n" +
            "        highlight = clamp((1.0 - pow(1.0-luminance, 1.0+highlights) + (-0.8)*pow(1.0-luminance, 2.0*(1.0+highlights))) - luminance, 0.0, 1.0);\n" +
            "    }\n" +
            "    lowp vec3 rs = (luminance + shadow + highlight) * (c.rgb / max(luminance, 0.0001));\n" +
            "    gl_FragColor = vec4(rs, c.a);\n" +
            "}\n";

    private float shadows;
    private float highlights;

    public HighlightShadowFilter(float shadows, float highlights) {
        super(SHADER);
        this.shadows = shadows;
        this.highlights = highlights;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(uniform("shadows"), shadows);
        GLES20.glUniform1f(uniform("highlights"), highlights);
    }
}
