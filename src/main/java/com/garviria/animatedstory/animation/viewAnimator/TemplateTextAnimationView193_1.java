/*
 * Draws a static filled banner behind a text sticker, with the text painted over it. The banner is
 * a rectangle whose left and right ends are cut inward as triangles. It is painted by a custom
 * draw installed on the TextStickView. onUpdate and resetInitial do nothing, so only setColor
 * changes the look.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextStickView;

public class TemplateTextAnimationView193_1 extends ViewAnimator {
    private int defaultColor = Color.BLACK;
    private int color;
    private TextStickView textStickView;
    private Paint paint;
    private Path path;

    public TemplateTextAnimationView193_1(View view, long currentTime, float scale) {
        super(view, null, currentTime, scale);
        if (view instanceof OKStickerView){
            textStickView = ((OKStickerView) view).getContentView();
        }
        else if (view instanceof TextStickView){
            textStickView = (TextStickView) view;
        }
        TextStickView.SimpleCustomeTextDraw textDraw = new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                textStickView.setOnSuperDraw(true);
                TextStickView target = TemplateTextAnimationView193_1.this.textStickView;
                // The layer is sized to the view held by this animator, not the callback's
                // argument.
                int save = canvas.saveLayer(0, 0,target.getWidth(), target.getHeight(), null);
                // 左右两端为内凹三角的背景形状
                path.reset();
                // Rebuilt on every draw from the current size. With width 200, height 60 and scale
                // 1, the points are (0,0), (20,30), (0,60), (200,60), (180,30) and (200,0).
                path.moveTo(0,0);
                path.lineTo(20f * scale,target.getHeight() / 2f);
                path.lineTo(0,target.getHeight());
                path.lineTo(target.getWidth(),target.getHeight());
                path.lineTo(target.getWidth() - 20f * scale,target.getHeight() / 2f);
                path.lineTo(target.getWidth(),0);
                path.lineTo(0,0);
                canvas.drawPath(path,paint);
                textStickView.draw(canvas);
                canvas.restoreToCount(save);
                textStickView.setOnSuperDraw(false);
            }
        };
        if (this.textStickView != null){
            this.textStickView.setCustomeTextDraw(textDraw);
        }
        resetInitial();
        // Path and paint are created after the draw is installed; the callback reads them when the
        // view next draws, which the invalidate below requests.
        path = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        color = defaultColor;
        paint.setColor(color);
        this.textStickView.invalidate();

    }

    @Override
    protected void onUpdate() {

    }

    @Override
    public void resetInitial() {
    }

    @Override
    public void setColor(int color) {
        // Zero selects the default black. Since 0 is fully transparent, a transparent banner
        // cannot be chosen through this method.
        if (color == 0) {
            this.color = defaultColor;
        } else {
            this.color = color;
        }
        paint.setColor(this.color);
        textStickView.invalidate();
    }
}
