/*
 * Describes one contact: identity and display fields, location details, flags for starring,
 * selection and list sections, and a map of phone numbers. hashCode joins the same two fields that
 * equals compares, so the two stay in step. contactId, displayName and every other field take no
 * part in equality, so entries with different names but the same number count as one in hashed
 * collections and list lookups.
 */
package com.midedor.track.contacts;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One contact of the stored contact lists (pref_contact_list_data and the others), kept as Gson
 * JSON. Two entries are equal when their national number and country code are equal, which is how
 * call-log rows and searched numbers find their saved contact.
 */
public class ContactEntry implements Cloneable
{

  /**
   * These are values for contactType. Nothing here checks that contactType holds one of them.
   */
  public static final String TYPE_CONTACT = "Contact";
  public static final String TYPE_STARRED = "Starred";
  public static final String TYPE_FREQUENT = "Frequent";

  private String contactId;
  public String displayName;
  private String formattedNumber;
  private String nationalNumber;
  private String countryCode;
  private String photoUri;
  private boolean starred;
  private String sectionKey;
  public String label;
  private String contactType;
  /**
   * accountName, accountType and searchText have setters but no getters. Gson still writes them
   * out with the other non-transient fields.
   */
  private String accountName;
  private String accountType;
  /**
   * These have getters but no setters. They stay null unless something writes the field directly,
   * as Gson deserialization does.
   */
  private String carrier;
  private String city;
  private String state;
  private String country;
  private String lastName;
  private String searchText;
  private boolean selected;
  private boolean nativeAd;
  /**
   * The getter returns this live map, which may be null. Changes made through it alter the entry
   * itself.
   */
  private HashMap<Integer, ArrayList<String>> phoneNumbers;
  public boolean sectionHeader;
  public int sectionPosition;
  public int colorIndex;

  public ContactEntry()
  {
  }

  public ContactEntry(String contactId)
  {
    this.contactId = contactId;
  }

  public String getContactId()
  {
    return contactId;
  }

  public void setContactId(String contactId)
  {
    this.contactId = contactId;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  public String getFormattedNumber()
  {
    return formattedNumber;
  }

  public void setFormattedNumber(String formattedNumber)
  {
    this.formattedNumber = formattedNumber;
  }

  public String getNationalNumber()
  {
    return nationalNumber;
  }

  public void setNationalNumber(String nationalNumber)
  {
    this.nationalNumber = nationalNumber;
  }

  public String getCountryCode()
  {
    return countryCode;
  }

  public void setCountryCode(String countryCode)
  {
    this.countryCode = countryCode;
  }

  /** The country code followed by the national number. */
  public String getFullNumber()
  {
    // No "+" or separator is added, so "1" and "4155550131" give "14155550131". A null part
    // becomes the text "null": "91" with no national number gives "91null".
    return countryCode + nationalNumber;
  }

  public String getPhotoUri()
  {
    return photoUri;
  }

  public void setPhotoUri(String photoUri)
  {
    this.photoUri = photoUri;
  }

  /** The photo URI as a Uri, or null when there is none. */
  public Uri getPhoto()
  {
    return photoUri == null ? null : Uri.parse(photoUri);
  }

  public boolean isStarred()
  {
    return starred;
  }

  public void setStarred(boolean starred)
  {
    this.starred = starred;
  }

  public String getSectionKey()
  {
    return sectionKey;
  }

  public void setSectionKey(String sectionKey)
  {
    this.sectionKey = sectionKey;
  }

  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public String getContactType()
  {
    return contactType;
  }

  public void setContactType(String contactType)
  {
    this.contactType = contactType;
  }

  public void setAccountName(String accountName)
  {
    this.accountName = accountName;
  }

  public void setAccountType(String accountType)
  {
    this.accountType = accountType;
  }

  public String getCarrier()
  {
    return carrier;
  }

  public String getCity()
  {
    return city;
  }

  public String getState()
  {
    return state;
  }

  public String getCountry()
  {
    return country;
  }

  public String getLastName()
  {
    return lastName;
  }

  public void setSearchText(String searchText)
  {
    this.searchText = searchText;
  }

  public boolean isSelected()
  {
    return selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  public boolean isNativeAd()
  {
    return nativeAd;
  }

  public HashMap<Integer, ArrayList<String>> getPhoneNumbers()
  {
    return phoneNumbers;
  }

  @Override
  public boolean equals(Object o)
  {
    // instanceof is false for null, so equals(null) returns false without a separate check.
    if (!(o instanceof ContactEntry))
    {
      return false;
    }
    ContactEntry other = (ContactEntry) o;
    return same(nationalNumber, other.nationalNumber) && same(countryCode, other.countryCode);
  }

  private static boolean same(String first, String second)
  {
    // Two nulls count as equal, so two entries that both lack a number and a country code are
    // equal.
    return first == null ? second == null : first.equals(second);
  }

  @Override
  public int hashCode()
  {
    // Concatenation renders null as "null", which matches same() treating two nulls as equal, so
    // equal entries always share a hash. The "|" keeps "12"+"3" apart from "1"+"23".
    return (nationalNumber + "|" + countryCode).hashCode();
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // The copy is shallow: the clone and the original share one phoneNumbers map and its lists.
    return super.clone();
  }
}
