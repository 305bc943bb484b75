/*
 * Base for timed view animations: keeps a play clock in microseconds and calls the subclass hook
 * onUpdate whenever time moves. Time moves either through seekTo, which sets playTime directly, or
 * through startAnimation. Its long-running ValueAnimator acts as a frame ticker that adds
 * wall-clock time and loops back to zero past duration. startTime and endTime come from the
 * AnimationProperty's constraints, and the property's timingFunction name selects one of the
 * easing helpers below. Subclasses override reset, resetInitial and onUpdate, and releaseView
 * detaches the view and stops the ticker.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.animation.ValueAnimator;
import android.view.View;

import com.garviria.animatedstory.animation.entity.AnimationProperty;
import com.garviria.animatedstory.animation.entity.ConstraintsUnit;
import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextStickView;

public class ViewAnimator {
    protected View view;
    protected AnimationProperty property;
    /**
     * Volatile, so a read from another thread sees the latest start or stop.
     */
    public volatile boolean isPlaying;
    protected float playTime;   // 当前播放时间
    public float startTime; //开始时间
    public float endTime; // 结束时间
    public float radio;
    public long duration;
    protected TextStickView textStickView;
    private ValueAnimator animator;
    /**
     * Wall-clock milliseconds of the previous tick; -1 means there has been no tick yet, so the
     * next one contributes zero time.
     */
    private long curTime;

    public ViewAnimator(View view, AnimationProperty property, long duration, float radio) {
        this.view = view;
        this.radio = radio;
        this.duration = duration;
        this.property = property;
        playTime = 0;
        curTime = -1;
        if (view instanceof OKStickerView) {
            textStickView = ((OKStickerView) view).getContentView();
        } else if (view instanceof TextStickView) {
            textStickView = (TextStickView) view;
        }
        // Needs duration and property to be set already; with a null property, startTime and
        // endTime stay 0.
        updateTime();
    }

    private void calcPlayingProgress() {
        long cur = System.currentTimeMillis();
        if (curTime < 0) {
            curTime = cur;
        }
        // Milliseconds times 1000 gives microseconds, the unit of playTime, duration and the
        // subclasses' phase constants, so a 16 ms frame adds 16000.
        float diff = (cur - curTime) * 1000l;
        curTime = cur;
        playTime += diff;
        //循环
        if (playTime > duration) {
            resetInitial();
            playTime = 0f;
        }
    }

    private void update() {
        // After releaseView the view is null, so ticks and seeks do nothing.
        if (view == null) {
            return;
        }
        onUpdate();
    }

    protected void onUpdate() {

    }

    public void seekTo(long timeUs) {
        // Jumps straight to the given time without calling resetInitial or looping.
        playTime = timeUs;
        update();
    }

    public void releaseView() {
        view = null;
        stopAnimation();
    }

    public void setDuration(long duration) {
        this.duration = duration;
        updateTime();
    }

    /**
     * Order matters: the subclass reset runs first, then resetInitial repaints, then the clock is
     * zeroed so the next tick counts from scratch.
     */
    public void reset(View view) {
        this.view = view;
        reset();
        resetInitial();
        playTime = 0;
        curTime = -1;
    }

    public void reset() {

    }

    public void resetInitial() {

    }

    public void startAnimation() {
        // Does nothing if a ticker is already running or there is no view; stopAnimation nulls
        // animator so this can start again.
        if (animator == null && view != null) {
            curTime = -1;
            playTime = 0f;
            isPlaying = true;
            // The values are ignored, and the animator only serves as a per-frame callback lasting
            // Integer.MAX_VALUE ms.
            animator = ValueAnimator.ofInt(0, Integer.MAX_VALUE);
            animator.setDuration(Integer.MAX_VALUE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    calcPlayingProgress();
                    update();
                }
            });
            animator.start();
        }
    }

    public void stopAnimation() {
        isPlaying = false;
        if (animator != null) {
            // Cancels before dropping the reference so no further ticks reach update.
            animator.cancel();
            animator = null;
        }
    }

    public void setColor(int color) {

    }

    /**
     * 计算最开始时间和结束时间
     */
    private void updateTime() {
        if (property == null) {
            return;
        }
        // The constant is in seconds and is scaled to microseconds, then a fraction of duration is
        // added: constant 0.5, percentage 0.1 and duration 3E6 give 0.5E6 + 0.3E6 = 0.8E6.
        ConstraintsUnit startTimeUnit = property.startTime;
        startTime = startTimeUnit.constant * 1E6f + startTimeUnit.percentage * duration;

        ConstraintsUnit endTimeUnit = property.endTime;
        endTime = endTimeUnit.constant * 1E6f + endTimeUnit.percentage * duration;
    }

    public float cHypotenuse(float val1, float val2) {
        // Length of the diagonal, so 3 and 4 give 5.
        return (float) Math.sqrt(val1 * val1 + val2 * val2);
    }

    //线性插值
    public float mix(float sp, float to, float computedT) {
        // t = 0 returns sp, t = 1 returns to and 0.5 returns the midpoint; the eased helpers only
        // reshape t before calling this.
        return sp * (1 - computedT) + to * computedT;
    }

    public float linear(float sp, float to, float x) {
        return mix(sp, to, x);
    }

    public float easeInCubic(float sp, float to, float x) {
        return mix(sp, to, (float) Math.pow(x, 3));
    }

    public float easeOutCubic(float sp, float to, float x) {
        return mix(sp, to, (float) (1 - Math.pow(1 - x, 3)));
    }

    public float easeInOutQuad(float sp, float to, float x) {
        // Quadratic in-out: x = 0.25 gives t = 0.125, and x = 0.75 gives t = 0.875.
        return mix(sp, to, (float) (x < 0.5 ? 2 * x * x : 1 - Math.pow(-2 * x + 2, 2) / 2));
    }

    public float easeOutQuart(float sp, float to, float x) {
        return mix(sp, to, (float) (1 - Math.pow(1 - x, 4)));
    }

    public float easeOutCirc(float sp, float to, float x) {
        // Circular in-out form: the lower half of a circle is used for x below 0.5 and the
        // mirrored upper half above it, so x = 0.5 gives t = 0.5.
        return mix(sp, to, (float) (x < 0.5 ? (1 - Math.sqrt(1 - Math.pow(2.0 * x, 2))) / 2 : (Math.sqrt(1 - Math.pow(-2.0 * x + 2, 2)) + 1) / 2));
    }

    public float easeInOutSine(float sp, float to, float x) {
        return mix(sp, to, (float) (-(Math.cos(Math.PI * x) - 1) / 2));
    }

    public float easeOutSine(float sp, float to, float x) {
        return mix(sp, to, (float) Math.sin((x * Math.PI) / 2));
    }

    public float easeOutQuad(float sp, float to, float x) {
        return mix(sp, to, (float) (1 - Math.pow(1 - x, 2)));
    }

    public float easeTextForTemplate413(float x) {
        // Returns an easing factor rather than a value between two endpoints: a cubic climbs to
        // 1.1 at x = 0.9259259, then a line falls back to 1 at x = 1.
        float ease = 1.0f;
        if (x == 1) {
            ease = 1;
        } else if (x <= 0.9259259f) {
            float stageX = x / 0.9259259f;
            ease = 1.1f * stageX * stageX * stageX;
        } else {
            float stageX = (x - 0.9259259f) / (1 - 0.9259259f);
            // Example: halfway through the tail, stageX = 0.5 gives 1.05.
            ease = 0.1f * (1 - stageX) + 1;
        }
        return ease;
    }

    /**
     * 插值模式
     *
     * @param sp           开始值
     * @param to           结束值
     * @param x            百分比
     * @return 插值结果
     */
    public float timingFunction(float sp, float to, float x) {
        // A null property, a null name or an unknown name all fall back to linear.
        if(property != null && property.timingFunction != null){
            String modeFunction = property.timingFunction;
            switch (modeFunction) {
                case "EaseInOutSine":
                case "EaseInEaseOut":
                    return easeInOutSine(sp, to, x);
                case "EaseOutQuad":
                    return easeOutQuad(sp, to, x);
                case "EaseOutCubic":
                    return easeOutCubic(sp, to, x);
                case "EaseInOutQuad":
                    return easeInOutQuad(sp, to, x);
                case "EaseOutSine":
                    return easeOutSine(sp, to, x);
                case "EaseTextForTemplate413":
                    // This case ignores sp and to and returns the factor itself.
                    return easeTextForTemplate413(x);
                case "Linear":
                default:
                    return linear(sp, to, x);
            }
        }
        return linear(sp, to, x);
    }
}
