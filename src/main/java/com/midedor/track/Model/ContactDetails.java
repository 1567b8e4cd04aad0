package com.midedor.track.Model;

import android.net.Uri;

import com.midedor.track.contacts.ContactEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A group of duplicate contacts. calls holds the entries, rank their count, region the id and
 * company the number of the first entry, tagsByType its numbers by phone type. nativeAd marks an
 * ad row of the list.
 */
public class ContactDetails {
    private boolean nativeAd;
    private int rank;
    private ArrayList<ContactEntry> calls;
    private String region;
    private String company;
    private String displayName;
    private String city;
    private String country;
    private String state;
    private HashMap<Integer, ArrayList<String>> tagsByType;
    private Uri photoUri;
    private String nickname;
    private boolean checked;

    public boolean isNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(boolean nativeAd) {
        this.nativeAd = nativeAd;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public ArrayList<ContactEntry> getCalls() {
        return calls;
    }

    public void setCalls(ArrayList<ContactEntry> calls) {
        this.calls = calls;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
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

    public HashMap<Integer, ArrayList<String>> getTagsByType() {
        return tagsByType;
    }

    public void setTagsByType(HashMap<Integer, ArrayList<String>> tagsByType) {
        this.tagsByType = tagsByType;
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
