package com.prilaren.instories.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2 helpers of the colour-grade and video code: shared matrices and quad buffers,
 * textures, programs and reading the frame buffer back. Must be called on a thread with a
 * current GL context.
 */
public class GlUtil {

    private static final String TAG = "GlUtil";

    public static final float[] IDENTITY_MATRIX = new float[16];
    /** Mirrors top and bottom. */
    public static final float[] FLIP_Y_MATRIX = new float[16];
    /** Mirrors left and right. */
    public static final float[] FLIP_X_MATRIX = new float[16];

    static {
        android.opengl.Matrix.setIdentityM(IDENTITY_MATRIX, 0);
        android.opengl.Matrix.setIdentityM(FLIP_Y_MATRIX, 0);
        android.opengl.Matrix.scaleM(FLIP_Y_MATRIX, 0, 1f, -1f, 1f);
        android.opengl.Matrix.setIdentityM(FLIP_X_MATRIX, 0);
        android.opengl.Matrix.scaleM(FLIP_X_MATRIX, 0, -1f, 1f, 1f);
    }

    /** A quad covering the whole viewport, as a triangle strip of (x, y) pairs. */
    public static final FloatBuffer FULL_RECTANGLE_BUFFER = createFloatBuffer(new float[]{
            -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /** Texture coordinates matching FULL_RECTANGLE_BUFFER. */
    public static final FloatBuffer TEXTURE_BUFFER = createFloatBuffer(new float[]{
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    /** The same coordinates in a buffer of their own, for a second renderer using them at once. */
    public static final FloatBuffer TEXTURE_BUFFER_COPY = createFloatBuffer(new float[]{
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    /** A new 4x4 identity matrix. */
    public static float[] createMatrix() {
        float[] m = new float[16];
        android.opengl.Matrix.setIdentityM(m, 0);
        return m;
    }

    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static String readRawResource(int rawResId) {
        return FileUtil.readRawText(rawResId);
    }

    /** Compiles and links the two shaders; 0 when either fails (the log says why). */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vs == 0) {
            return 0;
        }
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fs == 0) {
            GLES20.glDeleteShader(vs);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** An external (OES) texture for a SurfaceTexture fed by a decoder or camera. */
    public static int createOesTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        setParams(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, true);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return tex[0];
    }

    /** A 2D texture, with linear filtering when linear is true, else nearest. */
    public static int createTexture(boolean linear) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        setParams(GLES20.GL_TEXTURE_2D, linear);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return tex[0];
    }

    private static void setParams(int target, boolean linear) {
        int filter = linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** Uploads the image file into a new 2D texture; -1 when the file can't be decoded. */
    public static int loadTextureFromPath(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return -1;
        }
        int tex = createTexture(true);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();
        return tex;
    }

    /**
     * Reads width x height pixels of the bound frame buffer into a bitmap. GL's rows run bottom
     * up, so the image is flipped to the usual top-down order.
     */
    public static Bitmap captureBitmap(int width, int height) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        raw.copyPixelsFromBuffer(buffer);
        Matrix flip = new Matrix();
        flip.postScale(1f, -1f);
        Bitmap result = Bitmap.createBitmap(raw, 0, 0, width, height, flip, false);
        if (result != raw) {
            raw.recycle();
        }
        return result;
    }
}
