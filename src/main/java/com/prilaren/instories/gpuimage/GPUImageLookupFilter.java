/*
 * Holds an intensity and a table bitmap. onDrawArraysPre uploads the bitmap once into a texture on
 * unit 3 and sets the enabled flag and intensity, and the shader picks two tiles by blue and
 * blends them. onDestroy deletes the texture when GpuFilter.destroy runs; release only forgets it.
 */
package com.prilaren.instories.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Maps colours through a 512x512 lookup table (8x8 tiles of 64x64), mixed in by intensity. With
 * no table bitmap the image passes unchanged.
 */
public class GPUImageLookupFilter extends GpuFilter {

    /**
     * Blue selects the tile: blue 0.5 scales to 31.5, floor 31 gives row 3 column 7, and ceil 32
     * gives row 4 column 0. Red and green then place the sample inside each 64x64 tile, inset by
     * half a texel so it stays within the tile, and the two samples are mixed by fract(blue), here
     * 0.5. Intensity 0 keeps the input, and alpha always comes from the input.
     */
    private static final String SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float intensity;\n" +
            "uniform bool enabled;\n" +
            "void main() {\n" +
            "    highp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    if (!enabled) { gl_FragColor = c; return; }\n" +
            "    highp float blue = c.b * 63.0;\n" +
            "    highp vec2 q1;\n" +
            "    q1.y = floor(floor(blue) / 8.0);\n" +
            "    q1.x = floor(blue) - (q1.y * 8.0);\n" +
            "    highp vec2 q2;\n" +
            "    q2.y = floor(ceil(blue) / 8.0);\n" +
            "    q2.x = ceil(blue) - (q2.y * 8.0);\n" +
            "    highp vec2 p1 = (q1 * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * c.rg);\n" +
            "    highp vec2 p2 = (q2 * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * c.rg);\n" +
            "    lowp vec4 n = mix(texture2D(inputImageTexture2, p1), texture2D(inputImageTexture2, p2), fract(blue));\n" +
            "    gl_FragColor = mix(c, vec4(n.rgb, c.w), intensity);\n" +
            "}\n";

    private float intensity;
    private Bitmap bitmap;
    /**
     * NO_TEXTURE until a draw uploads a live bitmap. While a texture is held, setBitmap has no
     * effect until release.
     */
    private int textureId = GlTextureUtils.NO_TEXTURE;

    public GPUImageLookupFilter(float intensity) {
        super(SHADER);
        this.intensity = intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * The table is uploaded on the next draw.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Forgets the table. Its texture goes with the GL context that made it.
     */
    public void release() {
        bitmap = null;
        textureId = GlTextureUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        // A recycled bitmap is skipped, and the filter stays disabled for this draw.
        if (textureId == GlTextureUtils.NO_TEXTURE && bitmap != null && !bitmap.isRecycled()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            textureId = GlTextureUtils.loadTexture(bitmap, GlTextureUtils.NO_TEXTURE, false);
        }
        boolean enabled = textureId != GlTextureUtils.NO_TEXTURE;
        GLES20.glUniform1i(uniform("enabled"), enabled ? 1 : 0);
        if (enabled) {
            // Unit 3 leaves unit 0, which holds the input bound by GpuFilter.draw, in place.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniform("inputImageTexture2"), 3);
        }
        GLES20.glUniform1f(uniform("intensity"), intensity);
        // Unit 0 is made active again for whatever draws next.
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
