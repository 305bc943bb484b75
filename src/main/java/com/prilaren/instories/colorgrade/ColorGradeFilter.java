/*
 * Renders a texture through a GLSL color-grading program in one pass, adjusting exposure,
 * contrast, saturation, tint, temperature, vignette, shadows, highlights, ambiance and brightness.
 * The constructor compiles the program, caches the attribute and uniform locations, then sets
 * defaults that leave exposure, contrast, saturation, tint, temperature, tone and brightness
 * unchanged. Setters only change fields. Each draw call pushes every field to the GPU as a
 * uniform, then draws four vertices as a triangle strip. Curve tables are float arrays that
 * setters and getters share by reference with callers. Construction, draw and release all issue
 * GLES20 calls, so they run on a thread that holds the GL context.
 */
package com.prilaren.instories.colorgrade;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.prilaren.instories.R;
import com.prilaren.instories.util.GlUtil;
import com.prilaren.instories.widget.OKCurvesValue;

import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the GL program handle, the cached shader locations and the CPU-side grading state that
 * draw uploads on every call.
 */
public class ColorGradeFilter {

    /**
     * -1 marks that no program is live; release resets to it, so a second release does nothing.
     */
    private int programId = -1;

    /**
     * RGB components, each 0..1, used to clear the target only when draw is told it renders into a
     * framebuffer; it starts black because Java zero-fills new arrays.
     */
    private float[] clearColor = new float[3];
    /**
     * FIFO of deferred work: runOnDraw appends under this list's lock and runPendingTasks drains
     * it.
     */
    private final LinkedList<Runnable> taskQueue = new LinkedList<>();

    /**
     * Looked up once in initProgram. GL reports -1 for a name the linked program doesn't expose,
     * and glUniform calls on -1 are ignored without error.
     */
    private int
            positionLocation, texCoordLocation, textureLocation,
            texMatrixLocation, texMatrix2Location, vertexMatrixLocation,
            rgbCurveValuesLocation, redCurveValuesLocation, greenCurveValuesLocation, blueCurveValuesLocation,
            exposureLocation, contrastLocation,
            saturationLocation, temperatureLocation, tintLocation, vignetteCenterLocation, vignetteColorLocation, vignetteStartLocation, vignetteEndLocation,
            shadowsLocation, highlightsLocation, ambianceLocation, brightnessLocation, grainLocation;

    /**
     * Curve tables uploaded as float-array uniforms whose own length sets the element count; the
     * shader declares 200 entries for each.
     */
    private float[] rgbCurveValues, blueCurveValues, greenCurveValues, redCurveValues;
    /**
     * Grading parameters in the units draw expects; temperature and tint are rescaled there before
     * upload, the rest go to the shader as they are.
     */
    private float exposure, contrast, saturation, temperature, tint, vignetteStart, vignetteEnd, shadows, highlights, ambiance, brightness, grain;
    /**
     * Compared directly with the fragment's interpolated texture coordinate, so it lives in that
     * same coordinate space.
     */
    private PointF vignetteCenter;
    /**
     * Three RGB components in 0..1, uploaded as a vec3; pixels blend toward it as their distance
     * from the center grows.
     */
    private float[] vignetteColor;

    /**
     * Needs a current GL context, because initProgram compiles and links at once; initDefaults
     * must follow so the arrays exist before the first draw.
     */
    public ColorGradeFilter() {
        initProgram();

        initDefaults();
    }

