/*
 * Draws, while enabled, two dashed grey rays from the view's centre and a small filled dot there:
 * one ray runs right to the edge, and the other is that same ray turned about the centre by the
 * given angle. setShowLine sets the flag and the angle together and asks for a redraw; with the
 * flag false nothing is drawn.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class AdsorptionDivideLineView extends View {

    private Paint paint;
    private Paint circlePaint;
    private boolean showZeroLine;
    private float degree;
    private Matrix matrix;

    public AdsorptionDivideLineView(Context context) {
        this(context,null);
    }

    public AdsorptionDivideLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#cccccc"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // Dashes are 15 px drawn and 5 px blank, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{15,5},0));

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#cccccc"));
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(3);

        matrix = new Matrix();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (showZeroLine){
            canvas.drawLine(getWidth()/2f,getHeight()/2f,getWidth(),getHeight()/2f,paint);
            float[] f1 = new float[]{getWidth(),getHeight()/2f};
            // Rotating by the negated angle about the centre makes a positive degree turn the ray
            // counter-clockwise on screen. For a 200 by 100 view and degree 90, the end point
            // (200, 50) maps to (100, -50), straight up past the top edge.
            matrix.setRotate(-degree,getWidth()/2f,getHeight()/2f);
            // mapPoints writes the rotated point back into f1.
            matrix.mapPoints(f1);
            canvas.drawLine(getWidth()/2f,getHeight()/2f,f1[0],f1[1],paint);

            canvas.drawCircle(getWidth()/2f,getHeight()/2f,5,circlePaint);
        }
    }

    public void setShowLine(boolean show , float degree){
        showZeroLine = show;
        this.degree = degree;
        invalidate();
    }
}
