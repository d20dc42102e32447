package com.lannelix.facemj.view;

import android.animation.TypeEvaluator;

/**
 * Eases out with a small overshoot past the end value before settling on it (back-ease-out).
 */
public class KickBackAnimator implements TypeEvaluator<Float> {

    // Overshoot amount; 1.70158 overshoots by about 10%.
    private final float s = 1.70158f;
    private float mDuration = 0f;

    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float t = fraction - 1;
        return startValue + (endValue - startValue) * (t * t * ((s + 1) * t + s) + 1);
    }
}
