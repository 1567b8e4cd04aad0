package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Small replacement for MPAndroidChart's ColorTemplate. */
public class ColorTemplate {

    /** The opaque colour of a hex string such as "#4caf50" or "#ff4caf50" (any alpha is dropped). */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        return Color.rgb((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
    }
}
