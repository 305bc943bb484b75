/*
 * Dark overlay with clear rectangular holes. onDraw fills the view with half-transparent black,
 * then erases each rectangle added through addBlankRectF.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class GestureGuideShadowView extends View {
    private Paint shadowPaint,blankPaint;
    private List<RectF> blankRectFs;
    public GestureGuideShadowView(Context context) {
        this(context,null);
    }

    public GestureGuideShadowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GestureGuideShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        shadowPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.parseColor("#80000000"));
        blankPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR erases pixels to transparent rather than painting a colour, which is what cuts the
        // holes.
        blankPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        blankRectFs=new ArrayList<>();
    }

    /**
     * Rectangles are in this view's coordinates and are kept for every later draw. invalidate
     * schedules a redraw so a new hole appears at once.
     */
    public void addBlankRectF(RectF r){
        blankRectFs.add(r);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The software layer gives the view its own bitmap, so CLEAR removes only the dim fill
        // drawn just before it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        canvas.drawRect(0,0,getWidth(),getHeight(),shadowPaint);
        for (RectF blankRectF : blankRectFs) {
            canvas.drawRect(blankRectF,blankPaint);
        }
    }
}
