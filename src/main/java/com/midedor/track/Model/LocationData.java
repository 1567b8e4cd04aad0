package com.midedor.track.Model;

import com.midedor.track.contacts.ContactEntry;

import java.util.ArrayList;

/**
 * A place (state) with the contacts whose numbers belong to it. selected marks a header row and
 * expanded an ad row.
 */
public class LocationData {
    private String state;
    private int count;
    private ArrayList<ContactEntry> contactDatas = new ArrayList<>();
    public boolean selected;
    private boolean expanded;

    public String getState() {
        return state;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<ContactEntry> getContactDatas() {
        return contactDatas;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
