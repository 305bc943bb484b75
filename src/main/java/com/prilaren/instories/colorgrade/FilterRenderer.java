/*
 * Runs the filter pass. The constructor builds a program from a raw vertex shader resource and the
 * inline fragment shader, so it needs a current GL context, and it looks up every attribute and
 * uniform location once. Each draw binds the source texture to unit 0, the LUT to unit 1 and the
 * leak texture to unit 2, sets the flags, intensities and matrices, and draws a four-vertex strip
 * over GlUtil's full rectangle. Afterwards only unit 0 is unbound and the program is reset to 0.
 * The clear colour stored by setClearColor is used only when isFBO is true.
 */
package com.prilaren.instories.colorgrade;

import android.opengl.GLES20;

import com.prilaren.instories.R;
import com.prilaren.instories.util.GlUtil;

import java.nio.FloatBuffer;

/**
 * The filter pass: a 512x512 colour lookup table (8x8 tiles of 64x64) mixed in by lutIntensity,
 * then a light-leak texture screened over the result by leakIntensity. A texture id of -1 skips
 * that step.
 */
public class FilterRenderer {

    /**
     * Example for blue 0.5: blue = 31.5, and tile 31 sits at column 7, row 3 (31 / 8 floors to 3,
     * 31 - 24 = 7), while tile 32 sits at column 0, row 4. In each 0.125-wide tile, the half-texel
     * offset and the span of 0.125 - 1/512 keep the red/green sample inside the tile. The two
     * lookups are then mixed by fract(blue) = 0.5. The screen blend 1 - (1 - a)(1 - b) never
     * darkens inputs that lie in 0..1, and the source alpha is passed through unchanged.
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
            "void main() {\n" +
            "    vec4 color = texture2D(texture, outTexCoord);\n" +
            "    vec3 rgb = color.rgb;\n" +
            "    if (enableLut) {\n" +
            "        float blue = rgb.b * 63.0;\n" +
            "        vec2 q1;\n" +
            "        q1.y = floor(floor(blue) / 8.0);\n" +
            "        q1.x = floor(blue) - q1.y * 8.0;\n" +
            "        vec2 q2;\n" +
            "        q2.y = floor(ceil(blue) / 8.0);\n" +
            "        q2.x = ceil(blue) - q2.y * 8.0;\n" +
            "        vec2 p1 = (q1 * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * rgb.rg);\n" +
            "        vec2 p2 = (q2 * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * rgb.rg);\n" +
            "        vec3 c1 = texture2D(lutTexture, p1).rgb;\n" +
            "        vec3 c2 = texture2D(lutTexture, p2).rgb;\n" +
            "        rgb = mix(rgb, mix(c1, c2, fract(blue)), lutIntensity);\n" +
            "    }\n" +
            "    if (enableLightleaks) {\n" +
            "        vec3 leak = texture2D(leakTexture, outTexCoord).rgb;\n" +
            "        vec3 screen = 1.0 - (1.0 - rgb) * (1.0 - leak);\n" +
            "        rgb = mix(rgb, screen, lightleaksIntensity);\n" +
            "    }\n" +
            "    gl_FragColor = vec4(rgb, color.a);\n" +
            "}\n";

    /**
     * -1 means released, which release checks.
     */
    private int programId = -1;
    /**
     * RGB in 0..1; defaults to white until setClearColor is called.
     */
    private float[] clearColor = new float[]{1f, 1f, 1f};

    /**
     * Filled once by the constructor; GL ignores uniform calls made with a location of -1 from a
     * name the program lacks.
     */
    private int positionLocation, texCoordLocation, textureLocation, lutTextureLocation, leakTextureLocation,
            enableLutLocation, enableLeakLocation, lutIntensityLocation, leakIntensityLocation,
            texMatrixLocation, texMatrix2Location, vertexMatrixLocation;

