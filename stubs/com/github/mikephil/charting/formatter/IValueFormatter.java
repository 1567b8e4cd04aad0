package com.github.mikephil.charting.formatter;

/** Small replacement for MPAndroidChart's IValueFormatter: how a chart's values are written. */
public interface IValueFormatter {
}
