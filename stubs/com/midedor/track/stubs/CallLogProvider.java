package com.midedor.track.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Stand-in for the device's call-log provider (authority call_log): the CallLog.Calls table at
 * content://call_log/calls and calls/#.
 */
public class CallLogProvider extends DeviceProvider {

    @Override
    protected String[] schema() {
        return new String[]{"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " type INTEGER, date INTEGER, duration INTEGER, name TEXT, numbertype INTEGER,"
                + " numberlabel TEXT, photo_uri TEXT, formatted_number TEXT, new INTEGER, is_read INTEGER)"};
    }

    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() > 1
                ? DatabaseUtils.concatenateWhere(BaseColumns._ID + " = " + Long.parseLong(uri.getLastPathSegment()), selection)
                : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select("calls", uri, projection, where(uri, selection), selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insertRow("calls", uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("calls", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("calls", values, where(uri, selection), selectionArgs);
    }
}