    public FilterRenderer() {
        programId = GlUtil.createProgram(GlUtil.readRawResource(R.raw.filtertrim_vs), FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "texCoord");
        textureLocation = GLES20.glGetUniformLocation(programId, "texture");
        lutTextureLocation = GLES20.glGetUniformLocation(programId, "lutTexture");
        leakTextureLocation = GLES20.glGetUniformLocation(programId, "leakTexture");
        enableLutLocation = GLES20.glGetUniformLocation(programId, "enableLut");
        enableLeakLocation = GLES20.glGetUniformLocation(programId, "enableLightleaks");
        lutIntensityLocation = GLES20.glGetUniformLocation(programId, "lutIntensity");
        leakIntensityLocation = GLES20.glGetUniformLocation(programId, "lightleaksIntensity");
        // These three matrices are read by the vertex shader resource, not by FRAGMENT_SHADER.
        texMatrixLocation = GLES20.glGetUniformLocation(programId, "texMatrix");
        texMatrix2Location = GLES20.glGetUniformLocation(programId, "texMatrix2");
        vertexMatrixLocation = GLES20.glGetUniformLocation(programId, "vertexMatrix");
    }

    /**
     * Reads the low 24 bits as RGB, as ColorGradeFilter does.
     */
    public void setClearColor(int color) {
        // Each channel is masked before shifting, so the alpha byte and the sign bit are ignored;
        // for example, 0x336699 gives 51/255 = 0.2, 102/255 = 0.4 and 153/255 = 0.6.
        clearColor[0] = ((0xFF0000 & color) >> 16) / 255f;
        clearColor[1] = ((0xFF00 & color) >> 8) / 255f;
        clearColor[2] = (0xFF & color) / 255f;
    }

    /**
     * Null texture matrices mean identity. isFBO clears the target with the clear colour first.
     */
    public void draw(float[] texMatrix, float[] texMatrix2, float[] vertexMatrix, int texture,
                     int lutTexture, int leakTexture, float lutIntensity, float leakIntensity, boolean isFBO) {
        // Only the two texture matrices fall back to identity; vertexMatrix is passed on as given.
        drawWithVertexBuffer(texMatrix, texMatrix2, vertexMatrix, texture, lutTexture, leakTexture,
                lutIntensity, leakIntensity, isFBO, GlUtil.FULL_RECTANGLE_BUFFER);
    }

    private void drawWithVertexBuffer(float[] texMatrix, float[] texMatrix2, float[] vertexMatrix, int texture,
                                      int lutTexture, int leakTexture, float lutIntensity, float leakIntensity,
                                      boolean isFBO, FloatBuffer vertexBuffer) {
        if (texMatrix == null) {
            texMatrix = GlUtil.IDENTITY_MATRIX;
        }
        if (texMatrix2 == null) {
            texMatrix2 = GlUtil.IDENTITY_MATRIX;
        }
        GLES20.glUseProgram(programId);
        if (isFBO) {
            // The clear alpha is always 1, whatever the colour argument holds above its low 24
            // bits.
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureLocation, 0);

        // Only -1 disables a step; any other id, 0 included, turns it on.
        boolean lut = lutTexture != -1;
        GLES20.glUniform1i(enableLutLocation, lut ? 1 : 0);
        // When the LUT is off, unit 1 is left as it is, and the shader branch that samples it is
        // skipped.
        if (lut) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
            GLES20.glUniform1i(lutTextureLocation, 1);
        }
        boolean leak = leakTexture != -1;
        GLES20.glUniform1i(enableLeakLocation, leak ? 1 : 0);
        if (leak) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, leakTexture);
            GLES20.glUniform1i(leakTextureLocation, 2);
        }
        // Each intensity is a mix weight: 0 keeps the colour from before that step, and 1 applies
        // the step fully.
        GLES20.glUniform1f(lutIntensityLocation, lutIntensity);
        GLES20.glUniform1f(leakIntensityLocation, leakIntensity);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrix2Location, 1, false, texMatrix2, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        // A stride of 8 bytes is two floats per vertex, in both the position buffer and the
        // texture-coordinate buffer.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtil.TEXTURE_BUFFER_COPY);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        // Units 1 and 2 keep their LUT and leak bindings after the draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // Makes repeated release calls harmless.
        if (programId == -1) {
            return;
        }
        GLES20.glDeleteProgram(programId);
        programId = -1;
    }
}
