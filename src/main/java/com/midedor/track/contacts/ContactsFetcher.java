/*
 * Reads the device address book through ContentResolver queries and turns the rows into
 * ContactEntry and ContactDetail objects. loadContacts walks every contact in case-insensitive
 * name order, takes the contact's first phone row and normalizes it with parsePhoneNumber into a
 * country code and a national number. It then sorts the entries into a valid list and an unmatched
 * list, which it stores as JSON through PreferenceManager. getFrequentContacts and
 * getStarredContacts pick out starred or previously contacted people; getStarredContacts groups
 * Data rows per contact through collectStarred and sorts the result with toSortedList. getEmails,
 * getPhones and getPostalAddresses return one contact's details, deduplicated by value plus type,
 * and a listener passed to the loading methods receives each entry and then a final onFinished
 * call.
 */
package com.midedor.track.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.midedor.track.Model.ContactDetail;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.helper.ContactDataHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactsFetcher
{

  /**
   * Filled by loadContacts with entries whose digits-only number was not seen earlier in the same
   * call and whose full number is shorter than 14 characters; replaced by a new list on every
   * call.
   */
  ArrayList<ContactEntry> validContacts;
  private final Context context;
  /**
   * Receives the entries loadContacts does not accept as valid: repeated numbers, full numbers of
   * 14 or more characters, and nameless contacts that have no phone number.
   */
  private ArrayList<ContactEntry> unmatchedContacts;
  private final ContactDataHelper helper;
  private ArrayList<ContactEntry> starredContacts;
  /**
   * getPhones overwrites these three public fields for every phone row it reads, so after a call
   * they hold the values of the last row visited.
   */
  public String phone = "";
  public String contactName = "";
  public String photoUri = "";

  /**
   * Gson needs a TypeToken here because generic type arguments are erased at runtime, so a plain
   * class literal cannot describe a List of ContactEntry.
   */
  Type contactListType =
      new TypeToken<List<ContactEntry>>()
      {
      }.getType();

  /**
   * The context is kept for every later getContentResolver call; the helper is built from the same
   * context.
   */
  public ContactsFetcher(Context mContext)
  {
    context = mContext;
    helper = new ContactDataHelper(mContext);
  }

  /**
   * The digits-only numbers read so far; loadContacts starts each call with an empty list.
   */
  ArrayList<String> seenNumbers = new ArrayList<String>();


  /** Interface used to notify the UI about newly loaded contacts . */
  public interface ContactLoadListener
  {
    /** Call this when the UI can show another contact. */
    void onContactLoaded(ContactEntry contact, int position, int total_size);

    /** Call this when all contacts have been loaded. */
    void onFinished();
  }


  /**
   * Runs synchronously on the calling thread and reports progress through the listener, which may
   * be null. onFinished is called even when the contacts query returns null, but in that case
   * nothing is written to preferences and the synced flag is not set.
   */
  public void loadContacts(ContactLoadListener listener)
  {

    // The Contacts table gives one row per aggregated contact; the Phone table gives one row per
    // phone number and is filtered by contact id below.
    final Uri URI = ContactsContract.Contacts.CONTENT_URI;
    final Uri URI_NUMBER = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    // All four collections are recreated so that repeated calls neither accumulate entries nor
    // treat numbers from an earlier run as duplicates.
    validContacts = new ArrayList<>();
    unmatchedContacts = new ArrayList<>();
    starredContacts = new ArrayList<>();
    seenNumbers = new ArrayList<String>();

    final ContentResolver resolver = context.getContentResolver();
    Cursor contacts = null;
    Cursor matches = null;
    // A null projection returns every column; sorting on the upper-cased primary name gives a
    // case-insensitive alphabetical order.
    contacts =
        resolver.query(
            URI,
            null,
            null,
            null,
            "upper(" + ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + ") ASC");

    if ((contacts != null))
    {
      if (contacts.getCount() != 0)
      {

        // Iterating by position lets i be handed to the listener as progress. Because i counts
        // every contact, skipped ones included, the positions the listener sees can have gaps, and
        // the total is always the full cursor count.
        for (int i = 0; i < contacts.getCount(); i++)
        {
          contacts.moveToPosition(i);

          String contact_id =
              contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));
          String displayName = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY));
          // HAS_PHONE_NUMBER is read as text and parsed; the test below only distinguishes zero
          // from a positive count.
          long hasPhone = Long.parseLong(contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

          // Contacts that have a phone are always processed. A contact without a phone is kept
          // only when its name is null or empty, so named contacts with no number are skipped
          // entirely.
          if (hasPhone > 0 || displayName == null || displayName.equalsIgnoreCase(""))
          {

            if (hasPhone > 0)
            {
              try
              {
                // The matches variable is reused for every contact and closed in the finally block
                // of each iteration, so only one phone cursor is open at a time.
                matches =
                    resolver.query(
                        URI_NUMBER,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contact_id},
                        "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");
                if (matches != null)
                {
                  if ((matches.getCount() != 0))
                  {
                    // Only the first phone row is used, so a contact with several numbers is
                    // represented by just one of them here; getPhones returns all of them.
                    matches.moveToFirst();
                    String contactId =
                        matches.getString(matches.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String value = matches.getString(matches.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String valueFormatted =
                        matches.getString(matches.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // The starred flag comes from the outer Contacts cursor, not from the phone
                    // row.
                    boolean starred = contacts.getInt(contacts.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                    String photoUri = "";
                    // PHOTO_URI is read only on API level 11 and above; on older levels the entry
                    // keeps the empty photo string.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                      photoUri = matches.getString(matches.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                    }
                    // A phone row with a null number produces no entry, and the listener is not
                    // called for that contact.
                    if (valueFormatted != null)
                    {
                      ContactEntry entry = new ContactEntry();
                      entry.setContactId(contactId);
                      entry.setDisplayName(value);
                      entry.setFormattedNumber(valueFormatted);
                      entry.setStarred(starred);
                      entry.setPhotoUri(photoUri);
                      entry.setSectionKey("");
                      entry.setLabel("");
                      Log.d("FetchContacts", "fastestContactRead: " + value);

                      try
                      {
                        String phone = entry.getFormattedNumber();
                        // Stripping every non-digit makes formatting differences irrelevant: "+91
                        // 98765-43210" and "+919876543210" both become "919876543210". A number
                        // written with a leading 0 instead of a code, such as "098765 43210",
                        // becomes "09876543210" and counts as a different number.
                        String filteredNumber = phone.replaceAll("[^0-9]", "");
                        // The first time a number appears it is normalized and checked; the digits
                        // are recorded before parsing, so even an entry whose parsing throws marks
                        // that number as seen.
                        if (!seenNumbers.contains(filteredNumber))
                        {
                          seenNumbers.add(filteredNumber);
                          parsePhoneNumber(entry, valueFormatted);
                          // contains relies on ContactEntry equality. A new entry goes to the
                          // valid list only when its full number has fewer than 14 characters;
                          // otherwise it lands in the unmatched list.
                          if (!validContacts.contains(entry))
                          {
                            if (entry.getFullNumber().length() < 14)
                            {
                              validContacts.add(entry);
                            } else
                            {
                              unmatchedContacts.add(entry);
                            }

                          } else
                          {
                            unmatchedContacts.add(entry);
                          }
                        } else
                        {
                          // Repeated numbers are still parsed so that the unmatched entry carries
                          // a country code and a national number like the others.
                          parsePhoneNumber(entry, valueFormatted);
                          unmatchedContacts.add(entry);

                        }
                      } catch (Exception ignored)
                      {

                      }

                      if (listener != null)
                      {
                        // Called for every entry built from a phone row, whichever list it went
                        // to, and also when sorting it failed.
                        listener.onContactLoaded(entry, i, contacts.getCount());
                      }
                    }
                  }
                }
              } catch (Exception e)
              {
                e.printStackTrace();
              } finally
              {
                if (matches != null)
                {
                  matches.close();
                }
              }
            } else
            {
              // Reached only for contacts without a phone and with an empty or null name. They are
              // typed as plain contacts, given their account name and type, and put in the
              // unmatched list without a listener call.
              ContactEntry entry = new ContactEntry();
              entry.setContactType(ContactEntry.TYPE_CONTACT);
              entry.setDisplayName(displayName);
              entry.setContactId(contact_id);
              entry.setSectionKey("");
              entry.setLabel("");
              fillAccountInfo(context, entry, contact_id);
              unmatchedContacts.add(entry);
            }

          }

        }

        // The lists are saved as JSON strings under separate preference entries, and the synced
        // flag is set only after every row has been processed.
        PreferenceManager.setContactListData(new Gson().toJson(validContacts));
        PreferenceManager.setNotFoundContactListData(new Gson().toJson(starredContacts));
        PreferenceManager.setOtherContactData(new Gson().toJson(unmatchedContacts));
        PreferenceManager.setContactSynced(true);
      } else
      {
        // With an empty contacts table only the valid list, serialized as an empty JSON array, is
        // written; the other stored lists are left as they were.
        PreferenceManager.setContactListData(new Gson().toJson(validContacts));
        PreferenceManager.setContactSynced(true);
      }
    }

    if (contacts != null)
    {
      contacts.close();
    }


    // onFinished always follows the last onContactLoaded call because everything above runs on the
    // same thread.
    if (listener != null)
    {
      listener.onFinished();
    }
  }


  /**
   * Splits a raw number into country code and national number on the entry. Numbers with a leading
   * + go through libphonenumber; every other number is handled against PreferenceManager's default
   * country code.
   */
  private void parsePhoneNumber(ContactEntry entry, String valueFormatted)
  {


    if (valueFormatted.startsWith("0"))
    {
      // A national trunk prefix is dropped, e.g. "09876543210" becomes "9876543210", which then
      // falls through to the default-country branch below.
      valueFormatted = valueFormatted.substring(1, valueFormatted.length());
    }
    if (valueFormatted.startsWith("+0"))
    {
      // "+0" is cut off as a whole, so the remainder has no leading + and is also handled by the
      // default-country branch.
      valueFormatted = valueFormatted.substring(2, valueFormatted.length());
    }

    if (valueFormatted.startsWith("+"))
    {

      PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
      try
      {
        // An empty region means libphonenumber must find the country from the number itself, which
        // the leading + makes possible: "+91 98765 43210" yields country code 91 and national
        // number 9876543210.
        final Phonenumber.PhoneNumber cphone = phoneUtil.parse(valueFormatted.trim(), "");
        String country_code = String.valueOf(cphone.getCountryCode());
        // The national number is held as a long, so its string form contains digits only.
        String nationalNo = String.valueOf(cphone.getNationalNumber());

        entry.setNationalNumber(nationalNo.replaceAll("[^0-9]", ""));
        entry.setCountryCode(country_code);
      } catch (NumberParseException e)
      {
        System.err.println("NumberParseException was thrown: " + e.toString());

        // On a parse failure the national number is the string as it stands after the prefix
        // stripping, not reduced to digits, and the default country code is assumed.
        entry.setNationalNumber(valueFormatted);
        entry.setCountryCode(PreferenceManager.getDefaultCountryCode());
      }

    } else
    {

      // Numbers starting with the default country code are split into code and national part
      // only when they are longer than a national number of that country.
      if(valueFormatted.startsWith(PreferenceManager.getDefaultCountryCode())){
        // The startsWith test above runs on the raw string, so the default code is recognised only
        // when it is the very first character run, before any spaces or punctuation.
        String filteredNumber = valueFormatted.replaceAll("[^0-9]", "");
        // For the five listed default codes the number is split only when its digit count exceeds
        // the threshold given for that code (10, 8, 5, 9 and 10). With default "91",
        // "919876543210" has 12 digits and splits into "91" and "9876543210", while the 10-digit
        // "9198765432" is kept whole as a national number with code "91".
        if(PreferenceManager.getDefaultCountryCode().equals("91")){
          if (filteredNumber.length() > 10)
          {
            String pre = filteredNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
            String post = filteredNumber.substring(PreferenceManager.getDefaultCountryCode().length(), filteredNumber.length());
            entry.setCountryCode(pre);
            entry.setNationalNumber(post);
          } else
          {
            entry.setCountryCode(PreferenceManager.getDefaultCountryCode());
            entry.setNationalNumber(filteredNumber);
          }

        }else if(PreferenceManager.getDefaultCountryCode().equals("95")){
          if (filteredNumber.length() > 8)
          {
            String pre = filteredNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
            String post = filteredNumber.substring(PreferenceManager.getDefaultCountryCode().length(), filteredNumber.length());
            entry.setCountryCode(pre);
            entry.setNationalNumber(post);
          } else
          {
            entry.setCountryCode(PreferenceManager.getDefaultCountryCode());
            entry.setNationalNumber(filteredNumber);
          }
        }else if(PreferenceManager.getDefaultCountryCode().equals("298")){
          if (filteredNumber.length() > 5)
          {
            String pre = filteredNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
            String post = filteredNumber.substring(PreferenceManager.getDefaultCountryCode().length(), filteredNumber.length());
            entry.setCountryCode(pre);
            entry.setNationalNumber(post);
          } else
          {
            entry.setCountryCode(PreferenceManager.getDefaultCountryCode());
            entry.setNationalNumber(filteredNumber);
          }
        }else if(PreferenceManager.getDefaultCountryCode().equals("233")){
          if (filteredNumber.length() > 9)
          {
            String pre = filteredNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
            String post = filteredNumber.substring(PreferenceManager.getDefaultCountryCode().length(), filteredNumber.length());
            entry.setCountryCode(pre);
            entry.setNationalNumber(post);
          } else
          {
            entry.setCountryCode(PreferenceManager.getDefaultCountryCode());
            entry.setNationalNumber(filteredNumber);
          }
        }else if(PreferenceManager.getDefaultCountryCode().equals("39")){
          if (filteredNumber.length() > 10)
          {
            String pre = filteredNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
            String post = filteredNumber.substring(PreferenceManager.getDefaultCountryCode().length(), filteredNumber.length());
            entry.setCountryCode(pre);
            entry.setNationalNumber(post);
          } else
          {
            entry.setCountryCode(PreferenceManager.getDefaultCountryCode());
            entry.setNationalNumber(filteredNumber);
          }
        }else {
          // For any other default code the leading digits are split off without a length check.
          // With default "1", "15551234567" becomes code "1" and national number "5551234567".
          String pre = filteredNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
          String post = filteredNumber.substring(PreferenceManager.getDefaultCountryCode().length(), filteredNumber.length());
          entry.setCountryCode(pre);
          entry.setNationalNumber(post);

        }
      }else{
        // Numbers that do not start with the default code are taken as national: digits only, with
        // the default country code attached.
        String filteredNumber = valueFormatted.replaceAll("[^0-9]", "");
        entry.setNationalNumber(filteredNumber);
        entry.setCountryCode(PreferenceManager.getDefaultCountryCode());
      }
    }

  }

  /**
   * Returns the non-starred contacts that have a positive TIMES_CONTACTED count and a non-null
   * formatted last-contact date. Starred contacts are reported to the listener but left out of the
   * returned list. The local list shadows the field of the same name, so the field is not touched.
   * onFinished runs in the outer finally, so it is called even when a query fails.
   */
  public ArrayList<ContactEntry> getFrequentContacts(ContactLoadListener listener)
  {
    final Uri URI = ContactsContract.Contacts.CONTENT_URI;
    final Uri URI_NUMBER = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    ArrayList<ContactEntry> validContacts = new ArrayList<>();
    final ContentResolver resolver = context.getContentResolver();
    Cursor contacts = null;
    Cursor matches = null;
    try
    {
      contacts =
          resolver.query(
              URI,
              null,
              null,
              null,
              "upper(" + ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + ") ASC");

      if ((contacts != null))
      {
        if (contacts.getCount() != 0)
        {

          for (int i = 0; i < contacts.getCount(); i++)
          {
            contacts.moveToPosition(i);

            String contact_id =
                contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));
            String displayName = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY));
            // Both values are read as text; frequent is parsed below inside the inner try, so a
            // missing or non-numeric count only skips that contact.
            String frequent = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
            String recent = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED));
            long hasPhone = Long.parseLong(contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

            if (hasPhone > 0 || displayName == null || displayName.equalsIgnoreCase(""))
            {
              if (hasPhone > 0)
              {
                try
                {
                  boolean isStarred = contacts.getInt(contacts.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;

                  // The test below uses only whether CallUtils returns a non-null string for the
                  // last-contact time; the formatted text itself is not stored.
                  String formattedLastContacted = CallUtils.formatDateString(recent, "MMM dd, yyyy hh:mm a");

                  int frequentInt = Integer.parseInt(frequent);

                  // A starred contact qualifies on its own; any other contact needs both a
                  // positive contact count and a non-null formatted date.
                  if (isStarred || (frequentInt > 0 && formattedLastContacted != null))
                  {

                    // As in loadContacts, only the first phone row of the contact is read.
                    matches =
                        resolver.query(
                            URI_NUMBER,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{contact_id},
                            "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");


                    if (matches != null)
                    {
                      if ((matches.getCount() != 0))
                      {
                        matches.moveToFirst();
                        String contactId =
                            matches.getString(matches.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        String value = matches.getString(matches.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                        String valueFormatted =
                            matches.getString(matches.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        String photoUri = "";

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        {
                          photoUri = matches.getString(matches.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        }

                        ContactEntry entry = new ContactEntry();

                        entry.setContactId(contactId);
                        entry.setDisplayName(value);

                        entry.setFormattedNumber(valueFormatted);
                        entry.setStarred(isStarred);
                        entry.setPhotoUri(photoUri);
                        // The type lets the listener tell starred entries from frequent ones,
                        // since both kinds are reported.
                        if (isStarred)
                        {
                          entry.setContactType(ContactEntry.TYPE_STARRED);
                        } else
                        {
                          entry.setContactType(ContactEntry.TYPE_FREQUENT);
                        }

                        if (listener != null)
                        {
                          listener.onContactLoaded(entry, i, contacts.getCount());
                        }
                        // Only frequent entries are added to the result, so a caller that wants
                        // starred contacts has to collect them from the listener.
                        if (!isStarred)
                        {
                          validContacts.add(entry);
                        }

                      }
                    }
                  }

                } catch (Exception e)
                {
                  e.printStackTrace();
                } finally
                {
                  if (matches != null)
                  {
                    matches.close();
                  }

                }
              }

            }

          }

        }

      }
    } catch (Exception ignored)
    {

    } finally
    {
      if (contacts != null)
      {
        contacts.close();
      }

      if (listener != null)
      {
        listener.onFinished();
      }
    }
    return validContacts;
  }


  /**
   * Queries the Data table, which has one row per data item, so one contact can span many rows;
   * the HashMap keyed by contact id merges them. collectStarred creates the entry on a contact's
   * first phone row and adds numbers from its later rows, and the map values are returned sorted
   * by name.
   */
  public ArrayList<ContactEntry> getStarredContacts()
  {

    HashMap<String, ContactEntry> starred = new HashMap<String, ContactEntry>();

    final android.content.ContentResolver content_resolver = context.getContentResolver();

    final String[] projection = new String[]{
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Data.STARRED
    };
    // The selection limits the rows to starred contacts; the same flag is tested again in the
    // condition below.
    final String selection = ContactsContract.Data.STARRED + "='1'";

    final Cursor cr = content_resolver.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
    cr.moveToFirst();
    // Column indexes are resolved once, before the loop, and handed to collectStarred for every
    // row.
    int indexId = cr.getColumnIndex(ContactsContract.Data.CONTACT_ID);
    int indexDisplayName = cr.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
    int indexStarred = cr.getColumnIndex(ContactsContract.Data.STARRED);
    int indexPhotoUri = cr.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
    int indexMimeType = cr.getColumnIndex(ContactsContract.Data.MIMETYPE);
    int indexNumber = cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
    int indexTimeContacted = cr.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);
    int indexLatsTimeContacted = cr.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED);
    while (!cr.isAfterLast())
    {
      final String contactId = cr.getString(indexId);
      // A null lookup means no entry has been stored yet for this contact id, which collectStarred
      // takes as the signal to create one.
      ContactEntry contact = starred.get(contactId);

      String timeContacted = cr.getString(indexTimeContacted);

      String lastTimeContacted = cr.getString(indexLatsTimeContacted);

      String formattedLastContacted = CallUtils.formatDateString(lastTimeContacted, "MMM dd, yyyy hh:mm a");


      // TIMES_CONTACTED is parsed as an int for the frequency part of the condition below.
      int frequentInt = Integer.parseInt(timeContacted);


      if (cr.getInt(indexStarred) != 0 || (frequentInt > 0 && formattedLastContacted != null))
      {

        collectStarred(contact, contactId, cr, starred, indexDisplayName, indexStarred, indexPhotoUri, indexMimeType, indexNumber);
      }
      cr.moveToNext();
    }
    cr.close();

    return toSortedList(starred);
  }


  /**
   * Returns the NUMBER of the first phone row for the contact in provider order, since no sort is
   * given, or "" when the contact has no phone rows.
   */
  private String getPrimaryPhone(final String contactId)
  {

    final String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
    final Cursor cr = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        null, selection, new String[]{contactId}, null);
    String number = "";
    if (cr != null && cr.getCount() > 0)
    {
      cr.moveToFirst();
      number = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }
    cr.close();
    return number;
  }


  /**
   * Merges one Data row into the output map. When no entry exists yet it builds one through
   * ContactColumnReader and stores it only if the row has a non-empty name and is a phone row.
   * Otherwise it returns without storing, and the contact's next row starts over, repeating the
   * getPrimaryPhone lookup. When an entry already exists, only phone rows change it, by adding
   * their number.
   */
  public void collectStarred(ContactEntry contact, final String contactId, Cursor cr,
                             HashMap<String, ContactEntry> output, int indexDisplayName, int indexStarred,
                             int indexPhotoUri,
                             int indexMimeType, int indexNumber)
  {

    if (contact == null)
    {

      contact = new ContactEntry(contactId);
      ContactColumnReader.readDisplayName(cr, contact, indexDisplayName);
      ContactColumnReader.readStarred(cr, contact, indexStarred);
      ContactColumnReader.readPhotoUri(cr, contact, indexPhotoUri);
      String primaryNumber = getPrimaryPhone(contactId);
      // The national number is filled from a separate phone query, so it is set even when the
      // current Data row is not a phone row.
      contact.setNationalNumber(primaryNumber);
      final String displayName = cr.getString(indexDisplayName);
      if (displayName == null || displayName.isEmpty())
      {
        return;
      }
      switch (cr.getString(indexMimeType))
      {
        case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
          ContactColumnReader.readNumber(cr, contact, indexNumber);
          output.put(contactId, contact);

          System.out.println("\tsub(" + contactId + "): " + displayName + " - " + contact.getLabel());
          break;
        // ignore any other type
      }
    } else
    {
      final String type = cr.getString(indexMimeType);
      // collect the phone numbers of the detail row
      switch (type)
      {
        // Email, name and other mime types fall through the switch and leave the entry unchanged.
        case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
          ContactColumnReader.readNumber(cr, contact, indexNumber);
          break;

        // ignore any other column
      }
    }
  }


  /**
   * Returns null for a null map and an empty list for an empty one; otherwise the values are
   * copied into a new list and sorted case-insensitively by display name.
   */
  public ArrayList<ContactEntry> toSortedList(HashMap<String, ContactEntry> contacts)
  {
    if (contacts == null)
    {
      return null;
    } else
    {
      final ArrayList<ContactEntry> asList = new ArrayList<>(contacts.size());
      for (ContactEntry contact : contacts.values())
      {
        asList.add(contact);
      }
      Log.e("TAG", "asList: " + asList.size());
      Collections.sort(asList, new ContactNameComparator());
      return asList;
    }
  }

  /**
   * A raw Comparator, so compare casts both arguments to ContactEntry. If either argument is null
   * the pair is reported as equal.
   */
  public class ContactNameComparator implements Comparator
  {
    @Override
    public int compare(Object first, Object second)
    {
      return compareByName((ContactEntry) first, (ContactEntry) second);
    }

    public int compareByName(ContactEntry first, ContactEntry second)
    {
      if (first != null && second != null)
      {
        return first.displayName.compareToIgnoreCase(second.displayName);
      } else
      {
        return 0;
      }
    }
  }


  public synchronized ArrayList<ContactDetail> getEmails(String contactId)
  {

    ArrayList<ContactDetail> contactList = new ArrayList<>();
    HashMap<String, Integer> check = new HashMap<>();

    Cursor cursor = null;
    // Only the address and its type are fetched, which is all the loop below reads.
    String[] emailCursorColumns = new String[]{
        ContactsContract.CommonDataKinds.Email.DATA,
        ContactsContract.CommonDataKinds.Email.TYPE};
    String emailColumns =
        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?";

    try
    {
      cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
          emailCursorColumns, emailColumns, new String[]{contactId}, null);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
          int phoneType = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);

          while (!cursor.isAfterLast())
          {
            String value = cursor.getString(phoneIdx);
            int type = cursor.getInt(phoneType);

            if (value != null && !TextUtils.isEmpty(value) && !check.containsKey(value + type))
            {
              String nType = "";
              // Known email types get their own label; any unrecognised type is labelled Mobile.
              switch (type)
              {
                case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                  nType = "Home";
                  break;
                case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                  nType = "Work";
                  break;
                case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                  nType = "Custom";
                  break;
                case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                  nType = "Other";
                  break;
                case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                  nType = "Mobile";
                  break;
                default:
                  nType = "Mobile";
                  break;

              }

              ContactDetail contactDetail = new ContactDetail(value, type, nType);

              contactList.add(contactDetail);
              check.put(value + type, type);
            }
            cursor.moveToNext();
          }
        }
        // The cursor may be closed here and again in the catch and finally blocks; an exception
        // part way through still returns the addresses collected before it.
        cursor.close();
      }
    } catch (Exception e)
    {
      if (cursor != null)
      {
        cursor.close();
      }
    } finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return contactList;
  }


  /**
   * Returns every phone number of the contact with a label, skipping repeats of the same number
   * and type, and records number, name and photo of each row in the public fields. If the query
   * returns null, moveToFirst throws inside the try and the empty list is returned.
   */
  public synchronized ArrayList<ContactDetail> getPhones(String contactId)
  {

    ArrayList<ContactDetail> contactList = new ArrayList<>();
    HashMap<String, Integer> check = new HashMap<>();
    check.clear();

    Cursor people = null;
    try
    {

      people = context.getContentResolver().query(
          ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
          ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
          new String[]{contactId}, null);

      if (people.moveToFirst())
      {
        do
        {
          // The three fields are cleared before each row so that values from the previous row are
          // never left behind when this row's reads return null.
          phone = "";
          contactName = "";
          photoUri = "";
          phone =
              people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
          int type =
              people.getInt(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));


          contactName = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

          // Below API level 11 the photo field is reset to an empty string.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
          {
            photoUri = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
          } else
          {
            photoUri = "";
          }

          // The key joins the raw number with the numeric type, so "555 0100" saved once as Mobile
          // and once as Work yields two details, while a second Mobile copy is skipped.
          if (phone != null && !TextUtils.isEmpty(phone) && !check.containsKey(phone + type))
          {
            String nType = "";
            // Each standard phone type has its own label; unrecognised types are labelled Mobile.
            switch (type)
            {
              case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                nType = "Home";
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                nType = "Mobile";
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                nType = "Work";
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                nType = "Main";
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                nType = "Work Fax";
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                nType = "Home Fax";
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                nType = "Pager";
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                nType = "Other";
                break;
              case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                nType = "Custom";
                break;
              default:
                nType = "Mobile";
                break;

            }

            ContactDetail contactDetail = new ContactDetail(phone, type, nType);
            contactList.add(contactDetail);
            check.put(phone + type, type);
          }
        } while (people.moveToNext());
      }
      if (people != null)
      {
        people.close();
      }
    } catch (Exception e)
    {
      if (people != null)
      {
        people.close();
      }
    } finally
    {
      if (people != null)
      {
        people.close();
      }
    }
    return contactList;
  }


  /**
   * Returns the contact's postal addresses using only the STREET column, skipping rows with an
   * empty street and repeats of the same street and type.
   */
  public synchronized ArrayList<ContactDetail> getPostalAddresses(String contactId)
  {
    ArrayList<ContactDetail> contactList = new ArrayList<>();

    HashMap<String, Integer> check = new HashMap<>();
    check.clear();

    Cursor people = null;
    try
    {

      final Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
      final String selection =
          ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?";

      people = context.getContentResolver().query(uri, null, selection, new String[]{contactId}, null);

      // A fresh cursor sits before its first row, so moveToNext alone visits every row, and an
      // empty result skips the loop.
      while (people.moveToNext())
      {
        String address =
            people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
        int type = people.getInt(people.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));


        if (address != null && !TextUtils.isEmpty(address) && !check.containsKey(address + type))
        {

          String nType = "";
          // Unrecognised address types are labelled Other.
          switch (type)
          {
            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
              nType = "Home";
              break;
            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
              nType = "Work";
              break;
            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
              nType = "Other";
              break;
            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
              nType = "Custom";
              break;
            default:
              nType = "Other";
              break;

          }

          ContactDetail contactDetail = new ContactDetail(address, type, nType);
          contactList.add(contactDetail);
          check.put(address + type, type);
        }
      }
      if (people != null)
      {
        people.close();
      }
    } catch (Exception e)
    {
      if (people != null)
      {
        people.close();
      }
    } finally
    {
      if (people != null)
      {
        people.close();
      }
    }
    return contactList;
  }

  /**
   * Copies the account name and type of the contact's first raw contact row onto the entry; when
   * the contact has no raw contacts, the entry is left unchanged. Exceptions are printed and
   * swallowed.
   */
  public void fillAccountInfo(final Context context, ContactEntry contact, String contactId)
  {
    Cursor accountCursor = null;
    try
    {
      final String accountSelect = ContactsContract.RawContacts.CONTACT_ID
          + "=?";
      // The projection asks for just the two account columns read below.
      accountCursor = context.getContentResolver().query(
          ContactsContract.RawContacts.CONTENT_URI,
          new String[]{ContactsContract.RawContacts.ACCOUNT_NAME,
              ContactsContract.RawContacts.ACCOUNT_TYPE}, accountSelect,
          new String[]{contactId}, null);
      if (accountCursor != null && accountCursor.getCount() > 0)
      {
        accountCursor.moveToFirst();
        final String accountName = accountCursor
            .getString(accountCursor
                .getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
        final String accountType = accountCursor
            .getString(accountCursor
                .getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
        contact.setAccountName(accountName);
        contact.setAccountType(accountType);
        accountCursor.close();
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    } finally
    {
      if (accountCursor != null)
      {
        accountCursor.close();
      }
    }
  }
}
