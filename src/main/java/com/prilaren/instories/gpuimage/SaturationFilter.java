/*
 * Changes saturation on the GPU by blending each pixel between its grey luminance and its own
 * colour, by the saturation value uploaded before a draw.
 */
package com.prilaren.instories.gpuimage;

import android.opengl.GLES20;

/**
 * Mixes with Rec. 709 luminance; 1 leaves the image as it is, 0 makes it grey.
 */
public class SaturationFilter extends GpuFilter {

    /**
     * GLSL mix is not clamped, so values above 1 push colours further from grey, and 0.5 lands
     * halfway between grey and the original.
     */
    private static final String SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float saturation;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main() {\n" +
            "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float luminance = dot(c.rgb, luminanceWeighting);\n" +
            "    gl_FragColor = vec4(mix(vec3(luminance), c.rgb, saturation), c.w);\n" +
            "}\n";

    private float saturation;

    public SaturationFilter(float saturation) {
        super(SHADER);
        this.saturation = saturation;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(uniform("saturation"), saturation);
    }
}
