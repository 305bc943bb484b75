/*
 * Draws a 2D texture onto a quad with OpenGL ES 2.0, building a pass-through shader program the
 * first time draw runs. Corners go through vertexMatrix and texture coordinates through
 * textureMatrix, so callers move or reorient the image with setVertexMatrix, setTextureMatrix and
 * setVertexCoords before calling draw. Each setter copies into a Java array and writes it into the
 * matching FloatBuffer, which draw rewinds and uploads on every call. Every GL call here needs a
 * current GL context on the calling thread. After release, the next draw builds the program again.
 */
package com.prilaren.instories.colorgrade;

import android.opengl.GLES20;

import com.prilaren.instories.util.GlUtil;

import java.nio.FloatBuffer;

public class TextureDrawer2 {
    /**
     * Texture coordinates are widened to vec4(s, t, 0, 1) so a 4x4 matrix can also translate them,
     * and only .xy is kept for the fragment stage.
     */
    private static final String VERTEX_SHADER =
              "precision highp float;"
            + "attribute vec4 position;\n"
            + "attribute vec2 textureCoordinate;\n"
            + "varying vec2 vTextureCoordinate;"
            + "uniform mat4 vertexMatrix;"
            + "uniform mat4 textureMatrix;"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = vertexMatrix * position;\n"
            + "    vTextureCoordinate = (textureMatrix * vec4(textureCoordinate, 0.0, 1.0)).xy;"
            + "}";

    /**
     * Samples the texture at the interpolated coordinate with no color change.
     */
    private static final String FRAGMENT_SHADER =
              "precision highp float;"
            + "varying vec2 vTextureCoordinate;"
            + "uniform sampler2D texture;"
            + "void main()\n"
            + "{\n"
            + "     gl_FragColor = texture2D(texture, vTextureCoordinate);\n"
            + "}";

    /**
     * Zero means no program exists yet; ensureProgram and release both depend on this sentinel.
     */
    private int programId = 0;

    /**
     * Four corners as (x, y, z, w), ordered top-left, bottom-left, bottom-right, top-right, so a
     * triangle fan covers the whole clip-space square from -1 to 1.
     */
    private final float[] vertexCoords = {-1, 1, 0, 1,
            -1, -1, 0, 1,
            1, -1, 0, 1,
            1, 1, 0, 1};
    private final FloatBuffer vertexCoordsBuffer= GlUtil.createFloatBuffer(vertexCoords);
    /**
     * Matches the corner order above, so the top-left corner samples (0, 1) and the bottom-right
     * corner samples (1, 0).
     */
    private final float[] texCoords = {0, 1,
            0, 0,
            1, 0,
            1, 1};
    private final FloatBuffer texCoordsBuffer = GlUtil.createFloatBuffer(texCoords);
    private final float[] vertexMatrix = GlUtil.createMatrix();
    private final FloatBuffer vertexMatrixBuffer = GlUtil.createFloatBuffer(vertexMatrix);
    private final float[] textureMatrix = GlUtil.createMatrix();
    private final FloatBuffer textureMatrixBuffer = GlUtil.createFloatBuffer(textureMatrix);

    /**
     * Builds the program only while programId is 0, so later draws reuse it and a draw after
     * release builds a new one.
     */
    private void ensureProgram() {
        if (programId == 0) {
            programId = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }
    }


    /**
     * @param texture 纹理id
     */

    public void draw(int texture) {
        ensureProgram();
        GLES20.glUseProgram(programId);

        // With -1 no texture is bound and the sampler keeps its default unit 0, so whatever
        // texture is already bound on unit 0 is drawn.
        if (texture != -1) {
            int uniformTextureLocation = GLES20.glGetUniformLocation(programId, "texture");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(uniformTextureLocation, 0);
        }

        int uniformVertexLocation = GLES20.glGetUniformLocation(programId, "vertexMatrix");
        // The setters' put leaves the buffer position at the end, and glUniformMatrix4fv reads
        // from the current position, so the buffer must be rewound first.
        vertexMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(uniformVertexLocation, 1, false, vertexMatrixBuffer);

        int uniformTexturelocation = GLES20.glGetUniformLocation(programId, "textureMatrix");
        textureMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(uniformTexturelocation, 1, false, textureMatrixBuffer);

        int vertexCoordHandler = GLES20.glGetAttribLocation(programId, "position");
        vertexCoordsBuffer.position(0);
        GLES20.glVertexAttribPointer(vertexCoordHandler, 4, GLES20.GL_FLOAT,
                false, 4 * 4, vertexCoordsBuffer);

        int texCoordHandler = GLES20.glGetAttribLocation(programId, "textureCoordinate");
        texCoordsBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordHandler, 4, GLES20.GL_FLOAT,
                false, 4 * 2, texCoordsBuffer);

        // Attributes are enabled only for this draw, and the program is unbound afterwards, so no
        // state from this class is left behind.
        GLES20.glEnableVertexAttribArray(vertexCoordHandler);
        GLES20.glEnableVertexAttribArray(texCoordHandler);
        // A fan over 4 vertices forms the triangles (0,1,2) and (0,2,3), which together fill the
        // quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(vertexCoordHandler);
        GLES20.glDisableVertexAttribArray(texCoordHandler);
        GLES20.glUseProgram(0);
    }

    public void release() {
        GLES20.glDeleteProgram(programId);
        programId = 0;
    }

    public void setTextureMatrix(float[] matrix) {
        // Copies exactly 16 floats, so matrix needs at least 16 values. GL reads them column-major
        // because transpose is false.
        System.arraycopy(matrix, 0, textureMatrix, 0, 16);
        textureMatrixBuffer.position(0);
        textureMatrixBuffer.put(textureMatrix);
    }

    public void setVertexMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, vertexMatrix, 0, 16);
        vertexMatrixBuffer.position(0);
        vertexMatrixBuffer.put(vertexMatrix);
    }

    public void setVertexCoords(float[] v0, float[] v1,  float[] v2, float[] v3) {
        // Replaces only x and y of each corner, at offsets 0, 4, 8 and 12, and keeps z = 0 and w =
        // 1. Each vN needs at least two floats, and the order should match texCoords.
        System.arraycopy(v0, 0, vertexCoords, 0, 2);
        System.arraycopy(v1, 0, vertexCoords, 4, 2);
        System.arraycopy(v2, 0, vertexCoords, 8, 2);
        System.arraycopy(v3, 0, vertexCoords, 12, 2);

        vertexCoordsBuffer.position(0);
        vertexCoordsBuffer.put(vertexCoords);
    }
}
