/*
 * Holds one GL program, built lazily from a shared vertex shader and a fragment shader supplied by
 * the class, and draws a textured quad with it. draw builds the program on first use on the
 * current GL thread. It then binds positions and texture coordinates at two floats per vertex,
 * binds the input on texture unit 0, and runs the subclass hook. Finally it draws four vertices as
 * a triangle strip. destroy deletes the program, and a later draw builds it again.
 */
package com.garviria.animatedstory.gpuimage;

import android.opengl.GLES20;

import com.prilaren.instories.util.GlUtil;

import java.nio.FloatBuffer;

/**
 * A filter that draws its input texture unchanged; the base of the photo filters. Subclasses give
 * another fragment shader and set their own uniforms in onDrawExtras.
 */
public class PassThroughFilter {
    /**
     * Positions go straight to gl_Position with no matrix, so the vertex buffers hold clip-space
     * coordinates.
     */
    protected static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate;\n" +
            "}\n";
    protected static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    private final String fragmentShader;
    /**
     * 0 means no program exists yet. draw builds it, and destroy resets it to 0.
     */
    protected int program;

    public PassThroughFilter() {
        this(FRAGMENT_SHADER);
    }

    protected PassThroughFilter(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    /**
     * Draws the texture into the bound framebuffer with the given vertex and texture coordinates.
     */
    public void draw(int textureId, FloatBuffer vertices, FloatBuffer textureCoordinates) {
        if (program == 0) {
            program = GlUtil.createProgram(VERTEX_SHADER, fragmentShader);
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // glVertexAttribPointer reads from the buffer's current position. Rewinding here makes
        // shared buffers work even if another user has moved them.
        vertices.position(0);
        textureCoordinates.position(0);
        GLES20.glEnableVertexAttribArray(position);
        // A stride of 8 bytes is two floats per vertex. Each buffer must therefore hold 4
        // vertices, which is 8 floats.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 8, textureCoordinates);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        // Runs with the program in use and unit 0 bound, so subclasses can set uniforms and extra
        // texture units here.
        onDrawExtras();
        // Four vertices as a strip make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
    }

    protected void onDrawExtras() {
    }

    /**
     * The program can only be deleted on the GL thread that created it. Filters that own other GL
     * objects delete them in their override.
     */
    public void destroy() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
