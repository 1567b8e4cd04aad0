package com.github.mikephil.charting.components;

/**
 * Small replacement for MPAndroidChart's Legend: where and how the chart would list its slices. The
 * call report switches the legend off, so the chart draws none and the settings are not kept.
 */
public class Legend {

    public enum LegendVerticalAlignment {TOP}

    public enum LegendHorizontalAlignment {RIGHT}

    public enum LegendOrientation {VERTICAL}

    public void setEnabled(boolean enabled) {
    }

    public void setDrawInside(boolean drawInside) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment verticalAlignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment horizontalAlignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setYOffset(float offset) {
    }
}