    /**
     * Per pixel: scale by 2^exposure, stretch around 0.5 by contrast, mix with weighted-luminance
     * grey by saturation, shift the YIQ Q component by tint, blend toward a warm-filter overlay by
     * temperature, fade toward vignetteColor by distance from the center, rescale luminance by the
     * shadow and highlight terms, apply ambiance, then add brightness. For example, exposure 1
     * doubles every channel, and contrast 1.5 maps 0.8 to 0.95.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 outTexCoord;\n" +
            "uniform sampler2D texture;\n" +
            "uniform sampler2D lutTexture;\n" +
            "uniform sampler2D leakTexture;\n" +
            "uniform bool enableLut;\n" +
            "uniform bool enableLightleaks;\n" +
            "uniform float lutIntensity;\n" +
            "uniform float lightleaksIntensity;\n" +
            "uniform lowp float rgbCurveValues[200];\n" +
            "uniform lowp float redCurveValues[200];\n" +
            "uniform lowp float greenCurveValues[200];\n" +
            "uniform lowp float blueCurveValues[200];\n" +
            "uniform highp float exposure;\n" +
            "uniform lowp float contrast;\n" +
            "uniform lowp float saturation;\n" +
            "uniform lowp float temperature;\n" +
            "uniform lowp float tint;\n" +
            "uniform lowp vec2 vignetteCenter;\n" +
            "uniform lowp vec3 vignetteColor;\n" +
            "uniform highp float vignetteStart;\n" +
            "uniform highp float vignetteEnd;\n" +
            "uniform lowp float shadows;\n" +
            "uniform lowp float highlights;\n" +
            "uniform lowp float ambiance;\n" +
            "uniform lowp float brightness;\n" +
            " uniform highp float grain;\n" +
            "\n" +
            "const mediump vec3 luminanceWeightingHighlight = vec3(0.3, 0.3, 0.3);\n" +
            "\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +
            "const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n" +
            "const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n" +
            "const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n" +
            "\n" +
            "highp vec3 rgbToHsl(highp vec3 color)\n" +
            "{\n" +
            "      highp vec3 hsl;\n" +
            "      highp float fmin = min(min(color.r, color.g), color.b);\n" +
            "      highp float fmax = max(max(color.r, color.g), color.b);\n" +
            "      highp float delta = fmax - fmin;\n" +
            "      hsl.z = (fmax + fmin) / 2.0;\n" +
            "      if (delta == 0.0)\n" +
            "      {\n" +
            "          hsl.x = 0.0;\n" +
            "          hsl.y = 0.0;\n" +
            "      }\n" +
            "      else\n" +
            "      {\n" +
            "          if (hsl.z < 0.5) hsl.y = delta / (fmax + fmin);\n" +
            "          else hsl.y = delta / (2.0 - fmax - fmin);\n" +
            "          highp float deltaR = (((fmax - color.r) / 6.0) + (delta / 2.0)) / delta;\n" +
            "          highp float deltaG = (((fmax - color.g) / 6.0) + (delta / 2.0)) / delta;\n" +
            "          highp float deltaB = (((fmax - color.b) / 6.0) + (delta / 2.0)) / delta;\n" +
            "          if (color.r == fmax ) hsl.x = deltaB - deltaG;\n" +
            "          else if (color.g == fmax) hsl.x = (1.0 / 3.0) + deltaR - deltaB;\n" +
            "          else if (color.b == fmax) hsl.x = (2.0 / 3.0) + deltaG - deltaR;\n" +
            "          if (hsl.x < 0.0) hsl.x += 1.0;\n" +
            "          else if (hsl.x > 1.0) hsl.x -= 1.0;\n" +
            "      }\n" +
            "      return hsl;\n" +
            "}\n" +
            "           \n" +
            "highp float hueToRgb(highp float f1, highp float f2, highp float hue)\n" +
            "{\n" +
            "      if (hue < 0.0) hue += 1.0;\n" +
            "      else if (hue > 1.0) hue -= 1.0;\n" +
            "      highp float res;\n" +
            "      if ((6.0 * hue) < 1.0) res = f1 + (f2 - f1) * 6.0 * hue;\n" +
            "      else if ((2.0 * hue) < 1.0) res = f2;\n" +
            "      else if ((3.0 * hue) < 2.0) res = f1 + (f2 - f1) * ((2.0 / 3.0) - hue) * 6.0;\n" +
            "      else res = f1;\n" +
            "      return res;\n" +
            "}\n" +
            "           \n" +
            "highp vec3 hslToRgb(highp vec3 hsl)\n" +
            "{\n" +
            "      highp vec3 rgb;\n" +
            "      if (hsl.y == 0.0)\n" +
            "      {\n" +
            "          rgb = vec3(hsl.z);\n" +
            "      }\n" +
            "      \n" +
            "      else\n" +
            "      {\n" +
            "          highp float f2;\n" +
            "          if (hsl.z < 0.5) f2 = hsl.z * (1.0 + hsl.y);\n" +
            "          else f2 = (hsl.z + hsl.y) - (hsl.y * hsl.z);\n" +
            "          highp float f1 = 2.0 * hsl.z - f2;\n" +
            "          rgb.r = hueToRgb(f1, f2, hsl.x + (1.0/3.0));\n" +
            "          rgb.g = hueToRgb(f1, f2, hsl.x);\n" +
            "          rgb.b = hueToRgb(f1, f2, hsl.x - (1.0/3.0));\n" +
            "      }\n" +
            "      \n" +
            "      return rgb;\n" +
            "}\n" +
            "           \n" +
            "lowp vec3 applyLuminanceCurve(lowp vec3 pixel)\n" +
            "{\n" +
            "      int index = int(clamp(pixel.z / (1.0 / 200.0), 0.0, 199.0));\n" +
            "      highp float value = rgbCurveValues[index];\n" +
            "      highp float grayscale = (smoothstep(0.0, 0.1, pixel.z) * (1.0 - smoothstep(0.8, 1.0, pixel.z)));\n" +
            "      highp float saturation = mix(0.0, pixel.y, grayscale);\n" +
            "      pixel.y = saturation;\n" +
            "      pixel.z = value;\n" +
            "      return pixel;\n" +
            "}\n" +
            "           \n" +
            "lowp vec3 applyRGBCurve(lowp vec3 pixel)\n" +
            "{\n" +
            "      int index = int(clamp(pixel.r / (1.0 / 200.0), 0.0, 199.0));\n" +
            "      highp float value = redCurveValues[index];\n" +
            "      pixel.r = value;\n" +
            "      index = int(clamp(pixel.g / (1.0 / 200.0), 0.0, 199.0));\n" +
            "      value = greenCurveValues[index];\n" +
            "      pixel.g = clamp(value, 0.0, 1.0);\n" +
            "      index = int(clamp(pixel.b / (1.0 / 200.0), 0.0, 199.0));\n" +
            "      value = blueCurveValues[index];\n" +
            "      pixel.b = clamp(value, 0.0, 1.0);\n" +
            "      return pixel;\n" +
            "}\n" +
            "\n" +
            "\n" +
            "void main() {\n" +
            "    lowp vec4 curvesSource = texture2D(texture, outTexCoord);\n" +
            "    lowp vec4 result = curvesSource;\n" +
            "\n" +
            "    lowp vec4 exposureColor = vec4(result.rgb * pow(2.0, exposure), result.w);\n" +
            "\n" +
            "    lowp vec4 contrastColor = vec4(((exposureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), exposureColor.w);\n" +
            "\n" +
            "    lowp float luminance = dot(contrastColor.rgb, luminanceWeighting);\n" +
            "    lowp vec3 greyScaleColor = vec3(luminance);\n" +
            "    lowp vec4 saturationColor = vec4(mix(greyScaleColor, contrastColor.rgb, saturation), contrastColor.w);\n" +
            "\n" +
            "\n" +
            "    mediump vec3 yiq = RGBtoYIQ * saturationColor.rgb; //adjusting tint\n" +
            "    yiq.b = clamp(yiq.b + tint*0.5226*0.1, -0.5226, 0.5226);\n" +
            "    lowp vec3 rgb = YIQtoRGB * yiq;\n" +
            "    lowp vec3 processed = vec3(\n" +
            "          (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))), //adjusting temperature\n" +
            "          (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),\n" +
            "          (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n" +
            "\n" +
            "    lowp vec4 seWenSeDiao = vec4(mix(rgb, processed, temperature), saturationColor.a);\n" +
            "\n" +
            "    lowp float d = distance(outTexCoord, vec2(vignetteCenter.x, vignetteCenter.y));\n" +
            "    lowp float percent = smoothstep(vignetteStart, vignetteEnd, d);\n" +
            "    lowp vec4 vignette = vec4(mix(seWenSeDiao.x, vignetteColor.x, percent), mix(seWenSeDiao.y, vignetteColor.y, percent), mix(seWenSeDiao.z, vignetteColor.z, percent), 1.0);\n" +
            "\n" +
            "    mediump float luminance2 = dot(vignette.rgb, luminanceWeightingHighlight);\n" +
            "    mediump float shadow;\n" +
            "    if (shadows > 0.0) {\n" +
            "        shadow = clamp((pow(luminance2, 1.0/(shadows+1.0)) + (-0.76)*pow(luminance2, 2.0/(shadows+1.0))) - luminance2, 0.0, 1.0);\n" +
            "    } else {\n" +
            "        shadow = clamp((pow(luminance2, 1.0-shadows) + (0.76)*pow(luminance2, 2.0*(1.0-shadows))) - luminance2, -1.0, 0.0);\n" +
            "    }\n" +
            "    \n" +
            "    mediump float highlight;\n" +
            "    if (highlights < 0.0) {\n" +
            "        highlight = clamp((1.0 - (pow(1.0-luminance2, 1.0/(1.0-highlights)) + (-0.8)*pow(1.0-luminance2, 2.0/(1.0-highlights)))) - luminance2, -1.0, 0.0);\n" +
            "    } else {\n" +
            "        highlight = clamp((1.0 - pow(1.0-luminance2, 1.0+highlights) + (-0.8)*pow(1.0-luminance2, 2.0*(1.0+highlights))) - luminance2, 0.0, 1.0);\n" +
            "    }\n" +
            "        \n" +
            "    lowp vec3 rs = vec3(0.0, 0.0, 0.0) + ((luminance2 + shadow + highlight) - 0.0) * ((vignette.rgb - vec3(0.0, 0.0, 0.0))/(luminance2 - 0.0));\n" +
            "    lowp vec4 rsShadow = vec4(rs.rgb, vignette.a);\n" +
            "    lowp float luminance3 = dot(rsShadow.rgb, luminanceWeighting);\n" +
            "    lowp vec3 greyScaleColorFenWei = vec3(luminance3);\n" +
            "\n" +
            "     lowp vec4 fenweiSaturation;\n" +
            "     if (ambiance < 0.0) {\n" +
            "         fenweiSaturation = vec4(mix(greyScaleColorFenWei, rsShadow.rgb, abs(ambiance / 5.0) + 1.0), rsShadow.a);\n" +
            "     } else {\n" +
            "         fenweiSaturation = vec4(mix(greyScaleColorFenWei, rsShadow.rgb, ambiance * 3.0 + 1.0), rsShadow.a);\n" +
            "     }\n" +
            "     \n" +
            "     highp float lum = fenweiSaturation.r * 0.3 + fenweiSaturation.g * 0.59 + fenweiSaturation.b * 0.11;\n" +
            "     lowp vec4 fenweiRs = vec4(fenweiSaturation.r - fenweiSaturation.r * ambiance * (lum - 0.5),\n" +
            "                         fenweiSaturation.g - fenweiSaturation.g * ambiance * (lum - 0.5),\n" +
            "                         fenweiSaturation.b - fenweiSaturation.b * ambiance * (lum - 0.5),\n" +
            "                         fenweiSaturation.a);\n" +
            "     gl_FragColor = vec4((fenweiRs.rgb + vec3(brightness)), fenweiRs.w);\n" +
            "}";

    /**
     * Links the shared vertex shader resource with FRAGMENT_SHADER and caches every location. The
     * names must match the shader sources exactly; otherwise the location is -1 and that input has
     * no effect.
     */
    private void initProgram() {
        programId = GlUtil.createProgram(GlUtil.readRawResource(R.raw.filtertrim_vs), FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "texCoord");
        textureLocation = GLES20.glGetUniformLocation(programId, "texture");
        texMatrixLocation = GLES20.glGetUniformLocation(programId, "texMatrix");
        texMatrix2Location = GLES20.glGetUniformLocation(programId, "texMatrix2");
        vertexMatrixLocation = GLES20.glGetUniformLocation(programId, "vertexMatrix");
        rgbCurveValuesLocation = GLES20.glGetUniformLocation(programId, "rgbCurveValues");
        redCurveValuesLocation = GLES20.glGetUniformLocation(programId, "redCurveValues");
        greenCurveValuesLocation = GLES20.glGetUniformLocation(programId, "greenCurveValues");
        blueCurveValuesLocation = GLES20.glGetUniformLocation(programId, "blueCurveValues");
        exposureLocation = GLES20.glGetUniformLocation(programId, "exposure");
        contrastLocation = GLES20.glGetUniformLocation(programId, "contrast");
        saturationLocation = GLES20.glGetUniformLocation(programId, "saturation");
        temperatureLocation = GLES20.glGetUniformLocation(programId, "temperature");
        tintLocation = GLES20.glGetUniformLocation(programId, "tint");
        vignetteCenterLocation = GLES20.glGetUniformLocation(programId, "vignetteCenter");
        vignetteColorLocation = GLES20.glGetUniformLocation(programId, "vignetteColor");
        vignetteStartLocation = GLES20.glGetUniformLocation(programId, "vignetteStart");
        vignetteEndLocation = GLES20.glGetUniformLocation(programId, "vignetteEnd");
        highlightsLocation = GLES20.glGetUniformLocation(programId, "highlights");
        shadowsLocation = GLES20.glGetUniformLocation(programId, "shadows");
        ambianceLocation = GLES20.glGetUniformLocation(programId, "ambiance");
        brightnessLocation = GLES20.glGetUniformLocation(programId, "brightness");
        grainLocation = GLES20.glGetUniformLocation(programId, "grain");
    }

