/*
 * Eases animation progress t into 2^(-10t)·sin((t − tension/4)·2π/tension) + 1. The result starts
 * at 0, swings around 1 with shrinking amplitude, and ends very close to 1.
 */
package com.prilaren.instories.fragment.adapter;

import android.view.animation.Interpolator;

/**
 * 弹性插值器，指数衰减的正弦振荡曲线
 */

public class ElasticInterpolator implements Interpolator {
    private float tension;

    public ElasticInterpolator(float tension) {
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float t) {
        return (float) (Math.pow(2, -10 * t) * Math.sin((t - tension / 4) * (2 * Math.PI) / tension) + 1);
    }
}
