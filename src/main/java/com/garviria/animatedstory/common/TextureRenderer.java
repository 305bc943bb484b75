/*
 * Draws a full-frame quad textured from either an external OES texture or a regular 2D texture,
 * fixed by useOES at construction. It uses one shader with both samplers and a useOES uniform. The
 * program and uniform locations are set up once in the constructor, which needs a current GL
 * context. Every draw goes through drawInternal, which binds state, draws four vertices and resets
 * its bindings. If shader creation throws, program is -1 and both draw and release do nothing.
 */
package com.garviria.animatedstory.common;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.garviria.instories.R;
import com.prilaren.instories.util.GlUtil;
import com.prilaren.utils.FileUtils;

import java.nio.FloatBuffer;

public class TextureRenderer {
    private boolean blendEnabled;
    public int program;

    private int positionLocation;
    private int texCoordLocation;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    private int oesTextureLocation;
    private int textureLocation;
    private int useOesLocation;

    private boolean useOES;

    /**
     * Locations are looked up even when program is -1; drawInternal then returns early.
     */
    public TextureRenderer(boolean blendEnabled, boolean useOES) {
        try {
            program = GlUtil.createProgram(
                    FileUtils.readRawText(R.raw.blend_vs),
                    FileUtils.readRawText(R.raw.normal_fs)
            );
        } catch (RuntimeException e) {
            program = -1;
        }
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");

        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        oesTextureLocation = GLES20.glGetUniformLocation(program, "textureOES");
        textureLocation = GLES20.glGetUniformLocation(program, "texture");
        useOesLocation = GLES20.glGetUniformLocation(program, "useOES");
        this.useOES = useOES;
        setBlendEnabled(blendEnabled);
    }

    /**
     * Identity for both matrices leaves texture and vertex coordinates unchanged.
     */
    public void drawTexture(int texture) {
        float[] matrix = GlUtil.IDENTITY_MATRIX;
        drawWithMatrices(matrix, matrix, texture);
    }

    public void draw(float[] texMatrix, int texture) {
        drawWithMatrices(texMatrix, GlUtil.IDENTITY_MATRIX, texture);
    }

    public void drawWithMatrices(
            float[] texMatrix, float[] vertexMatrix, int texture) {
        drawInternal(texMatrix, vertexMatrix, texture, GlUtil.FULL_RECTANGLE_BUFFER);
    }

    /**
     * Null matrices fall back to identity, and a null vertex buffer falls back to the full-frame
     * rectangle.
     */
    public void drawInternal(
            float[] texMatrix, float[] vertexMatrix, int texture, FloatBuffer vertexBuffer) {
        if (program == -1) {
            return;
        }
        if (null == texMatrix) {
            texMatrix = GlUtil.IDENTITY_MATRIX;
        }
        if (null == vertexMatrix) {
            vertexMatrix = GlUtil.IDENTITY_MATRIX;
        }
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // OES goes to unit 0 and 2D to unit 1. The sampler not in use gets texture 0, and useOES
        // tells the shader which one to read.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, useOES ? texture : 0);
        GLES20.glUniform1i(oesTextureLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, useOES ? 0 : texture);
        GLES20.glUniform1i(textureLocation, 1);
        GLES20.glUniform1i(useOesLocation, useOES ? 1 : 0);

        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        // A stride of 8 bytes is two floats per vertex. The four vertices draw as a triangle
        // strip.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer != null ? vertexBuffer : GlUtil.FULL_RECTANGLE_BUFFER);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtil.TEXTURE_BUFFER);

        if (blendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (blendEnabled) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        // Attributes, bindings and the program are reset afterwards, so later GL drawing in the
        // same context starts with nothing bound.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program == -1) {
            return;
        }
        GLES20.glDeleteProgram(program);
        program = -1;
    }

    /**
     * GL_ONE with GL_ONE_MINUS_SRC_ALPHA composites premultiplied-alpha color. The blend function
     * is context state set once here, while GL_BLEND itself is enabled only around each draw.
     */
    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
        if (blendEnabled) {
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        }
    }
}
