/*
 * Holds an intensity and a leak bitmap. On each draw, onDrawArraysPre uploads the bitmap once as a
 * second texture on unit 3 and sets the enabled flag and intensity, and the shader screen-blends
 * the two images. onDestroy deletes the uploaded texture when GpuFilter.destroy runs.
 */
package com.prilaren.instories.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Screens a light-leak image over the input, mixed in by intensity; 0 or no leak bitmap leaves
 * the image as it is.
 */
public class GPUImageLightLeaksFilter extends GpuFilter {

    /**
     * Screen with c 0.5 and leak 0.4 gives 1 - 0.5 * 0.6 = 0.7, and intensity 0.5 then yields 0.6.
     * Alpha comes from the input.
     */
    private static final String SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float intensity;\n" +
            "uniform bool enabled;\n" +
            "void main() {\n" +
            "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    if (!enabled) { gl_FragColor = c; return; }\n" +
            "    lowp vec3 leak = texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
            "    lowp vec3 screen = 1.0 - (1.0 - c.rgb) * (1.0 - leak);\n" +
            "    gl_FragColor = vec4(mix(c.rgb, screen, intensity), c.a);\n" +
            "}\n";

    private float intensity;
    private Bitmap bitmap;
    /**
     * NO_TEXTURE until the first draw with a live bitmap. While it holds a texture, later
     * setBitmap calls are not uploaded.
     */
    private int textureId = GlTextureUtils.NO_TEXTURE;

    public GPUImageLightLeaksFilter(float intensity) {
        super(SHADER);
        this.intensity = intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * After this, the next draw uploads whatever bitmap has been set by then.
     */
    public void release() {
        bitmap = null;
        textureId = GlTextureUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        if (textureId == GlTextureUtils.NO_TEXTURE && bitmap != null && !bitmap.isRecycled()) {
            // Unit 3 leaves unit 0, where GpuFilter.draw has bound the input image, untouched
            // during the upload.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            textureId = GlTextureUtils.loadTexture(bitmap, GlTextureUtils.NO_TEXTURE, false);
        }
        boolean enabled = textureId != GlTextureUtils.NO_TEXTURE;
        GLES20.glUniform1i(uniform("enabled"), enabled ? 1 : 0);
        if (enabled) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniform("inputImageTexture2"), 3);
        }
        GLES20.glUniform1f(uniform("intensity"), intensity);
        // Unit 0 is made active again so that later texture calls do not land on the leak texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    protected void onDestroy() {
        // Runs from GpuFilter.destroy after the program is deleted; the id is reset so a later
        // draw uploads afresh.
        if (textureId != GlTextureUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = GlTextureUtils.NO_TEXTURE;
        }
    }
}
