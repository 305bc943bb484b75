/*
 * Wraps one GL program. init compiles it once and caches the attribute and uniform locations. draw
 * binds the input on unit 0, points the attributes at the caller's quad buffers, lets the subclass
 * set uniforms and then draws. destroy deletes the program and runs the subclass cleanup;
 * subclasses hook in through onInitialized, onDrawArraysPre and onDestroy, and FilterGroup2
 * overrides init, draw and destroy to chain its children.
 */
package com.prilaren.instories.gpuimage;

import android.opengl.GLES20;

import com.prilaren.instories.colorgrade.DrawMode;

import java.nio.FloatBuffer;

/**
 * Base of the image filters that GpuRenderer runs: one program drawing a sampler2D named
 * inputImageTexture over a quad. Subclasses set their own uniforms in onDrawArraysPre. init and
 * draw need a current GL context; destroy may be called again, later, with none.
 */
public class GpuFilter {

    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}\n";

    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    private final String fragmentShader;
    protected int program;
    private int positionLocation;
    private int texCoordLocation;
    private int inputTextureLocation;
    /**
     * Guards init and destroy so that repeated calls do nothing. destroy clears it, so a later
     * init builds the program again.
     */
    private boolean initialized;

    public GpuFilter() {
        this(NO_FILTER_FRAGMENT_SHADER);
    }

    public GpuFilter(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public void init() {
        if (initialized) {
            return;
        }
        program = DrawMode.createProgram(VERTEX_SHADER, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        initialized = true;
        onInitialized();
    }

    protected void onInitialized() {
    }

    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        // glVertexAttribPointer reads from each buffer's current position, so both buffers are
        // rewound; GpuRenderer shares static buffers across every draw.
        cubeBuffer.position(0);
        // Two floats per vertex, tightly packed with stride 0.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
        // Called after glUseProgram and the input binding, so a subclass's uniform calls go to
        // this program and can use other texture units.
        onDrawArraysPre();
        // Four vertices drawn as a triangle strip make the two triangles of the full quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void onDrawArraysPre() {
    }

    public void destroy() {
        if (!initialized) {
            return;
        }
        // Cleared before deleting, so a second destroy returns at once; onDestroy runs after the
        // program is gone.
        initialized = false;
        GLES20.glDeleteProgram(program);
        onDestroy();
    }

    protected void onDestroy() {
    }

    /**
     * Looked up on every call, not cached. It returns -1 for a name the program lacks, and GL
     * ignores uniform calls at -1.
     */
    protected int uniform(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }
}
