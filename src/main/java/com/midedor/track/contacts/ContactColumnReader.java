package com.midedor.track.contacts;

import android.database.Cursor;

/**
 * Copies one column of a contacts cursor row into a ContactEntry.
 */
public class ContactColumnReader
{

  public static void readDisplayName(Cursor cursor, ContactEntry contact, int columnIndex)
  {
    contact.setDisplayName(cursor.getString(columnIndex));
  }

  public static void readStarred(Cursor cursor, ContactEntry contact, int columnIndex)
  {
    contact.setStarred(cursor.getInt(columnIndex) != 0);
  }

  public static void readPhotoUri(Cursor cursor, ContactEntry contact, int columnIndex)
  {
    contact.setPhotoUri(cursor.getString(columnIndex));
  }

  /** The row's number becomes the entry's formatted number. */
  public static void readNumber(Cursor cursor, ContactEntry contact, int columnIndex)
  {
    contact.setFormattedNumber(cursor.getString(columnIndex));
  }
}
