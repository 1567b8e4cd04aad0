package com.github.mikephil.charting.components;

/** Small replacement for MPAndroidChart's Description: no description text is set here, so none is drawn. */
public class Description {

    public void setEnabled(boolean enabled) {
    }
}
