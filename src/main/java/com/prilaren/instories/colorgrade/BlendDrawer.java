/*
 * Draws an OES external texture as a quad over whatever the framebuffer already holds, using
 * blending so the result is the existing pixel scaled by the texture's alpha. The constructor
 * compiles a shader pair read from raw resources and caches its attribute and uniform locations,
 * so it must run on a thread with a current GL context. draw and drawWithBuffer reuse that program
 * on the same context, and release deletes it. The static quad and texture-coordinate buffers are
 * built once and are shared by every instance.
 */
package com.prilaren.instories.colorgrade;

import android.content.res.Resources;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.prilaren.instories.R;
import com.prilaren.utils.AppContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BlendDrawer {

    /**
     * Filled with the 4x4 identity matrix by the static initializer below.
     */
    private static float[] IDENTITY_MATRIX = new float[16];

    /**
     * Clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
     * so the strip triangles (0,1,2) and (1,2,3) cover the whole viewport.
     */
    private static final float[] QUAD_VERTICES = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    /**
     * Paired index by index with QUAD_VERTICES, so the bottom-left corner samples (0,0) and the
     * top-right corner samples (1,1).
     */
    private static final float[] TEX_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    /**
     * Public and shared, with position 0; glVertexAttribPointer reads from the buffer's current
     * position, so anyone who reads it must leave the position at 0.
     */
    public static final FloatBuffer VERTEX_BUFFER = toFloatBuffer(QUAD_VERTICES);
    public static final FloatBuffer TEX_COORD_BUFFER = toFloatBuffer(TEX_COORDS);

    /**
     * -1 means no program; release resets it to -1, so a second release call returns early.
     */
    private int program = -1;
    private int positionLocation = -1;
    private int texCoordLocation = -1;
    private int textureLocation = -1;
    private int texMatrixLocation = -1;
    private int vertexMatrixLocation = -1;

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    public static FloatBuffer toFloatBuffer(float[] data) {
        // Allocates 4 bytes per float, so 8 floats make a 32-byte buffer; GL reads the memory
        // directly, which is why it is direct and in native byte order. position(0) rewinds after
        // put so reads start at the first float, and the cast is needed because position returns
        // Buffer.
        return (FloatBuffer) ByteBuffer.allocateDirect(data.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer().put(data).position(0);
    }

    /**
     * Reads the raw resource through the app-wide context holder and adds '\n' after every line,
     * including the last; returns null if a read throws.
     */
    public static String readShaderSource(int id) {
        Resources resources = AppContextHolder.context.getResources();
        InputStream inputStream = resources.openRawResource(id);

        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);

        StringBuilder sb = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            return null;
        }

        return sb.toString();

    }

    public BlendDrawer() {
        // Compiles and links the vertex and fragment sources through DrawMode.createProgram.
        program = DrawMode.createProgram(readShaderSource(R.raw.blend_vs), readShaderSource(R.raw.blend_egl_fs));

        // These names must match the shader's declarations; a name the linked program lacks yields
        // -1.
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");

        textureLocation = GLES20.glGetUniformLocation(program, "texture");
    }

    /**
     * Both matrices are 16 floats in column-major order (transpose is false); textureId must name
     * an external OES texture because it is bound to that target.
     */
    public void draw(float[] texMatrix, float[] vertexMatrix, int textureId) {
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);
        // The sampler is set to unit 0 to match the GL_TEXTURE0 activated above.
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        // Two floats per vertex, so the stride is 2 * 4 = 8 bytes.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, VERTEX_BUFFER);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, TEX_COORD_BUFFER);

        // Source factor zero and destination factor source alpha give result = dst × srcAlpha. For
        // example, a framebuffer value of 0.8 under texture alpha 0.5 becomes 0.4; the texture's
        // colour never reaches the output.
        GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_ALPHA);
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Blending is switched off right after the draw so later draws on the same context are not
        // multiplied.
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Same as draw, but positions come from the caller's buffer: 4 vertices of 2 floats each, at
     * position 0, in the same strip order as QUAD_VERTICES so each corner keeps its texture
     * coordinate.
     */
    public void drawWithBuffer(float[] texMatrix, float[] vertexMatrix, int textureId, FloatBuffer vertices) {
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, vertices);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, TEX_COORD_BUFFER);
        GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_ALPHA);
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Must run on the context that created the program.
     */
    public void release() {
        if (program == -1) return;
        GLES20.glDeleteProgram(program);
        program = -1;
    }

}
