package com.midedor.track.Model;

/**
 * A saved location: label holds the latitude, value the longitude and type the time in ms.
 */
public class LabeledValue {
    private String label;
    private String value;
    private String type;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
