/*
 * Holds one row of the duplicate-contacts list as plain stored state: the grouped ContactEntry
 * list with its count, values copied from one entry, a map of numbers by phone type, and flags for
 * ad rows and checking. No method computes anything. Getters hand back the stored list and map
 * objects themselves, so the caller and this object share them.
 */
package com.midedor.track.Model;

import android.net.Uri;

import com.midedor.track.contacts.ContactEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A group of duplicate contacts: its entries and their count, and the id, number and numbers by
 * phone type of the first entry. nativeAd marks an ad row of the list.
 */
public class ContactDetails {
    private boolean nativeAd;
    /**
     * Kept apart from contacts: setContacts does not update it, so the caller must keep the two in
     * step.
     */
    private int count;
    private ArrayList<ContactEntry> contacts;
    private String contactId;
    private String phoneNumber;
    private String displayName;
    private String city;
    private String country;
    private String state;
    /**
     * Each int phone type maps to all numbers of that type, so one type can hold several numbers.
     */
    private HashMap<Integer, ArrayList<String>> phoneNumbers;
    private Uri photoUri;
    private String nickname;
    private boolean checked;

    public boolean isNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(boolean nativeAd) {
        this.nativeAd = nativeAd;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the stored list itself, so changes made through it show here too.
     */
    public ArrayList<ContactEntry> getContacts() {
        return contacts;
    }

    /**
     * Keeps the caller's list object rather than a copy.
     */
    public void setContacts(ArrayList<ContactEntry> contacts) {
        this.contacts = contacts;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    /**
     * Returns the stored map itself; adding a number through it changes this row.
     */
    public HashMap<Integer, ArrayList<String>> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(HashMap<Integer, ArrayList<String>> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isChecked() {
        return checked;
    }
}
