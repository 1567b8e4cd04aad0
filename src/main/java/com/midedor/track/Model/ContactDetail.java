package com.midedor.track.Model;

/**
 * One phone number, email or postal address of a contact, with its type and the label shown for it.
 */
public class ContactDetail {
    private String value;
    private int type;
    private String label;

    public ContactDetail(String value, int type, String label) {
        this.value = value;
        this.type = type;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