    /**
     * Fills all four curve tables from the same new OKCurvesValue cache, so they start identical,
     * and their length follows that cache's size.
     */
    private void initDefaults() {
        OKCurvesValue rgbCurvePoints = new OKCurvesValue();
        rgbCurveValues = new float[rgbCurvePoints.getCacheDataPoints().size()];
        redCurveValues = new float[rgbCurvePoints.getCacheDataPoints().size()];
        greenCurveValues = new float[rgbCurvePoints.getCacheDataPoints().size()];
        blueCurveValues = new float[rgbCurvePoints.getCacheDataPoints().size()];
        for (int i = 0; i < rgbCurvePoints.getCacheDataPoints().size(); i++) {
            rgbCurveValues[i] = rgbCurvePoints.getCacheDataPoints().get(i);
            redCurveValues[i] = rgbCurvePoints.getCacheDataPoints().get(i);
            greenCurveValues[i] = rgbCurvePoints.getCacheDataPoints().get(i);
            blueCurveValues[i] = rgbCurvePoints.getCacheDataPoints().get(i);
        }

        // These values pass colour through the first stages: 2^0 = 1, contrast and saturation of 1
        // are identity mixes, and draw maps temperature 5000 to a blend weight of 0.
        exposure = 0;
        contrast = 1;
        saturation = 1;
        temperature = 5000;
        tint = 0;
        vignetteCenter = new PointF(0.5f, 0.5f);
        vignetteColor = new float[]{0, 0, 0};
        // Distances here are in texture-coordinate units; smoothstep over them gives the blend
        // amount toward vignetteColor.
        vignetteStart = 0.75f;
        vignetteEnd = 0.75f;
        // At 0 the shadow term becomes 0.76·L² clamped to [-1, 0] and the highlight term
        // -0.8·(1-L)² clamped to [0, 1]; both are 0 for L in 0..1, so luminance is kept.
        highlights = 0;
        shadows = 0;
        ambiance = 0;
        brightness = 0;
        grain = 0;
    }

