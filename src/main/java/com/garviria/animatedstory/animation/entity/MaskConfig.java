package com.garviria.animatedstory.animation.entity;

import android.graphics.RectF;

import java.util.List;

/**
 * Rectangles through which a masked view is shown.
 */
public class MaskConfig {
    public List<RectF> rectFS;
}
