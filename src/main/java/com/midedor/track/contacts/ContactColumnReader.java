package com.midedor.track.contacts;

import android.database.Cursor;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.midedor.track.Utils.PreferenceManager;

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

  /**
   * The row's number becomes the entry's formatted number, and the national number (the contact's
   * first number) takes the contact list's form: its digits without the country code.
   */
  public static void readNumber(Cursor cursor, ContactEntry contact, int columnIndex)
  {
    contact.setFormattedNumber(cursor.getString(columnIndex));
    PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    try
    {
      String region = util.getRegionCodeForCountryCode(Integer.parseInt(PreferenceManager.getDefaultCountryCode()));
      contact.setNationalNumber(String.valueOf(util.parse(contact.getNationalNumber(), region).getNationalNumber()));
    } catch (NumberParseException | NumberFormatException e)
    {
      contact.setNationalNumber(contact.getNationalNumber().replaceAll("[^0-9]", ""));
    }
  }
}