    /**
     * Positive values lift dark tones through pow(L, 1/(s+1)). With s = 1 and L = 0.25, the term
     * is 0.5 - 0.19 - 0.25 = 0.06 added to luminance. Negative values take the branch clamped to
     * [-1, 0] and can only darken.
     */
    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    /**
     * Given in the same units as the 5000 default; draw converts it to a blend weight that is
     * steeper below 5000 than above.
     */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    /**
     * Divided by 100 in draw before the shader scales it by 0.05226, so 100 shifts the Q component
     * by about 0.052.
     */
    public void setTint(float tint) {
        this.tint = tint;
    }

    /**
     * Kept by reference, so changing this PointF later moves the vignette on the next draw without
     * another call.
     */
    public void setVignetteCenter(PointF vignetteCenter) {
        this.vignetteCenter = vignetteCenter;
    }

    /**
     * Needs at least three floats, because draw uploads it as one vec3; the array is kept by
     * reference.
     */
    public void setVignetteColor(float[] vignetteColor) {
        this.vignetteColor = vignetteColor;
    }

    /**
     * When start is below end, distances under vignetteStart keep the graded colour and distances
     * beyond vignetteEnd take vignetteColor fully.
     */
    public void setVignetteEnd(float vignetteEnd) {
        this.vignetteEnd = vignetteEnd;
    }

