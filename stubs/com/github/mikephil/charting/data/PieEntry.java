package com.github.mikephil.charting.data;

/** Small replacement for MPAndroidChart's PieEntry: a slice's value and label. */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
