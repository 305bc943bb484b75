/*
 * Composites the final frame in clip space with a pass-through shader pair that has no matrices.
 * draw clears the target to opaque black, draws the base texture over the whole target, and,
 * unless the overlay id is -1, draws the overlay with source-alpha blending. The overlay uses
 * flipped texture coordinates. drawTexture sets up and resets the program, unit 0 and the
 * attributes on every call, so the two draws share no GL state besides blending.
 */
package com.prilaren.instories.colorgrade;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The final composite: the rendered media texture fills the target, then an overlay uploaded from
 * a Bitmap (top row first, so its texture coordinates are flipped) is alpha-blended over it. An
 * overlay id of -1 draws the base only.
 */
public class OverlayRenderer {

    private static final String VERTEX_SHADER = "" +
            "attribute vec2 position;\n" +
            "attribute vec2 texCoord;\n" +
            "varying vec2 outTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = vec4(position, 0.0, 1.0);\n" +
            "    outTexCoord = texCoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 outTexCoord;\n" +
            "uniform sampler2D texture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(texture, outTexCoord);\n" +
            "}\n";

    /**
     * Order is bottom-left, bottom-right, top-left, top-right, which as a triangle strip forms two
     * triangles covering -1..1.
     */
    private static final FloatBuffer VERTICES = DrawMode.toFloatBuffer(new float[]{
            -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private static final FloatBuffer TEX_COORDS = DrawMode.toFloatBuffer(new float[]{
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    /**
     * Each vertex's v is swapped (0 with 1), so texture row 0 lands at the top of the target.
     */
    private static final FloatBuffer TEX_COORDS_FLIPPED = DrawMode.toFloatBuffer(new float[]{
            0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});

    /**
     * Program creation returns 0 when a shader fails to compile or the program fails to link;
     * release sets this to -1.
     */
    private int programId;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int textureLocation;

    public OverlayRenderer() {
        programId = DrawMode.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "texCoord");
        textureLocation = GLES20.glGetUniformLocation(programId, "texture");
    }

    public void draw(int baseTexture, int overlayTexture) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawTexture(baseTexture, TEX_COORDS);
        if (overlayTexture != -1) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Standard "over" blending: with overlay alpha 0.25, the result is 0.25 of the overlay
            // plus 0.75 of the base.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            drawTexture(overlayTexture, TEX_COORDS_FLIPPED);
            // Turned off again so later drawing on this context is not blended.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Leaves program 0 and nothing bound on unit 0, so each call stands alone.
     */
    private void drawTexture(int texture, FloatBuffer texCoords) {
        GLES20.glUseProgram(programId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, VERTICES);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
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
