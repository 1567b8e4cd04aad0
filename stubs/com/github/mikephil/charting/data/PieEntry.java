package com.github.mikephil.charting.data;

/** Small replacement for MPAndroidChart's PieEntry: a slice's value; its label is not drawn here. */
public class PieEntry extends Entry {

    public PieEntry(float value, String label) {
        super(value);
    }

    public float getValue() {
        return getY();
    }
}
