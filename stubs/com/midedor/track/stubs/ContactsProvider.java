/*
 * Keeps contacts, raw contacts and data rows in SQLite and answers queries through joined views.
 * Only the URI paths registered in MATCHER are served, far fewer than the platform provider's,
 * which also covers groups, entities and lookup-key URIs.
 */
package com.midedor.track.stubs;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts). Tables contacts,
 * raw_contacts and data (data1..data15, as the platform stores them), and views that join a data
 * row with its contact (display_name, starred, times_contacted, photo_uri, lookup, account), for
 * Contacts, RawContacts, Data, Phone, Email, StructuredPostal and PhoneLookup. Each raw contact is
 * its own contact; a structured name sets the contact's display name.
 */
public class ContactsProvider extends DeviceProvider {

    private static final int CONTACTS = 1, CONTACT_ID = 2, RAW = 3, RAW_ID = 4, DATA = 5, PHONES = 7,
            EMAILS = 8, POSTALS = 9, PHONE_LOOKUP = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = ContactsContract.AUTHORITY;
        MATCHER.addURI(authority, "contacts", CONTACTS);
        MATCHER.addURI(authority, "contacts/#", CONTACT_ID);
        MATCHER.addURI(authority, "raw_contacts", RAW);
        MATCHER.addURI(authority, "raw_contacts/#", RAW_ID);
        MATCHER.addURI(authority, "data", DATA);
        MATCHER.addURI(authority, "data/phones", PHONES);
        MATCHER.addURI(authority, "data/emails", EMAILS);
        MATCHER.addURI(authority, "data/postals", POSTALS);
        MATCHER.addURI(authority, "phone_lookup/*", PHONE_LOOKUP);
    }

    private static final String CONTACT_COLUMNS = "c.display_name, c.starred, c.times_contacted,"
            + " c.last_time_contacted, c.photo_uri, c.photo_uri AS photo_thumb_uri, c.lookup";

    @Override
    protected String[] schema() {
        StringBuilder dataColumns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            dataColumns.append(", data").append(i).append(" TEXT");
        }
        return new String[]{
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " starred INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
                        + " last_time_contacted INTEGER NOT NULL DEFAULT 0, photo_uri TEXT, lookup TEXT)",
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, is_primary INTEGER NOT NULL DEFAULT 0" + dataColumns + ")",
                "CREATE VIEW view_contacts AS SELECT c._id AS _id, " + CONTACT_COLUMNS + ", EXISTS (SELECT 1"
                        + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.contact_id = c._id"
                        + " AND d.mimetype = '" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
                        + " FROM contacts c",
                "CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name,"
                        + " r.account_type AS account_type, " + CONTACT_COLUMNS + " FROM data d"
                        + " JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN contacts c ON r.contact_id = c._id",
                "CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, contact_id, _id AS data_id,"
                        + " display_name, data1 AS number, data2 AS type, data3 AS label, photo_uri,"
                        + " photo_thumb_uri, lookup, starred FROM view_data"
                        + " WHERE mimetype = '" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
        };
    }

    private static String mimetype(String type) {
        return "mimetype = '" + type + "'";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return select("view_contacts", uri, projection, selection, selectionArgs, sortOrder);
            case RAW:
                return select("raw_contacts", uri, projection, selection, selectionArgs, sortOrder);
            case RAW_ID:
                return select("raw_contacts", uri, projection, byId(uri, "_id", selection), selectionArgs, sortOrder);
            case DATA:
                return select("view_data", uri, projection, selection, selectionArgs, sortOrder);
            case PHONES:
                return select("view_data", uri, projection,
                        DatabaseUtils.concatenateWhere(mimetype(CommonDataKinds.Phone.CONTENT_ITEM_TYPE), selection), selectionArgs, sortOrder);
            case EMAILS:
                return select("view_data", uri, projection,
                        DatabaseUtils.concatenateWhere(mimetype(CommonDataKinds.Email.CONTENT_ITEM_TYPE), selection), selectionArgs, sortOrder);
            case POSTALS:
                return select("view_data", uri, projection,
                        DatabaseUtils.concatenateWhere(mimetype(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE), selection), selectionArgs, sortOrder);
            case PHONE_LOOKUP:
                return select("view_phone_lookup", uri, projection,
                        DatabaseUtils.concatenateWhere(matchingPhones(uri.getLastPathSegment()), selection), selectionArgs, sortOrder);
            // A query on contacts/# lands here and throws, although the platform provider returns
            // that single contact.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String byId(Uri uri, String column, String selection) {
        return DatabaseUtils.concatenateWhere(column + " = " + Long.parseLong(uri.getPathSegments().get(1)), selection);
    }

    /** The phone rows whose number is the looked-up one, compared as the platform does (PhoneNumberUtils). */
    private String matchingPhones(String number) {
        ArrayList<String> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT data_id, number FROM view_phone_lookup", null)) {
            while (c.moveToNext()) {
                if (PhoneNumberUtils.compare(number, c.getString(1))) {
                    ids.add(c.getString(0));
                }
            }
        }
        return "data_id IN (" + TextUtils.join(",", ids) + ")";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW: {
                ContentValues contact = new ContentValues();
                contact.putNull("display_name");
                long contactId = db.insertOrThrow("contacts", null, contact);
                ContentValues raw = new ContentValues(values);
                raw.put("contact_id", contactId);
                Uri rawUri = insertRow("raw_contacts", uri, raw);
                db.execSQL("UPDATE contacts SET lookup = ? WHERE _id = ?",
                        new Object[]{"0r" + rawUri.getLastPathSegment(), contactId});
                return rawUri;
            }
            case DATA: {
                Uri dataUri = insertRow("data", uri, values);
                // Only a structured name sets display_name here. The platform also derives it from
                // a nickname, organisation, email or phone number when no name exists.
                if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                    db.execSQL("UPDATE contacts SET display_name = ? WHERE _id ="
                                    + " (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                            new Object[]{values.getAsString("data1"), values.getAsLong("raw_contact_id")});
                }
                return dataUri;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** Deleting raw contacts removes their data rows, and a contact left without raw contacts. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != RAW) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String raws = "SELECT _id FROM raw_contacts" + (selection == null ? "" : " WHERE " + selection);
        db.delete("data", "raw_contact_id IN (" + raws + ")", selectionArgs);
        int count = db.delete("raw_contacts", selection, selectionArgs);
        db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.update("contacts", values, selection, selectionArgs);
            case CONTACT_ID:
                return db.update("contacts", values, byId(uri, "_id", selection), selectionArgs);
            // Updating raw contacts or data rows throws here, whereas the platform provider
            // applies such updates.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
