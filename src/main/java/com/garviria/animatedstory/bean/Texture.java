/*
 * Plain texture data: key path, type, default and current parameters, image, bitmap and timing.
 * Gson reads params from either params or p.
 */
package com.garviria.animatedstory.bean;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

public class Texture {
    public String keyPath;
    public String type;
    public float[] defaultParams;
    @SerializedName(alternate = {"p"}, value = "params")
    public float[] params;
    public Bitmap bitmap;
    public String image;
    public TextureTime time;
}
