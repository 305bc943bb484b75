/*
 * Draws the control frame shown around a selected logo: a dashed outline inset by half a button
 * size on every side, with three square image buttons at its top-right, bottom-left and
 * bottom-right corners, so each button sits centred on a corner of the outline. The hit-test
 * methods take a point already in this view's own coordinates and report whether it lies inside a
 * button. LogoLayer maps touches into that space before calling them.
 */
package com.garviria.animatedstory.view.logo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garviria.instories.R;
import com.welmerel.hgy.view.StrokeView;

import com.prilaren.instories.util.DisplayUtils;

public class CtrlView extends FrameLayout {
    /**
     * Side of each corner button. LogoLayer makes this view the logo's size plus CTRL_SIZE, so
     * with CTRL_SIZE 40 a 200x100 logo gets a 240x140 frame whose inset outline is exactly
     * 200x100.
     */
    public static final int CTRL_SIZE = DisplayUtils.dpToPx(20.0F);

    private StrokeView strokeView;
    private ImageView deleteBtn;
    private ImageView rotateBtn;
    private ImageView scaleBtn;

    public CtrlView(@NonNull Context context) {
        this(context, null);
    }

    public CtrlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private ImageView createImageButton(){
        ImageView imageButton = new ImageView(getContext());
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        return imageButton;
    }

    @SuppressLint("RtlHardcoded")
    private void init() {
        strokeView = new StrokeView(getContext());
        strokeView.setStrokeColor(0xFFFFFFFF);
        strokeView.setStrokeWidth(DisplayUtils.dpToPx(1.0F));
        strokeView.setDashPathInterval(new float[]{DisplayUtils.dpToPx(3.0F), DisplayUtils.dpToPx(3.0F)});
        FrameLayout.LayoutParams strokeViewLL = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        strokeViewLL.setMargins(CTRL_SIZE/2, CTRL_SIZE/2, CTRL_SIZE/2, CTRL_SIZE/2);
        // Added first so the buttons, added after it, are drawn over the outline.
        addView(strokeView, strokeViewLL);

        deleteBtn = createImageButton();
        deleteBtn.setImageResource(R.drawable.btn_cha);
        FrameLayout.LayoutParams delBtnLL = new FrameLayout.LayoutParams(
                CTRL_SIZE, CTRL_SIZE);
        // LEFT and RIGHT are absolute and do not swap in right-to-left layouts, so the button
        // corners stay fixed.
        delBtnLL.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(deleteBtn, delBtnLL);

        rotateBtn = createImageButton();
        rotateBtn.setImageResource(R.drawable.btn_xuanzhuan);
        FrameLayout.LayoutParams rotBtnLL = new FrameLayout.LayoutParams(
                CTRL_SIZE, CTRL_SIZE);
        rotBtnLL.gravity = Gravity.BOTTOM | Gravity.LEFT;
        addView(rotateBtn, rotBtnLL);

        scaleBtn = createImageButton();
        scaleBtn.setImageResource(R.drawable.btn_suofang);
        FrameLayout.LayoutParams scaleBtnLL = new FrameLayout.LayoutParams(
                CTRL_SIZE, CTRL_SIZE);
        scaleBtnLL.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(scaleBtn, scaleBtnLL);
    }

    private boolean pointInView(View view, float x, float y){
        // Moves the point from this view's coordinates into the button's by subtracting its layout
        // offset, then checks strictly inside its width and height, so a point on an edge is a
        // miss; a button at left 200 with width 40 accepts x only between 200 and 240, both
        // excluded.
        x += -view.getLeft();
        y += -view.getTop();
        boolean isIn = x > 0 && y > 0 && x < view.getRight() - view.getLeft() && y < view.getBottom() - view.getTop();
        return isIn;
    }

    public boolean hitTest(float x,float y){
        boolean ret = pointInView(deleteBtn, x, y) || pointInView(rotateBtn, x, y) || pointInView(scaleBtn, x, y);
        return ret;
    }

    public boolean hitTestDeleteBtn(float x,float y){
        return pointInView(deleteBtn, x, y);
    }

    public boolean hitTestRotateBtn(float x,float y){
        return pointInView(rotateBtn, x, y);
    }

    public boolean hitTestScaleBtn(float x,float y){
        return pointInView(scaleBtn, x, y);
    }
}
