/*
 * Applies white balance on the GPU. The shader converts the pixel to YIQ, shifts the third
 * component by the tint, converts back, then blends toward a per-channel overlay with the warm
 * colour. The temperature factor sets how far it blends. onDrawArraysPre maps the stored slider
 * values to shader units before each draw.
 */
package com.prilaren.instories.gpuimage;

import android.opengl.GLES20;

/**
 * White balance: tint shifts the Q channel in YIQ, temperature blends toward a warm overlay. 5000
 * and 0 leave the image as it is. The slider values are mapped as ColorGradeFilter maps them.
 */
public class TemperatureFilter extends GpuFilter {

    /**
     * The tint shift is tint × 0.05226 before clamping to ±0.5226. Per channel, the overlay
     * doubles the product with the warm colour below 0.5 and screens above it. A negative
     * temperature factor makes mix move away from the overlay rather than toward it.
     */
    private static final String SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float temperature;\n" +
            "uniform lowp float tint;\n" +
            "const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n" +
            "const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n" +
            "const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n" +
            "void main() {\n" +
            "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec3 yiq = RGBtoYIQ * c.rgb;\n" +
            "    yiq.b = clamp(yiq.b + tint * 0.5226 * 0.1, -0.5226, 0.5226);\n" +
            "    lowp vec3 rgb = YIQtoRGB * yiq;\n" +
            "    lowp vec3 processed = vec3(\n" +
            "        (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))),\n" +
            "        (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),\n" +
            "        (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n" +
            "    gl_FragColor = vec4(mix(rgb, processed, temperature), c.a);\n" +
            "}\n";

    private float temperature;
    private float tint;

    public TemperatureFilter(float temperature, float tint) {
        super(SHADER);
        this.temperature = temperature;
        this.tint = tint;
    }

    /**
     * The shader's blend factor: 2500 gives -1, 5000 gives 0, 10000 gives 0.3.
     */
    static float shaderTemperature(float temperature) {
        // Below 5000 each unit counts 0.0004, above it 0.00006. So 4000 gives -0.4 and 7000 gives
        // 0.12.
        return (float) ((temperature - 5000.0) * (temperature < 5000 ? 0.0004 : 0.00006));
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(uniform("temperature"), shaderTemperature(temperature));
        // Slider tint is divided by 100, so 100 becomes 1 and shifts the component by 0.05226.
        GLES20.glUniform1f(uniform("tint"), (float) (tint / 100.0));
    }
}
