// Stand-in for AVLoadingIndicatorView (com.wang.avi): a loading indicator that draws three dots
// pulsing in turn while it is shown; show/hide switch its visibility at once, the smooth variants
// with a short fade.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws three white dots, enlarging each in turn for a third of a 900 ms cycle. Its show() acts at
 * once, whereas the library's show() waits briefly before appearing.
 */
public class AVLoadingIndicatorView extends View {

    private static final long PERIOD_MS = 900;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void show() {
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    public void hide() {
        animate().cancel();
        setVisibility(GONE);
    }

    public void smoothToShow() {
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(200).start();
    }

    public void smoothToHide() {
        animate().alpha(0f).setDuration(200).withEndAction(() -> setVisibility(GONE)).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float r = Math.min(w / 6f, h / 2f) * 0.8f;
        long t = SystemClock.uptimeMillis() % PERIOD_MS;
        int active = (int) (t * 3 / PERIOD_MS);
        for (int i = 0; i < 3; i++) {
            float cx = w / 6f * (2 * i + 1);
            canvas.drawCircle(cx, h / 2f, i == active ? r : r * 0.6f, paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(PERIOD_MS / 3);
        }
    }
}
