/*
 * Draws an OES external texture as a quad, using a shader pair read through GlUtil. It sets no
 * blend state, so pixels are overwritten unless blending is already enabled on the context. The
 * constructor compiles the program and caches its locations, so it must run with a current GL
 * context. Both draw methods always pass GlUtil.IDENTITY_MATRIX as the vertex matrix, so only the
 * texture matrix varies per call.
 */
package com.prilaren.instories.colorgrade;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.prilaren.instories.R;
import com.prilaren.instories.util.GlUtil;

import java.nio.FloatBuffer;

public class TextureDrawer {
    private int program = -1;
    private int positionLocation = -1;
    private int texCoordLocation = -1;
    private int textureLocation = -1;
    private int texMatrixLocation = -1;
    private int vertexMatrixLocation = -1;

    /**
     * Locations for names the shader does not declare come back as -1.
     */
    public TextureDrawer() {
        program = GlUtil.createProgram(GlUtil.readRawResource(R.raw.format_vs), GlUtil.readRawResource(R.raw.format_fs));

        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");

        textureLocation = GLES20.glGetUniformLocation(program, "texture");
    }

    /**
     * Draws the full rectangle from GlUtil's shared buffers; texMatrix is 16 floats in
     * column-major order, and textureId must be an external OES texture.
     */
    public void draw(float[] texMatrix, int textureId) {
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        // The identity vertex matrix leaves positions unchanged, so the quad lands exactly where
        // the buffer puts it.
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtil.IDENTITY_MATRIX, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, GlUtil.FULL_RECTANGLE_BUFFER);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, GlUtil.TEXTURE_BUFFER);

        // Whatever blend state the context holds applies here; BlendDrawer disables its own
        // blending after each draw.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * vertices must hold 4 points of 2 floats at position 0, in the strip order of
     * GlUtil.TEXTURE_BUFFER's coordinates.
     */
    public void drawWithBuffer(float[] texMatrix, int textureId, FloatBuffer vertices) {
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtil.IDENTITY_MATRIX, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, vertices);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, GlUtil.TEXTURE_BUFFER);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Must be called on the context that created the program; a second call returns early because
     * program is back at -1.
     */
    public void release() {
        if (program == -1) return;
        GLES20.glDeleteProgram(program);
        program = -1;
    }
}
