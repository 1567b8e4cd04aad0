package com.midedor.track.calllog;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Data holder. Several fields are public with no getter, so callers read selected, category,
 * dateHeader, width and height directly. All flags start false.
 */
public class CallLogItem implements Cloneable {
    private String name;
    private String number;
    public String countryCode;
    private long lastUpdatedTime;
    private String title;
    private long duration;
    private String durationText;
    private String callType;
    public ArrayList<String> callTypes;
    public boolean selected = false;
    public boolean adRow;
    public boolean closable;
    public String category;
    public boolean dateHeader;
    private String header;
    private String footer;
    private Uri imageUri;
    private Context context;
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

    public boolean isClosable() {
        return closable;
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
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

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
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
        return super.clone();
    }
}
