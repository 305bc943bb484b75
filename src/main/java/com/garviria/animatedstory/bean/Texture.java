package com.garviria.animatedstory.bean;

import android.graphics.Bitmap;

/**
 * Plain data holder; no field has an initializer, so any may be null.
 */
public class Texture {
    public String keyPath;
    public String type;
    public float[] defaultParams;
    public float[] p;
    public Bitmap bitmap;
    public String image;
    public TextureTime time;
}
