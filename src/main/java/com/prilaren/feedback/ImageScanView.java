/*
 * A plain View subclass with no drawing or behaviour of its own; both constructors only pass
 * context and attributes up.
 */
package com.prilaren.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ImageScanView extends View {
    public ImageScanView(Context context) {
        super(context);
    }

    public ImageScanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

}
