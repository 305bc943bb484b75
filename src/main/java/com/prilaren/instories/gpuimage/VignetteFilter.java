/*
 * Applies a vignette on the GPU. Each pixel's distance from vignetteCenter passes through
 * smoothstep between start and end, and the result blends the pixel toward the vignette colour
 * while keeping its alpha.
 */
package com.prilaren.instories.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Fades toward vignetteColor between vignetteStart and vignetteEnd, measured as distance from
 * the centre in texture coordinates.
 */
public class VignetteFilter extends GpuFilter {

    /**
     * smoothstep is 0 up to vignetteStart and 1 from vignetteEnd onward. With centre (0.5, 0.5),
     * start 0.3 and end 0.75, a corner lies at a distance of about 0.707 and is blended about 97%
     * toward the colour.
     */
    private static final String SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec2 vignetteCenter;\n" +
            "uniform lowp vec3 vignetteColor;\n" +
            "uniform highp float vignetteStart;\n" +
            "uniform highp float vignetteEnd;\n" +
            "void main() {\n" +
            "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float d = distance(textureCoordinate, vignetteCenter);\n" +
            "    lowp float percent = smoothstep(vignetteStart, vignetteEnd, d);\n" +
            "    gl_FragColor = vec4(mix(c.rgb, vignetteColor, percent), c.a);\n" +
            "}\n";

    private PointF center;
    private float[] color;
    private float start;
    private float end;

    /**
     * center and color are kept as the given objects and read again in onDrawArraysPre, so later
     * changes by the caller take effect there. color needs at least three entries.
     */
    public VignetteFilter(PointF center, float[] color, float start, float end) {
        super(SHADER);
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform2f(uniform("vignetteCenter"), center.x, center.y);
        GLES20.glUniform3f(uniform("vignetteColor"), color[0], color[1], color[2]);
        GLES20.glUniform1f(uniform("vignetteStart"), start);
        GLES20.glUniform1f(uniform("vignetteEnd"), end);
    }
}
