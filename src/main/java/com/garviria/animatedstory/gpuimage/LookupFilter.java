/*
 * Grades colours by looking each pixel up in a lookup bitmap bound as a second texture. The bitmap
 * can be set at any time; it is uploaded lazily in onDrawExtras, which PassThroughFilter.draw
 * calls after the input is bound on unit 0. The lookup therefore goes on unit 1. Intensity is
 * volatile, so a change from another thread is seen by the next draw.
 */
package com.garviria.animatedstory.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Colour grading through a 512 x 512 lookup image (an 8 x 8 grid of 64 x 64 tiles: red across a
 * tile, green down it, blue from tile to tile), mixed with the original by intensity (0 none, 1
 * full).
 */
public class LookupFilter extends PassThroughFilter {
    /**
     * blue * 63 selects two neighbouring tiles, and the two results are mixed by the fractional
     * part. For example, b = 0.5 gives 31.5: tile 31 sits at row 3, column 7 and tile 32 at row 4,
     * column 0, and each contributes half. The 0.5/512 offset and the 63/512 span place r and g
     * from 0 to 1 on texel centres within a 64-texel tile.
     */
    private static final String LOOKUP_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D lookupTexture;\n" +
            "uniform float intensity;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float blue = color.b * 63.0;\n" +
            "    vec2 tile1;\n" +
            "    tile1.y = floor(floor(blue) / 8.0);\n" +
            "    tile1.x = floor(blue) - tile1.y * 8.0;\n" +
            "    vec2 tile2;\n" +
            "    tile2.y = floor(ceil(blue) / 8.0);\n" +
            "    tile2.x = ceil(blue) - tile2.y * 8.0;\n" +
            "    vec2 offset = vec2(0.5 / 512.0 + (63.0 / 512.0) * color.r, 0.5 / 512.0 + (63.0 / 512.0) * color.g);\n" +
            "    vec4 graded1 = texture2D(lookupTexture, tile1 * 0.125 + offset);\n" +
            "    vec4 graded2 = texture2D(lookupTexture, tile2 * 0.125 + offset);\n" +
            "    vec4 graded = mix(graded1, graded2, fract(blue));\n" +
            "    gl_FragColor = mix(color, vec4(graded.rgb, color.a), intensity);\n" +
            "}\n";

    private Bitmap bitmap;
    private boolean bitmapChanged;
    /**
     * Owned by this filter. It is replaced when a new bitmap is set and deleted in destroy.
     */
    private int lookupTexture = TextureHelper.NO_TEXTURE;
    /**
     * 1 by default, giving the full graded colour. The shader mixes linearly, so 0.5 lands halfway
     * between the original and the graded colour.
     */
    private volatile float intensity = 1f;

    public LookupFilter() {
        super(LOOKUP_SHADER);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapChanged = true;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }

    @Override
    protected void onDrawExtras() {
        // The upload happens here because this runs on the GL thread. The previous lookup texture
        // is deleted first.
        if (bitmapChanged && bitmap != null) {
            if (lookupTexture != TextureHelper.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            }
            lookupTexture = TextureHelper.loadTexture(bitmap, TextureHelper.NO_TEXTURE, false);
            bitmapChanged = false;
        }
        // Unit 1 is used because draw has already bound the input image on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        // Uniform locations are looked up on every draw, so nothing goes stale if the program is
        // rebuilt after destroy.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "lookupTexture"), 1);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "intensity"), intensity);
    }

    @Override
    public void destroy() {
        // The program is deleted first, then the lookup texture.
        super.destroy();
        if (lookupTexture != TextureHelper.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            lookupTexture = TextureHelper.NO_TEXTURE;
        }
    }
}
