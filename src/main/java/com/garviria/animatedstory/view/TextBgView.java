/*
 * A plain View whose drawing is handed off: after the default View drawing, onDraw passes the
 * canvas to the CustomBgDraw given to setCustomBgDraw, and draws nothing more when none is set.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class TextBgView extends View {
    protected CustomBgDraw customBgDraw;

    public TextBgView(Context context) {
        this(context,null);
    }

    public TextBgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TextBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void setCornerRadius(float cornerRadius){

    }
    public void setColor(int Color){

    }
    /**
     * The drawer is read on each draw, and setting it does not invalidate, so a new drawer appears
     * only at the next redraw.
     */
    public void setCustomBgDraw(CustomBgDraw customBgDraw){
        this.customBgDraw = customBgDraw;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(customBgDraw != null){
            customBgDraw.onDraw(canvas);
        }
    }



    public interface CustomBgDraw{
        void onDraw(Canvas canvas);
    }
}
