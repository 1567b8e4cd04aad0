package com.github.mikephil.charting.highlight;

/** Small replacement for MPAndroidChart's Highlight: which slice (entry index) is selected. */
public class Highlight {

    private final float x;

    public Highlight(float x) {
        this.x = x;
    }

    /** The entry index. */
    public float getX() {
        return x;
    }
}