    /**
     * The gap between start and end sets the ring's softness; for example, 0.4 to 0.8 blends
     * halfway at distance 0.6.
     */
    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }

    /**
     * Draws over GlUtil's full-rectangle vertex buffer.
     */
    public void draw(float[] texMatrix, float[] texMatrix2, float[] vertexMatrix, int texture, boolean isFBO) {
        drawWithVertexBuffer(texMatrix, texMatrix2, vertexMatrix, texture, isFBO, GlUtil.FULL_RECTANGLE_BUFFER);
    }

    /**
     * Binds the program, uploads every grading uniform from the current fields, clears if asked,
     * binds the texture to unit 0, sets the three matrices and both attributes, and draws.
     * Afterwards it unbinds the texture and the program.
     */
    public void drawWithVertexBuffer(float[] texMatrix, float[] texMatrix2, float[] vertexMatrix, int texture, boolean isFBO, FloatBuffer vertexBuffer) {
        // A null texture matrix falls back to identity, so callers with no texture transform can
        // pass null.
        if (texMatrix == null) {
            texMatrix = GlUtil.IDENTITY_MATRIX;
        }
        if (texMatrix2 == null) {
            texMatrix2 = GlUtil.IDENTITY_MATRIX;
        }

        // This must come first, because glUniform calls act on the program currently in use.
        GLES20.glUseProgram(programId);
        // Each table is sent whole on every draw, so a new array from a setter takes effect here
        // with no further step.
        GLES20.glUniform1fv(rgbCurveValuesLocation, rgbCurveValues.length, FloatBuffer.wrap(rgbCurveValues));
        GLES20.glUniform1fv(redCurveValuesLocation, redCurveValues.length, FloatBuffer.wrap(redCurveValues));
        GLES20.glUniform1fv(greenCurveValuesLocation, greenCurveValues.length, FloatBuffer.wrap(greenCurveValues));
        GLES20.glUniform1fv(blueCurveValuesLocation, blueCurveValues.length, FloatBuffer.wrap(blueCurveValues));
        GLES20.glUniform1f(exposureLocation, exposure);
        GLES20.glUniform1f(contrastLocation, contrast);
        GLES20.glUniform1f(saturationLocation, saturation);
        // Maps temperature to a blend weight that is 0 at 5000. For example, 4000 gives -1000 ×
        // 0.0004 = -0.4 and 6000 gives 1000 × 0.00006 = 0.06. Values below 5000 push away from the
        // warm overlay far more per unit than values above pull toward it.
        GLES20.glUniform1f(temperatureLocation, (float) ((temperature - 5000.0) * (temperature < 5000 ? 0.0004 : 0.00006)));
        // The shader then adds tint × 0.05226 to Q and clamps the result to ±0.5226.
        GLES20.glUniform1f(tintLocation, (float) (tint / 100.0));
        // A new two-float array is built on each draw, because PointF holds x and y as separate
        // fields.
        GLES20.glUniform2fv(vignetteCenterLocation, 1, new float[]{vignetteCenter.x, vignetteCenter.y}, 0);
        GLES20.glUniform3fv(vignetteColorLocation, 1, FloatBuffer.wrap(vignetteColor));
        GLES20.glUniform1f(vignetteStartLocation, vignetteStart);
        GLES20.glUniform1f(vignetteEndLocation, vignetteEnd);
        GLES20.glUniform1f(highlightsLocation, highlights);
        GLES20.glUniform1f(shadowsLocation, shadows);
        GLES20.glUniform1f(ambianceLocation, ambiance);
        GLES20.glUniform1f(brightnessLocation, brightness);
        GLES20.glUniform1f(grainLocation, grain);

        // Clears only when rendering into an offscreen framebuffer, using the colour from
        // setClearColor with alpha fixed at 1.
        if (isFBO) {
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }

        // Unit 0 matches the value given to the sampler uniform just below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrix2Location, 1, false, texMatrix2, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // A stride of 8 bytes means two floats per vertex, so the buffer holds x,y pairs; texture
        // coordinates come from GlUtil's shared buffer in the same layout.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtil.TEXTURE_BUFFER_COPY);

        // The four vertices form the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Returns the live array, not a copy, so writes into it show up on the next draw; the other
     * three getters behave the same way.
     */
    public float[] getRgbCurveValues() {
        return rgbCurveValues;
    }

    public float[] getBlueCurveValues() {
        return blueCurveValues;
    }

    public float[] getGreenCurveValues() {
        return greenCurveValues;
    }

    public float[] getRedCurveValues() {
        return redCurveValues;
    }

    /**
     * Deletes the program once; after that programId is -1 and any further call returns early.
     */
    public void release() {
        if (programId == -1) {
            return;
        }
        GLES20.glDeleteProgram(programId);
        programId = -1;
    }

    /**
     * Appends under the queue's lock, so any thread may call it; the tasks run later in
     * runPendingTasks, in arrival order.
     */
    protected void runOnDraw(Runnable runnable) {
        synchronized (taskQueue) {
            taskQueue.addLast(runnable);
        }
    }

    /**
     * Drains the queue front to back, including tasks added while draining. An exception from one
     * task is dropped, so the remaining tasks still run.
     */
    protected void runPendingTasks() {
        while (!taskQueue.isEmpty()) {
            try {
                taskQueue.removeFirst().run();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Keeps the array as it is; the next draw uploads it using its own length.
     */
    public void setRgbCurveValues(float[] rgbCurveValues) {
        this.rgbCurveValues = rgbCurveValues;
    }

    /**
     * Positive values raise saturation by a factor of ambiance×3+1 and scale channels down as
     * luminance rises above 0.5. With 0.5, the factor is 2.5, and a pixel with weighted luminance
     * 0.7 loses 0.5×0.2 = 10% per channel. Negative values use |ambiance/5|+1 as the factor.
     */
    public void setAmbiance(float ambiance) {
        this.ambiance = ambiance;
    }

    public void setBlueCurveValues(float[] blueCurveValues) {
        this.blueCurveValues = blueCurveValues;
    }

    /**
     * A null or empty list keeps the current table. Values go into a new array first, so a null
     * element makes unboxing throw; the exception is printed and the old table stays.
     */
    public void setBlueCurveValues(List<Float> blueCurve) {
        if (blueCurve == null || blueCurve.isEmpty()) {
            return;
        }
        float[] blueCurvesArray = new float[blueCurve.size()];
        try {
            for (int i = 0; i < blueCurve.size(); i++) {
                blueCurvesArray[i] = blueCurve.get(i);
            }
            setBlueCurveValues(blueCurvesArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Added to every channel as the last step, after all other grading.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    /**
     * Reads an ARGB int and ignores alpha; for example, 0xFF336699 gives 0x33/255 = 0.2, 0x66/255
     * = 0.4 and 0x99/255 = 0.6.
     */
    public void setClearColor(int color) {
        clearColor[0] = ((0xFF0000 & color) >> 16) / 255f;
        clearColor[1] = ((0xFF00 & color) >> 8) / 255f;
        clearColor[2] = (0xFF & color) / 255f;
    }

    /**
     * Multiplies each channel's distance from 0.5: 1 leaves colour as it is, 0 gives flat
     * mid-grey, and values above 1 push channels outward.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    /**
     * Measured in stops, because the shader multiplies channels by 2^exposure; -1 halves them.
     */
    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public void setGrain(float grain) {
        this.grain = grain;
    }

    public void setGreenCurveValues(float[] greenCurveValues) {
        this.greenCurveValues = greenCurveValues;
    }

    /**
     * Converts the list in the same way as the blue overload, and keeps the old table on null,
     * empty or failing input.
     */
    public void setGreenCurveValues(List<Float> greenCurve) {
        if (greenCurve == null || greenCurve.isEmpty()) {
            return;
        }
        float[] greenCurvesArray = new float[greenCurve.size()];
        try {
            for (int i = 0; i < greenCurve.size(); i++) {
                greenCurvesArray[i] = greenCurve.get(i);
            }
            setGreenCurveValues(greenCurvesArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative values take the branch clamped to [-1, 0] and can only lower luminance; positive
     * ones are clamped to [0, 1] and can only raise it.
     */
    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    public void setRedCurveValues(float[] redCurveValues) {
        this.redCurveValues = redCurveValues;
    }

    /**
     * Converts the list in the same way as the blue overload, and keeps the old table on null,
     * empty or failing input.
     */
    public void setRedCurveValues(List<Float> redCurve) {
        if (redCurve == null || redCurve.isEmpty()) {
            return;
        }
        float[] redCurvesArray = new float[redCurve.size()];
        try {
            for (int i = 0; i < redCurve.size(); i++) {
                redCurvesArray[i] = redCurve.get(i);
            }
            setRedCurveValues(redCurvesArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the list in the same way as the blue overload, and keeps the old table on null,
     * empty or failing input.
     */
    public void setRgbCurveValues(List<Float> rgbCurve) {
        if (rgbCurve == null || rgbCurve.isEmpty()) {
            return;
        }
        float[] rgbCurvesArray = new float[rgbCurve.size()];
        try {
            for (int i = 0; i < rgbCurve.size(); i++) {
                rgbCurvesArray[i] = rgbCurve.get(i);
            }
            setRgbCurveValues(rgbCurvesArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mixes between luminance grey and the colour: 0 gives greyscale, 1 leaves colour unchanged,
     * and values above 1 extrapolate to stronger colour.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
