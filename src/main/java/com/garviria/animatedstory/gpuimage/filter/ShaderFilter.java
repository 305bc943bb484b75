/*
 * Holds one fragment shader and the values it reads; every setter only stores a value, which takes
 * effect at the next draw. draw builds the program the first time, binds the input and extra
 * textures, uploads every uniform and draws a quad into the bound framebuffer. Uniforms the shader
 * doesn't declare are skipped, because a lookup that returns -1 is ignored. draw and release make
 * GL calls, so they need the thread that owns the GL context.
 */
package com.garviria.animatedstory.gpuimage.filter;

import android.opengl.GLES20;

import com.prilaren.instories.util.GlUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One shader pass of an animated template. The fragment shader given samples its input as
 * iChannel0 and the template's textures as iChannel1, iChannel2, ...; it gets the time (iTime) and
 * total length (iDuration) in seconds, the output size (iResolution), the template's shader mode
 * (iMode), each texture's parameters (iParams1, iParams2, ... as vec4) and the named shader
 * parameters as float uniforms of the same names.
 */
public class ShaderFilter {
    /**
     * Passes the position through unchanged, so positions must already be in clip space, and hands
     * the texture coordinate on to the fragment shader.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate;\n" +
            "}\n";

    private final String fragmentShader;
    /**
     * Uploaded as the integer uniform iMode.
     */
    private int mode;
    /**
     * Zero means no program has been built; draw builds one and release resets this to zero.
     */
    private int program;
    private float time;
    private float duration;
    private int width;
    private int height;
    /**
     * Key is the channel index, used both as the sampler suffix and as the texture unit; value is
     * the GL texture id, which release deletes.
     */
    private final Map<Integer, Integer> textures = new HashMap<>();
    /**
     * Key is the texture's channel index, sent as the uniform iParams plus that index.
     */
    private final Map<Integer, float[]> textureParams = new HashMap<>();
    /**
     * Replaced whole by setShaderParams, never merged.
     */
    private Map<String, Float> shaderParams = new HashMap<>();

    public ShaderFilter(String fragmentShader, int mode) {
        this.fragmentShader = fragmentShader;
        this.mode = mode;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public void setShaderParams(Map<String, Float> shaderParams) {
        // The caller's map is kept as given, so later changes to it show at the next draw; null
        // becomes an empty map.
        this.shaderParams = shaderParams == null ? new HashMap<>() : shaderParams;
    }

    public void setTexture(int textureId, int index) {
        textures.put(index, textureId);
    }

    public void setTextureParams(float[] params, int index) {
        textureParams.put(index, params);
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws the pass with inputTexture as iChannel0 into whatever framebuffer is bound.
     */
    public void draw(int inputTexture) {
        // Built here, not in the constructor, so a filter can be made off the GL thread; it is
        // also rebuilt at the next draw after release.
        if (program == 0) {
            program = GlUtil.createProgram(VERTEX_SHADER, fragmentShader);
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(position);
        // Both buffers are read as two floats per vertex with an 8-byte stride, four vertices in
        // all for the strip below.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, GlUtil.FULL_RECTANGLE_BUFFER);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 8, GlUtil.TEXTURE_BUFFER);

        // The input always takes unit 0 and iChannel0; the extra textures take the units of their
        // indexes.
        bindTexture(0, inputTexture);
        for (Map.Entry<Integer, Integer> entry : textures.entrySet()) {
            bindTexture(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Integer, float[]> entry : textureParams.entrySet()) {
            float[] p = entry.getValue();
            int location = GLES20.glGetUniformLocation(program, "iParams" + entry.getKey());
            if (location >= 0 && p != null) {
                // Pads or cuts the array to exactly four values: {0.5, 1} is sent as (0.5, 1, 0,
                // 0), and a six-value array loses its last two.
                float[] v = new float[4];
                System.arraycopy(p, 0, v, 0, Math.min(4, p.length));
                GLES20.glUniform4fv(location, 1, v, 0);
            }
        }
        setFloat("iTime", time);
        setFloat("iDuration", duration);
        int resolution = GLES20.glGetUniformLocation(program, "iResolution");
        if (resolution >= 0) {
            // Width and height go as floats, in pixels.
            GLES20.glUniform2f(resolution, width, height);
        }
        int modeLocation = GLES20.glGetUniformLocation(program, "iMode");
        if (modeLocation >= 0) {
            GLES20.glUniform1i(modeLocation, mode);
        }
        // These are set after iTime and iDuration, so a parameter with one of those names replaces
        // the built-in value.
        for (Map.Entry<String, Float> entry : shaderParams.entrySet()) {
            setFloat(entry.getKey(), entry.getValue());
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled so later draws by other GL code don't read these arrays.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
    }

    private void bindTexture(int index, int textureId) {
        int location = GLES20.glGetUniformLocation(program, "iChannel" + index);
        // A sampler the shader doesn't declare is skipped before any unit is made active.
        if (location < 0) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(location, index);
    }

    private void setFloat(String name, float value) {
        int location = GLES20.glGetUniformLocation(program, name);
        if (location >= 0) {
            GLES20.glUniform1f(location, value);
        }
    }

    /**
     * Deletes the program and the extra textures given through setTexture, not the input texture;
     * texture parameters and named parameters are kept for the next draw.
     */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        for (Integer texture : textures.values()) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        textures.clear();
    }
}
