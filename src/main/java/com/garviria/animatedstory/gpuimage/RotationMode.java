package com.garviria.animatedstory.gpuimage;

/**
 * Clockwise rotation of the image shown by GPUImageView.
 */
public enum RotationMode {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    public final int degrees;

    RotationMode(int degrees) {
        this.degrees = degrees;
    }

    /**
     * 90, 180 and 270 (and their equivalents modulo 360) give those rotations; anything else is
     * NORMAL.
     */
    public static RotationMode fromInt(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                return NORMAL;
        }
    }

    /**
     * Texture coordinates of the four corners of a triangle strip (bottom-left, bottom-right,
     * top-left, top-right) for a bitmap uploaded top row first, turned by this rotation.
     */
    float[] textureCoordinates() {
        float[] normal = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
        int turns = degrees / 90;
        float[] coords = normal;
        for (int i = 0; i < turns; i++) {
            // a quarter turn clockwise of the picture takes each corner's coordinates from the
            // corner after it counter-clockwise: BL<-BR, BR<-TR, TL<-BL, TR<-TL
            coords = new float[]{coords[2], coords[3], coords[6], coords[7], coords[0], coords[1], coords[4], coords[5]};
        }
        return coords;
    }
}
