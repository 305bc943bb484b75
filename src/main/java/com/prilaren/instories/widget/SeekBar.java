/*
 * Horizontal slider built inside a FrameLayout from a background image and a draggable cursor
 * image. Dragging the cursor maps its x position to a value in min..max and converts that value
 * through an optional ValueFunc to the shown value. It then updates an optional hint label above
 * the cursor and notifies the listener. setShownValue goes the other way, placing the cursor from
 * a shown value. It uses the width given to setW rather than the measured width, so setW must be
 * called first.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

public class SeekBar extends FrameLayout implements View.OnTouchListener {
    public interface ValueFunc {
        /**
         * 将value映射为被显示的值
         */
        float func(float value);

        /**
         * @param shownValue {@code func()}的参数是value，返回shownValue；
         *                   {@code funcInverse()}的参数是shownValue，返回value
         */
        float funcInverse(float shownValue);
    }

    public interface SeekValueChangedListener {
        void onSeekValueChanged(SeekBar seekBar, float newShownValue);
    }

    private ImageView cursorView;
    private SeekValueChangedListener listener;
    private ValueFunc func;
    private float value;
    private float shownValue;
    private float prevX;
    private float cursorSize;
    private float min = 0;
    private float max = 1;
    private int w;
    private TextView hintLabel;
    private boolean showPercent = false;
    /**
     * Starting at -1 makes the first drag step always differ by at least 1, so that step is always
     * reported.
     */
    private float prevProgress = -1;
    /**
     * Minimum progress change, as a fraction of the track, between listener calls during a drag.
     */
    private float lidu = 0.03f;

    public SeekBar(Context context) {
        super(context);
        init();
    }

    public SeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The cursor is 28dp wide; e.g. at density 2 it is 56 px.
        cursorSize = getResources().getDisplayMetrics().density * 28;
        ImageView progressBag = new ImageView(getContext());
        progressBag.setImageResource(R.drawable.color_progres_bar_bg);
        progressBag.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(progressBag);
        LayoutParams progressBagLayoutParams = (LayoutParams) progressBag.getLayoutParams();
        progressBagLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        progressBagLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The background is inset by half the cursor width on each side, so its ends line up with
        // the cursor's centre at either extreme.
        progressBagLayoutParams.leftMargin = progressBagLayoutParams.rightMargin = (int) (cursorSize / 2);

        cursorView = new ImageView(getContext());
        cursorView.setImageResource(R.drawable.speed_progres_bar_btn);
        cursorView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(cursorView, new LayoutParams((int) cursorSize, ViewGroup.LayoutParams.MATCH_PARENT));
        cursorView.setOnTouchListener(this);
    }

    public float getShownValue() {
        return func == null ? value : func.func(value);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are used because the cursor itself moves, which would skew
            // any view-relative x.
            prevX = e.getRawX();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = e.getRawX() - prevX;
            prevX = e.getRawX();
            float maxX = getWidth() - cursorSize;
            float newX = Math.min(maxX, Math.max(0, v.getX() + dx));
            v.setX(newX);
            // E.g. a 456 px wide bar with a 56 px cursor has maxX 400; newX 100 gives progress
            // 0.25, and with range 0..2 a value of 0.5.
            float progress = newX / maxX;
            value = progress * (max - min) + min;
            shownValue = func != null ? func.func(value) : value;
            if (hintLabel != null) {
                // The label is twice the cursor's width, so shifting it left by half a cursor
                // centres it over the cursor; its text is the rounded percentage or the shown
                // value to one decimal.
                hintLabel.setX(newX - (int) cursorSize / 2);
                hintLabel.setText(showPercent ? Math.round(100*progress) + "%": String.format("%.1f",shownValue));
            }
            // Small moves update the cursor and label but skip the listener until progress has
            // moved by lidu since the last report.
            if (Math.abs(progress-prevProgress) < lidu){
                return true;
            }
            prevProgress = progress;
            if (listener != null) {
                listener.onSeekValueChanged(this, shownValue);
            }
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onSeekValueChanged(this, shownValue);
            }
        } else {
            // Other actions are left unhandled.
            return false;
        }
        return true;
    }

    public void setEnableHint(boolean enable) {
        if (enable) {
            if (hintLabel == null) {
                hintLabel = new TextView(getContext());
                hintLabel.setTextColor(Color.WHITE);
                hintLabel.setTextSize(14);
                hintLabel.setGravity(Gravity.CENTER);
                LayoutParams layoutParams = new LayoutParams((int) cursorSize*2, DisplayUtils.dpToPx(20));
                // A negative top margin equal to the label's height places it above the bar.
                layoutParams.topMargin = -layoutParams.height;
                layoutParams.leftMargin = -(int) cursorSize / 2;
                addView(hintLabel, layoutParams);
            }
        } else {
            if (this.hintLabel != null) {
                removeView(hintLabel);
                hintLabel = null;
            }
        }
    }

    /**
     * 设置shownValue与value之间的func和inverseFunc，x表示value，y表示shownValue
     */
    public void setFunc(ValueFunc func) {
        this.func = func;
    }

    public void setListener(SeekValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the bounds if they are given reversed, keeping min no greater than max.
     */
    public void setRange(float min, float max) {
        if (min > max) {
            this.min = max;
            this.max = min;
        } else {
            this.min = min;
            this.max = max;
        }
    }

    public void setShowPercent(boolean check) {
        showPercent = check;
    }

    /**
     * Moves the cursor and hint without calling the listener; e.g. with no func, range 0..2 and w
     * 456 with a 56 px cursor, shownValue 1 puts the cursor at 200 px.
     */
    public void setShownValue(float shownValue) {
        value = func == null ? shownValue : func.funcInverse(shownValue);
        this.shownValue = shownValue;
        float maxX = w - cursorSize;
        float progress = (value - min) / (max - min);
        float newX = maxX * progress;
        cursorView.setX(newX);
        if (hintLabel != null) {
            hintLabel.setX(newX - (int) cursorSize / 2);
            hintLabel.setText(showPercent ? Math.round(100*progress) + "%": String.format("%.1f", shownValue));
        }
    }

    public void setW(int w) {
        this.w = w;
    }
}
