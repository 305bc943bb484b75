/*
 * Holds one float and passes it, as the ambiance uniform, to a fragment shader that first changes
 * saturation and then pushes colours toward or away from mid luminance. GpuFilter.draw calls
 * onDrawArraysPre just before the quad is drawn.
 */
package com.prilaren.instories.gpuimage;

import android.opengl.GLES20;

/**
 * Ambiance: saturation and mid-tone contrast together; 0 leaves the image as it is.
 */
public class AmbianceFilter extends GpuFilter {

    /**
     * With ambiance 0.5, saturation is mixed at 2.5 times, a pixel of luminance 0.8 loses 15
     * percent and one of 0.2 gains 15 percent. A negative value still mixes above 1: for example,
     * -1 gives 1.2.
     */
    private static final String SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float ambiance;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main() {\n" +
            "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 grey = vec3(dot(c.rgb, luminanceWeighting));\n" +
            "    lowp vec3 s;\n" +
            "    if (ambiance < 0.0) {\n" +
            "        s = mix(grey, c.rgb, abs(ambiance / 5.0) + 1.0);\n" +
            "    } else {\n" +
            "        s = mix(grey, c.rgb, ambiance * 3.0 + 1.0);\n" +
            "    }\n" +
            "    highp float lum = s.r * 0.3 + s.g * 0.59 + s.b * 0.11;\n" +
            "    gl_FragColor = vec4(s - s * ambiance * (lum - 0.5), c.a);\n" +
            "}\n";

    private float ambiance;

    public AmbianceFilter(float ambiance) {
        super(SHADER);
        this.ambiance = ambiance;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(uniform("ambiance"), ambiance);
    }
}
