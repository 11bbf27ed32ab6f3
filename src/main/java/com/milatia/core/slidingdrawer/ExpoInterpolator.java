/*
 * Exponential easing for Android animations, turning the elapsed fraction into progress along one
 * of three curve shapes chosen at construction.
 */
package com.milatia.core.slidingdrawer;

import android.view.animation.Interpolator;

public class ExpoInterpolator implements Interpolator {
    public class EasingType {
    }

    public enum Type {
        IN, OUT, INOUT,
    }

    private Type type;

    public ExpoInterpolator(Type type) {
        this.type = type;
    }

    @Override
    public float getInterpolation(float time) {
        if (type == Type.IN)
            return in(time);
        else if (type == Type.OUT)
            return out(time);
        else if (type == Type.INOUT)
            return inout(time);

        // A null type yields 0 for every input.
        return 0;
    }

    private float in(float p) {
        return (p == 0.0) ? 0 : (float) Math.pow(2, 10 * (p - 1));
    }

    private float out(float p) {
        // At 0.5 this gives about 0.969. The formula only nears 1, so an input of 1 or more is
        // pinned to exactly 1.
        return (p >= 1.0) ? 1 : (float) (-Math.pow(2, -10 * p) + 1f);
    }

    private float inout(float p) {
        if (p == 0)
            return 0;
        if (p >= 1.0)
            return 1;

        if (p < 1.0 / 2)
            return (float) (0.5 * Math.pow(2, 10 * (2 * p - 1)));

        return (float) (0.5 * (-Math.pow(2, -10 * (2 * p - 1)) + 2));
    }
}
