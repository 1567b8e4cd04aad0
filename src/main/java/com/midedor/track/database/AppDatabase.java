/*
 * Keeps one shared helper per process through getInstance, and onCreate builds both tables on
 * first open. History rows go in as AppSettings through toValues and come back through fromCursor,
 * so those two mappings and the CREATE statement must name the same columns. Lookups and updates
 * match the text id column, never row_id, which SQLite assigns itself. Each call gets the database
 * from getWritableDatabase or getReadableDatabase, which opens it when first needed.
 */
package com.midedor.track.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.midedor.track.Model.AppSettings;
import com.midedor.track.Model.LabeledValue;

import java.util.ArrayList;

/**
 * The app's SQLite store: the history rows (searched numbers and location requests and answers)
 * and the locations this device has sent.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "track.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs. That method does
     * nothing, so tables created under the old schema stay as they are.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_LOCATIONS = "locations";

    private static AppDatabase instance;

    private AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from pinning an Activity.
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is plain TEXT with no UNIQUE constraint, so inserting the same id twice stores two
        // rows. getSettings then reads the first match, and the updates change every match.
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (row_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT,"
                + " last_name TEXT, image_url TEXT, location TEXT, number TEXT, carrier TEXT, country_code TEXT,"
                + " status INTEGER, timestamp TEXT, type INTEGER, first_name TEXT, phone TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_LOCATIONS + " (row_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude TEXT,"
                + " longitude TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertHistory(AppSettings settings) {
        // The row id that insert returns, -1 on failure, is not used.
        getWritableDatabase().insert(TABLE_HISTORY, null, toValues(settings));
    }

    /** Every history row, oldest first. */
    public ArrayList<AppSettings> getSearchHistory() {
        ArrayList<AppSettings> history = new ArrayList<>();
        // row_id is an AUTOINCREMENT key, so ascending order is insertion order.
        Cursor cursor = getReadableDatabase().query(TABLE_HISTORY, null, null, null, null, null, "row_id ASC");
        while (cursor.moveToNext()) {
            history.add(fromCursor(cursor));
        }
        cursor.close();
        return history;
    }

    public void clearSearchHistory() {
        getWritableDatabase().delete(TABLE_HISTORY, null, null);
    }

    /** The history row with this id, or null. */
    public AppSettings getSettings(String id) {
        AppSettings settings = null;
        // The id is bound through "?" and passed as a value rather than built into the SQL text.
        Cursor cursor = getReadableDatabase().query(TABLE_HISTORY, null, "id = ?", new String[]{id}, null, null, null);
        // When no row matches, the method returns null.
        if (cursor.moveToFirst()) {
            settings = fromCursor(cursor);
        }
        cursor.close();
        return settings;
    }

    public void updateNotification(AppSettings settings) {
        // Rewrites every column of the matching rows from settings, the id included. A getter that
        // returns null stores NULL.
        getWritableDatabase().update(TABLE_HISTORY, toValues(settings), "id = ?", new String[]{settings.getId()});
    }

    public void updateLocation(String id, String location) {
        ContentValues values = new ContentValues();
        values.put("location", location);
        // Only the location column changes; the rest of the row stays as it was.
        getWritableDatabase().update(TABLE_HISTORY, values, "id = ?", new String[]{id});
    }

    public void saveLocation(LabeledValue location) {
        ContentValues values = new ContentValues();
        // The LabeledValue's label, value and type go into latitude, longitude and time.
        values.put("latitude", location.getLabel());
        values.put("longitude", location.getValue());
        values.put("time", location.getType());
        getWritableDatabase().insert(TABLE_LOCATIONS, null, values);
    }

    private ContentValues toValues(AppSettings settings) {
        ContentValues values = new ContentValues();
        values.put("id", settings.getId());
        values.put("name", settings.getName());
        values.put("last_name", settings.getLastName());
        values.put("image_url", settings.getImageUrl());
        values.put("location", settings.getLocation());
        values.put("number", settings.getNumber());
        values.put("carrier", settings.getCarrier());
        values.put("country_code", settings.getCountryCode());
        values.put("status", settings.getStatus());
        values.put("timestamp", settings.getTimestamp());
        values.put("type", settings.getType());
        values.put("first_name", settings.getFirstName());
        values.put("phone", settings.getPhone());
        return values;
    }

    private AppSettings fromCursor(Cursor cursor) {
        AppSettings settings = new AppSettings();
        // The query's null projection selects every column, so each getColumnIndex call here finds
        // its name.
        settings.setId(cursor.getString(cursor.getColumnIndex("id")));
        settings.setName(cursor.getString(cursor.getColumnIndex("name")));
        settings.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
        settings.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
        settings.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        settings.setNumber(cursor.getString(cursor.getColumnIndex("number")));
        settings.setCarrier(cursor.getString(cursor.getColumnIndex("carrier")));
        settings.setCountryCode(cursor.getString(cursor.getColumnIndex("country_code")));
        settings.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        settings.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
        settings.setType(cursor.getInt(cursor.getColumnIndex("type")));
        settings.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
        settings.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        return settings;
    }
}
