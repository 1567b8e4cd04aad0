package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

/** Small replacement for MPAndroidChart's IPieDataSet: the slices of a pie and how they are drawn. */
public interface IPieDataSet {

    int getEntryCount();

    PieEntry getEntryForIndex(int index);

    int getColor(int index);

    /** Gap between slices, in dp. */
    float getSliceSpace();

    /** How far a highlighted slice stands out, in dp. */
    float getSelectionShift();

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();
}
