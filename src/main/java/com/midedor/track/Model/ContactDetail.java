package com.midedor.track.Model;

/**
 * One phone number, email or postal address of a contact, with the label shown for it (its type is
 * not kept).
 */
public class ContactDetail {
    private String value;
    private String label;

    public ContactDetail(String value, int type, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
