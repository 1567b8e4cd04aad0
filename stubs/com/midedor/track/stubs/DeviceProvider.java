package com.midedor.track.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in base for the device's own providers (contacts, call log, SIM), which Robolectric lacks:
 * an in-memory SQLite database whose tables and views carry the platform's column names, so the
 * selections, projections and sort orders the app passes run on it unchanged.
 */
public abstract class DeviceProvider extends ContentProvider {

    protected SQLiteDatabase db;

    /** The CREATE statements of the tables and views. */
    protected abstract String[] schema();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : schema()) {
            db.execSQL(sql);
        }
        return true;
    }

    protected Cursor select(String table, Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    protected Uri insertRow(String table, Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The app deletes and updates rows of the contacts only; ContactsProvider does both. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
