/*
 * FrameLayout that keeps a reference to the canvas it last drew its children onto, so callers can
 * read it through getCanvas.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ResultLayout extends FrameLayout {
    private Canvas mmCanvas;

    public ResultLayout(@NonNull Context context) {
        this(context, null);
    }

    public ResultLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saved before the children draw. The reference holds only the canvas of the latest pass.
        mmCanvas = canvas;
        super.dispatchDraw(canvas);
    }

    /**
     * Returns null until the first draw.
     */
    public Canvas getCanvas() {
        return mmCanvas;
    }
}
