/*
 * Drops the label that MPAndroidChart keeps, and has no colours until setColors, whereas the
 * library starts with one default colour.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/** Small replacement for MPAndroidChart's PieDataSet: the entries of a pie with their colours and spacing. */
public class PieDataSet implements IPieDataSet {

    private final List<PieEntry> entries;
    private List<Integer> colors;
    private float sliceSpace = 0f;
    private float selectionShift = 18f;
    private boolean drawValues = true;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** Slices take the colours in turn. */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setSliceSpace(float spaceDp) {
        sliceSpace = spaceDp;
    }

    @Override
    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shiftDp) {
        selectionShift = shiftDp;
    }

    @Override
    public float getSelectionShift() {
        return selectionShift;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
