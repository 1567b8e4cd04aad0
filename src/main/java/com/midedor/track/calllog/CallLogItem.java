/*
 * Holds the values of one call-log list row behind accessors and public fields. Nothing here
 * computes, converts or checks a value, so the caller must fill in every derived field. Rows are
 * copied with clone, which shares mutable members with the source.
 */
package com.midedor.track.calllog;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Data holder. Several fields are public with no getter, so callers read savedContact, contactId,
 * dateHeader, width and height directly. All flags start false.
 */
public class CallLogItem implements Cloneable {
    private String name;
    private String number;
    public String countryCode;
    /**
     * date and timeAgo are separate fields. setDate does not refresh timeAgo, so a caller that
     * changes one must set the other to match.
     */
    private long date;
    private String timeAgo;
    /**
     * In the same way, setDuration leaves durationText unchanged.
     */
    private long duration;
    private String durationText;
    private String callType;
    /**
     * setCallTypes stores the caller's own list, not a copy, and a null list stays null, so
     * readers must check it.
     */
    public ArrayList<String> callTypes;
    public boolean savedContact = false;
    public boolean adRow;
    public boolean adLoaded;
    public String contactId;
    public boolean dateHeader;
    /**
     * photoUri and imageUri are kept apart. Setting the string form does not parse it into
     * imageUri, and setting imageUri does not fill in the string.
     */
    private String photoUri;
    private String formattedNumber;
    private Uri imageUri;
    /**
     * Only set by the constructor. No method of this class reads it.
     */
    private Context context;
    /**
     * width and height start at 0 and change only by direct assignment, because they have no
     * accessors.
     */
    public int width;
    public int height;

    public CallLogItem() {
    }

    /**
     * The no-argument constructor leaves context null.
     */
    public CallLogItem(Context context) {
        this.context = context;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    public boolean isAdRow() {
        return adRow;
    }

    public void setAdRow(boolean adRow) {
        this.adRow = adRow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public ArrayList<String> getCallTypes() {
        return callTypes;
    }

    public void setCallTypes(ArrayList<String> callTypes) {
        this.callTypes = callTypes;
    }

    public void setSavedContact(boolean savedContact) {
        this.savedContact = savedContact;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * Object.clone copies field by field, so the clone shares the same callTypes list, Uri and
     * Context with the original. Editing the list through one shows in the other; assigning a new
     * list does not.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The class implements Cloneable, so CloneNotSupportedException cannot arise here, yet the
        // declared signature still forces callers to catch it.
        return super.clone();
    }
}
