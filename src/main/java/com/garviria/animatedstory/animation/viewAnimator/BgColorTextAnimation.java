/*
 * Composite animator that drives a text sticker's background view through a set of child
 * animators. The constructor finds the TextStickView, given directly or inside an OKStickerView,
 * and keeps its TextBgView. setViewAnimators then points each child at that background view.
 * Update, seek, duration, start, stop, reset and release calls are forwarded to the children in
 * array order; reset and stopAnimation also update the base class.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextBgView;
import com.garviria.animatedstory.view.TextStickView;

/**
 * 用于支持背景颜色的文字动画, 包裹所有的viewanimator，对背景进行单独动画
 */
public class BgColorTextAnimation extends ViewAnimator{

    /**
     * Null or empty until setViewAnimators is called; while so, every forwarded call does nothing.
     */
    private ViewAnimator[] viewAnimators;
    private TextStickView textStickView;
    private TextBgView textBgView;

    /**
     * Passes a null property to the base class. The view must be, or wrap, a TextStickView, since
     * getTextBgView is called on it unconditionally.
     */
    public BgColorTextAnimation(View view, long currentTime, float scale) {
        super(view, null, currentTime, scale);
        if (view instanceof OKStickerView){
            textStickView = ((OKStickerView) view).getContentView();
        }
        else if (view instanceof TextStickView){
            textStickView = (TextStickView) view;
        }
        textBgView = textStickView.getTextBgView();
    }

    @Override
    protected void onUpdate() {
        if (viewAnimators != null && viewAnimators.length > 0){
            for (int i = 0; i < viewAnimators.length; i++) {
                viewAnimators[i].onUpdate();
            }
        }
    }

    @Override
    public void releaseView() {
        if (viewAnimators != null && viewAnimators.length > 0){
            for (int i = 0; i < viewAnimators.length; i++) {
                viewAnimators[i].releaseView();
            }
        }
    }

    @Override
    public void reset() {
        // Resets the base class first, then each child.
        super.reset();
        if (viewAnimators != null && viewAnimators.length > 0){
            for (int i = 0; i < viewAnimators.length; i++) {
                viewAnimators[i].reset();
            }
        }
    }

    @Override
    public void resetInitial() {
        if (viewAnimators != null && viewAnimators.length > 0){
            for (int i = 0; i < viewAnimators.length; i++) {
                viewAnimators[i].resetInitial();
            }
        }
    }

    @Override
    public void seekTo(long second) {
        if (viewAnimators != null && viewAnimators.length > 0){
            for (int i = 0; i < viewAnimators.length; i++) {
                viewAnimators[i].seekTo(second);
            }
        }
    }

    @Override
    public void setDuration(long duration) {
        if (viewAnimators != null && viewAnimators.length > 0){
            for (int i = 0; i < viewAnimators.length; i++) {
                viewAnimators[i].setDuration(duration);
            }
        }
    }

    /**
     * Stores the given array itself, not a copy, and calls reset(textBgView) on each child so it
     * animates the background view. Call this before playback; elements placed in the array
     * afterwards are not retargeted.
     */
    public void setViewAnimators(ViewAnimator[] viewAnimators) {
        this.viewAnimators = viewAnimators;
        if (viewAnimators != null && viewAnimators.length > 0) {
            for (int i = 0; i < viewAnimators.length; i++) {
                viewAnimators[i].reset(textBgView);
            }
        }
    }

    @Override
    public void startAnimation() {
        if (viewAnimators != null && viewAnimators.length > 0){
            for (int i = 0; i < viewAnimators.length; i++) {
                viewAnimators[i].startAnimation();
            }
        }
    }

    @Override
    public void stopAnimation() {
        // Clears the base playing flag directly, since no super call is made, then stops each
        // child.
        isPlaying = false;
        if (viewAnimators != null && viewAnimators.length > 0){
            for (int i = 0; i < viewAnimators.length; i++) {
                viewAnimators[i].stopAnimation();
            }
        }
    }
}
