package com.midedor.track;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.midedor.track.Utils.ContactUploadService;
import com.midedor.track.ads.AdManager;
import com.midedor.track.database.AppDatabase;
import com.midedor.track.stubs.CallLogProvider;
import com.midedor.track.stubs.ContactsProvider;
import com.midedor.track.stubs.SimContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: registers the device stand-ins (contacts, call log, SIM), starts each test from a fresh
 * process's statics, and fills the stand-ins the way the device's own apps do.
 */
public class DeviceData {

    static void install() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(SimContactsProvider.class, "icc");
        // Statics outlive a test in Robolectric's sandbox; a fresh process has no database open on an earlier
        // test's Application, no AdManager on an earlier test's Application and no upload running.
        clearStatic(AppDatabase.class, "instance");
        clearStatic(AdManager.class, "instance");
        ContactUploadService.uploading = false;
    }

    /** Sets a static field, private or not, back to null. */
    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Grants the permissions StartupTask asks for, so MainActivity's start asks for none and uploads the contacts. */
    static void grantStartPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Adds a contact as the contacts app writes it (raw contact, name, phones); returns its contact id. */
    static long addContact(String name, String... numbers) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        for (String number : numbers) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            Uri raw = resolver.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri;
            try (Cursor c = resolver.query(raw, new String[]{ContactsContract.RawContacts.CONTACT_ID}, null, null, null)) {
                c.moveToFirst();
                return c.getLong(0);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Adds a call-log row; like the platform's Calls.addCall, it caches the name of a matching contact. */
    static void addCall(String number, int type, long dateMillis, long durationSeconds) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor c = resolver.query(lookup, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                values.put(CallLog.Calls.CACHED_NAME, c.getString(0));
            }
        }
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, dateMillis);
        values.put(CallLog.Calls.DURATION, durationSeconds);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    static void addSimContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("tag", name);
        values.put("number", number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://icc/adn"), values);
    }

    /** Writes a size x size px picture to a new file and returns its file: address, as a contact photo. */
    static String photoFile(int size) {
        try {
            File photo = File.createTempFile("photo", ".png");
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", photo);
            return Uri.fromFile(photo).toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether the view shows the picture photoFile(3) wrote, and not a tile drawn for the row. */
    static boolean showsPhotoFile(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 3;
    }

    /** Three contacts (Alice starred), three calls (one from an unknown number) and a SIM contact. */
    static void fillSample() {
        long now = System.currentTimeMillis();
        long alice = addContact("Alice Brown", "+14155550101");
        ContentValues starred = new ContentValues();
        starred.put(ContactsContract.Contacts.STARRED, 1);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, alice), starred, null, null);
        addContact("Bob Stone", "+14155550102", "+14155550103");
        addContact("Carol White", "+14155550104");
        addCall("+14155550101", CallLog.Calls.INCOMING_TYPE, now - 3600000L, 120);
        addCall("+14155550102", CallLog.Calls.OUTGOING_TYPE, now - 7200000L, 45);
        addCall("+14155550199", CallLog.Calls.MISSED_TYPE, now - 86400000L, 0);
        addSimContact("Dan Sim", "+14155550105");
    }
}
