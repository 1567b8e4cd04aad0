package com.github.mikephil.charting.animation;

/** Small replacement for MPAndroidChart's Easing (3.0.x): the easing curve of a chart animation. */
public class Easing {

    public enum EasingOption {
        EaseInOutQuad;

        /** The eased progress for the linear progress t (0..1). */
        public float getInterpolation(float t) {
            t *= 2f;
            return t < 1f ? 0.5f * t * t : -0.5f * ((t - 1f) * (t - 3f) - 1f);
        }
    }
}
