package com.midedor.track.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the SIM phone book provider (authority icc): content://icc/adn gives the columns
 * name, number and _id; an insert takes "tag" and "number", as the platform's does.
 */
public class SimContactsProvider extends DeviceProvider {

    @Override
    protected String[] schema() {
        return new String[]{"CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT)"};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select("adn", uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        row.put("name", values.getAsString("tag"));
        row.put("number", values.getAsString("number"));
        return insertRow("adn", uri, row);
    }
}
