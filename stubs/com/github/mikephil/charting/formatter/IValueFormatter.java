package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/** Small replacement for MPAndroidChart's IValueFormatter: the text drawn for a value. */
public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
