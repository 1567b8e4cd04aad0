package com.github.mikephil.charting.formatter;

/** Small replacement for MPAndroidChart's PercentFormatter; values are not drawn here. */
public class PercentFormatter implements IValueFormatter {
}
