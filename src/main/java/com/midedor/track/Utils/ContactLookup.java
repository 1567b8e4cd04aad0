package com.midedor.track.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Finds the phone-book name and photo of a number through the contacts provider's phone lookup.
 */
public class ContactLookup {

    public static String getContactName(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    public static String getContactPhotoUri(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup.PHOTO_URI);
    }

    // The column of the first contact matching the number, or null when no contact matches.
    private static String lookup(Context context, String number, String column) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null)
            return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
