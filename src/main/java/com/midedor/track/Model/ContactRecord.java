/*
 * Collects one number's calls and talk times as settable state. Equality and hashing use only
 * phoneNumber, so records for the same number collapse into one in sets and maps. Name, label,
 * photo and times play no part in that.
 */
package com.midedor.track.Model;

import com.midedor.track.calllog.CallLogItem;

import java.util.ArrayList;

/**
 * The calls of one number, with its talk times in seconds, for the most-contacted statistics. Two
 * records are equal when their phone numbers are equal.
 */
public class ContactRecord {
    private String phoneNumber;
    private String label;
    private String name;
    private String contactId;
    private String photoUri;
    private String callType;
    /**
     * Its size is the rank used by the Most Contact tab, so it must be set before that tab sorts
     * this record.
     */
    private ArrayList<CallLogItem> calls;
    private long outgoingTime;
    private long incomingTime;
    /**
     * Stored on its own; nothing here derives it from outgoingTime and incomingTime.
     */
    private long talkTime;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public ArrayList<CallLogItem> getCalls() {
        return calls;
    }

    public void setCalls(ArrayList<CallLogItem> calls) {
        this.calls = calls;
    }

    public long getOutgoingTime() {
        return outgoingTime;
    }

    public void setOutgoingTime(long outgoingTime) {
        this.outgoingTime = outgoingTime;
    }

    public long getIncomingTime() {
        return incomingTime;
    }

    public void setIncomingTime(long incomingTime) {
        this.incomingTime = incomingTime;
    }

    public long getTalkTime() {
        return talkTime;
    }

    public void setTalkTime(long talkTime) {
        this.talkTime = talkTime;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof ContactRecord)) {
            return false;
        }
        String other = ((ContactRecord) o).phoneNumber;
        // Two records with null numbers are equal. "555" and "555" are equal even if their names
        // differ, while "555" and "+1555" are not, since the strings are compared as they are.
        return phoneNumber == null ? other == null : phoneNumber.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal numbers give equal hashes, and a null number gives 0.
        return phoneNumber == null ? 0 : phoneNumber.hashCode();
    }
}
