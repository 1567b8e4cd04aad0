/*
 * Call rows live in one table that lacks platform columns such as countryiso and
 * geocoded_location.
 */
package com.midedor.track.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the device's call-log provider (authority call_log): the CallLog.Calls table at
 * content://call_log/calls.
 */
public class CallLogProvider extends DeviceProvider {

    @Override
    protected String[] schema() {
        return new String[]{"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " type INTEGER, date INTEGER, duration INTEGER, name TEXT, numbertype INTEGER,"
                + " numberlabel TEXT, photo_uri TEXT, formatted_number TEXT, new INTEGER, is_read INTEGER)"};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select("calls", uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insertRow("calls", uri, values);
    }
}
