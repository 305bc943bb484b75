/*
 * A FrameLayout with no added behavior; the one- and two-argument constructors chain to the
 * three-argument one with null attributes and a default style of 0.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ImageEditBorderLayer extends FrameLayout {

    public ImageEditBorderLayer(@NonNull Context context) {
        this(context, null);
    }

    public ImageEditBorderLayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageEditBorderLayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }
}
