/*
 * Turns rows of the system call log into CallLogItem objects in two ways. queryCallLogsByNumber
 * filters by a numeric call-type code, and for 815 by a number suffix. queryCallLogsByRange
 * filters by a date window built by getTimeRange. Each row is copied column by column, given a
 * duration text from formatDuration, and passed to applyContactInfo. That method splits the number
 * into country code and national part through normalizeNumber, then copies id, name, photo and
 * country code from the first equal ContactEntry in savedEntries. savedEntries is read once, from
 * the JSON preference, when the object is built, so entries saved later are not seen by an
 * existing instance.
 */
package com.midedor.track.calllog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.contacts.ContactEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device call log into CallLogItem rows and matches each row against the contact entries
 * saved in preferences. The public counters and durations hold the totals from the most recent
 * queryCallLogsByRange call only.
 */
public class CallLogManager {
    /**
     * Per-type row counts, reset inside each queryCallLogsByRange call and incremented there for
     * every row that passes its name check; queryCallLogsByNumber never touches them.
     */
    public int incomingCount = 0;
    public int outgoingCount = 0;
    public int missedCount = 0;
    public int rejectedCount = 0;

    /**
     * Sums of the DURATION column in seconds, as read from the cursor, for incoming and outgoing
     * rows only; missed and rejected rows add nothing to either sum.
     */
    public long incomingDuration = 0;
    public long outgoingDuration = 0;

    /**
     * Gson target type for the saved contact JSON; the anonymous TypeToken subclass keeps the
     * List<ContactEntry> argument, so fromJson builds ContactEntry objects that equals-based
     * lookups can compare.
     */
    Type listType = new TypeToken<List<ContactEntry>>() {
    }.getType();
    private final Context context;
    /**
     * Saved contacts used for matching in applyContactInfo; set only in the constructor and never
     * changed afterwards by this class.
     */
    private final ArrayList<ContactEntry> savedEntries;

    /**
     * Loads the saved entries once here, so every later query on this instance matches against the
     * same snapshot.
     */
    public CallLogManager(Context context) {
        this.context = context;
        savedEntries = loadSavedEntries();
    }


    /**
     * Chooses a label by comparing calendar fields in the default time zone: same year and day of
     * year as now gives "Today hh:mm a", the day before gives "Yesterday hh:mm a", other days of
     * the current year leave the year out, and every other year includes it.
     */
    public static String formatCallDate(long timeinmili) {

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeinmili);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // add rolls back across a year boundary, so on the first day of a year this calendar lands
        // on the last day of the previous year, which is why the yesterday test compares both year
        // and day of year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        final String dateFormatInThisYear = "MMMM dd hh:mm a";
        final String dateFormatOtherYear = "MMMM dd yyyy hh:mm a";

        boolean sameYear = now.get(Calendar.YEAR) == time.get(Calendar.YEAR);
        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format("hh:mm a", time);
        } else if (yesterday.get(Calendar.YEAR) == time.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday " + DateFormat.format("hh:mm a", time);
        } else if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            return DateFormat.format(dateFormatInThisYear, time).toString();
        } else {
            return DateFormat.format(dateFormatOtherYear, time).toString();
        }
    }

    /**
     * Takes milliseconds, takes whole hours, subtracts them, then takes whole minutes from the
     * rest, then seconds; hours and minutes are written only when non-zero, seconds always.
     * Example: 3,725,000 ms gives 1 hour with 125,000 left, then 2 minutes with 5,000 left, then 5
     * seconds, so "1h 2m 5s"; 500 ms gives "0s".
     */
    public static String formatDuration(long duration) {
        // Zero and negative inputs throw, so the query methods write "0 Sec" themselves whenever
        // the duration is not positive and call this only with positive values.
        if (duration < 1) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        // days are never split out; hours keep counting past 24
        final long days = 0;

        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        StringBuilder sb = new StringBuilder(64);
        if (days > 0) {
            sb.append(days);
            sb.append(" d ");
        }

        if (hours > 0) {
            sb.append(hours);
            sb.append("h ");
        }

        if (minutes > 0) {
            sb.append(minutes);
            sb.append("m ");
        }

        sb.append(seconds);
        sb.append("s");

        return (sb.toString());
    }

    /**
     * Reads the contact list JSON from preferences twice, once for the empty check and once for
     * parsing; an empty string, or any exception from reading or parsing, yields a new empty list.
     */
    private ArrayList<ContactEntry> loadSavedEntries() {
        ArrayList<ContactEntry> savedList;
        try {
            if (!PreferenceManager.getContactListData().equals("")) {

                savedList = new Gson().fromJson(PreferenceManager.getContactListData(), listType);
            } else {
                savedList = new ArrayList<>();
            }
        } catch (Exception e) {
            savedList = new ArrayList<>();
        }
        return savedList;
    }

    /**
     * Builds the selection from CALL_TYPE: 672, 609 and 874 restrict TYPE to incoming, outgoing
     * and missed; 815 matches NUMBER with LIKE; 671, 814 and any other value apply no filter. Rows
     * arrive newest first. Any exception is printed, and the method then returns an empty list,
     * because groupedCalls is assigned only just before its own return.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogItem> queryCallLogsByNumber(int CALL_TYPE, String mobileNumber) {
        ArrayList<CallLogItem> list = new ArrayList<>();
        ArrayList<CallLogItem> groupedCalls = new ArrayList<>();
        Cursor cursor = null;
        try {

            String selection = null;
            switch (CALL_TYPE) {

                case 672:
                    selection = android.provider.CallLog.Calls.TYPE +
                            " = " + android.provider.CallLog.Calls.INCOMING_TYPE;
                    break;
                case 609:
                    selection = android.provider.CallLog.Calls.TYPE +
                            " = " + android.provider.CallLog.Calls.OUTGOING_TYPE;
                    break;
                case 874:
                    selection = android.provider.CallLog.Calls.TYPE +
                            " = " + android.provider.CallLog.Calls.MISSED_TYPE;
                    break;
                case 671:
                    break;
                case 815:
                    selection = "number LIKE ? ";
                    break;
                case 814:
                    break;
                default:
                    break;
            }

            if (CALL_TYPE == 815) {
                // The leading % makes a suffix match, bound as an argument rather than
                // concatenated. Example: with mobileNumber 12345, stored numbers 0012345 and
                // +4412345 both match.
                String condition = "%" + mobileNumber;

                cursor = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
                        null, selection, new String[]{condition}, android.provider.CallLog.Calls.DATE + " DESC");
            } else {
                cursor = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
                        null, selection, null, android.provider.CallLog.Calls.DATE + " DESC");
            }


            // Column indexes are looked up once and reused for every row of the cursor.
            int numberColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
            int typeColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);
            int dateColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
            int durationColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION); // Duration in seconds.
            int nameColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);

            int photoURIColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formattedNSColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);


            cursor.moveToFirst();
            System.out.println(">>>> logs cursor size:::::" + cursor.getCount());

            // moveToFirst returns false on an empty cursor, so no rows means the loop is skipped
            // and the grouped result is empty.
            if (cursor.moveToFirst()) {
                do {

                    // An item is created for every row, but it is filled and added to the list
                    // only in the else branch below.
                    CallLogItem call = new CallLogItem(context);
                    System.out.println(">>>> logs cursor call type:::::" + CALL_TYPE);
                    if (CALL_TYPE == 671 && cursor.getString(nameColumn) != null) {
                        // only entries without a cached name are listed for this type
                    } else {
                        call.setName(cursor.getString(nameColumn));// name
                        call.setNumber(cursor.getString(numberColumn));//number
                        call.setFormattedNumber(cursor.getString(formattedNSColumn));
                        call.setDate(cursor.getLong(dateColumn)); // call date and time
                        // Seconds as stored by the provider; multiplied by 1000 below because
                        // formatDuration expects milliseconds.
                        long CallDuration = cursor.getLong(durationColumn); // call duration in seconds
                        int callTypeCode = cursor.getInt(typeColumn); // call type like incoming, outgoing or missed
                        // Type codes outside the listed cases keep this empty string as the call
                        // type.
                        String callTypeStr = "";
                        switch (callTypeCode) {
                            case android.provider.CallLog.Calls.INCOMING_TYPE:
                                callTypeStr = "Incoming";
                                break;

                            case android.provider.CallLog.Calls.OUTGOING_TYPE:
                                callTypeStr = "Outgoing";
                                break;
                            case android.provider.CallLog.Calls.MISSED_TYPE:
                                callTypeStr = "Missed";
                                break;
                            case android.provider.CallLog.Calls.REJECTED_TYPE:
                                callTypeStr = "Missed";
                                break;


                        }

                        call.setCallType(callTypeStr);
                        call.setDuration(CallDuration);


                        // The placeholder survives only if reading the column throws; a null
                        // column value replaces it with null.
                        String photoUri = "exceptions";

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                photoUri = cursor.getString(photoURIColumn);
                            } else {
                                photoUri = "";
                            }
                        } catch (Exception e) {

                        }
                        call.setPhotoUri(photoUri);

                        // Example: a 125-second call becomes formatDuration(125000), giving "2m
                        // 5s"; a 0-second call gets "0 Sec" because formatDuration would throw on
                        // 0.
                        if (CallDuration > 0) {
                            call.setDurationText(formatDuration(CallDuration * 1000));
                        } else {
                            call.setDurationText("0 Sec");
                        }
                        // Runs after the raw number is set, so normalization overwrites number and
                        // country code, and a saved-contact match can then replace name and photo
                        // uri read from the log.
                        applyContactInfo(call, call.getNumber());
                        list.add(call);

                    }
                } while (cursor.moveToNext());
            }
            // Code 815 returns every matching row as it stands; other codes collapse each run of
            // adjacent same-number rows into one item carrying all of that run's call types.
            if (CALL_TYPE == 815) {
                return list;
            } else {
                groupedCalls = groupByNumber(list);
                return groupedCalls;
            }
        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {

            // The finally block closes the cursor on every path, including the returns inside the
            // try.
            if (cursor != null)
                cursor.close();
        }
        // Reached only after an exception, and groupedCalls is then still the empty list it
        // started as.
        return groupedCalls;
    }

    /**
     * Normalize the number and enrich the call entry with matching saved entry info.
     */
    private void applyContactInfo(CallLogItem call, String normalized) {
        // Sets the call's number and country code first; the probe entry below is built from those
        // normalized values.
        normalizeNumber(call, normalized);


        // The probe is matched through ContactEntry.equals by contains and indexOf, first with the
        // country code produced by normalization.
        ContactEntry contactEntry = new ContactEntry();
        contactEntry.setNationalNumber(call.getNumber());
        contactEntry.setCountryCode(call.getCountryCode());
        // When no saved entry equals the probe, the same number is tried again under the default
        // country code, so a call whose parsed code differs from the default can still match an
        // entry saved under the default.
        if (!savedEntries.contains(contactEntry)) {
            contactEntry.setCountryCode(PreferenceManager.getDefaultCountryCode());
            if (savedEntries.contains(contactEntry)) {
                if (savedEntries.indexOf(contactEntry) != -1) {
                    int i = savedEntries.indexOf(contactEntry);
                    // On a match the saved entry's contact id, country code, photo uri and display
                    // name replace the values taken from the call log.
                    call.setSavedContact(true);
                    call.setContactId(savedEntries.get(i).getContactId());
                    call.setCountryCode(savedEntries.get(i).getCountryCode());
                    call.setPhotoUri(savedEntries.get(i).getPhotoUri());
                    call.setName(savedEntries.get(i).getDisplayName());
                }
            }
        } else {
            if (savedEntries.indexOf(contactEntry) != -1) {
                int i = savedEntries.indexOf(contactEntry);
                call.setSavedContact(true);
                call.setContactId(savedEntries.get(i).getContactId());
                call.setCountryCode(savedEntries.get(i).getCountryCode());
                call.setPhotoUri(savedEntries.get(i).getPhotoUri());
                call.setName(savedEntries.get(i).getDisplayName());
            }
        }


    }

    /**
     * Normalize raw number into local and country-code parts.
     */
    private void normalizeNumber(CallLogItem call, String rawNumber) {
        int countryCode;
        // rawNumber must be non-null, since a null throws here and the caller's catch ends its
        // loop. One leading zero is stripped first, so "0123" continues as "123"; a "+0" prefix is
        // handled by the next check instead.
        if (rawNumber.startsWith("0")) {
            rawNumber = rawNumber.substring(1, rawNumber.length());
        }
        if (rawNumber.startsWith("+0")) {
            rawNumber = rawNumber.substring(2, rawNumber.length());
        }
        // Numbers with a plus go to libphonenumber, where the explicit plus lets the empty region
        // work and the country code comes from the number itself. Example: "+1 212 555 0100" gives
        // country code 1 and national number 2125550100.
        if (rawNumber.startsWith("+")) {
            try {

                Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(rawNumber.trim(), "");
                countryCode = phoneNumber.getCountryCode();
                rawNumber = String.valueOf(phoneNumber.getNationalNumber());

                rawNumber = rawNumber.replaceAll("[^0-9]", "");
                call.setNumber(rawNumber);
                call.setCountryCode(String.valueOf(countryCode));
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                call.setNumber(rawNumber);
                call.setCountryCode(PreferenceManager.getDefaultCountryCode());

            }

        } else if (rawNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {
            // Non-digits are removed before the lengths are measured, so spaces and dashes do not
            // count toward the limit.
            rawNumber = rawNumber.replaceAll("[^0-9]", "");

            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (rawNumber.length() > 10) {
                    String countryCodeStr = rawNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    rawNumber = rawNumber.substring(PreferenceManager.getDefaultCountryCode().length(), rawNumber.length());
                    call.setCountryCode(countryCodeStr);
                    call.setNumber(rawNumber);
                } else {
                    call.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    call.setNumber(rawNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                // Same split rule as above, with a limit of 8 digits for this default code.
                if (rawNumber.length() > 8) {


                    String countryCodeStr = rawNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    rawNumber = rawNumber.substring(PreferenceManager.getDefaultCountryCode().length(), rawNumber.length());
                    call.setCountryCode(countryCodeStr);
                    call.setNumber(rawNumber);
                } else {
                    call.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    call.setNumber(rawNumber);
                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                // Same split rule, with a limit of 5 digits.
                if (rawNumber.length() > 5) {


                    String countryCodeStr = rawNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    rawNumber = rawNumber.substring(PreferenceManager.getDefaultCountryCode().length(), rawNumber.length());
                    call.setCountryCode(countryCodeStr);
                    call.setNumber(rawNumber);
                } else {
                    call.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    call.setNumber(rawNumber);
                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                // Same split rule, with a limit of 9 digits.
                if (rawNumber.length() > 9) {


                    String countryCodeStr = rawNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    rawNumber = rawNumber.substring(PreferenceManager.getDefaultCountryCode().length(), rawNumber.length());
                    call.setCountryCode(countryCodeStr);
                    call.setNumber(rawNumber);
                } else {
                    call.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    call.setNumber(rawNumber);
                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                // Same split rule, with a limit of 10 digits.
                if (rawNumber.length() > 10) {


                    String countryCodeStr = rawNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    rawNumber = rawNumber.substring(PreferenceManager.getDefaultCountryCode().length(), rawNumber.length());
                    call.setCountryCode(countryCodeStr);
                    call.setNumber(rawNumber);
                } else {
                    call.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    call.setNumber(rawNumber);
                }

            } else {


                // For any other default code the split has no length check: the first code-length
                // digits always become the country code. Example with default 7: 79001234567 gives
                // 7 and 9001234567.
                String countryCodeStr = rawNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                rawNumber = rawNumber.substring(PreferenceManager.getDefaultCountryCode().length(), rawNumber.length());

                call.setCountryCode(countryCodeStr);
                call.setNumber(rawNumber);

            }
        } else {
            // Numbers with neither a plus nor the default code's digits keep only their digits and
            // get the default country code.
            rawNumber = rawNumber.replaceAll("[^0-9]", "");
            call.setNumber(rawNumber);
            call.setCountryCode(PreferenceManager.getDefaultCountryCode());
        }
    }

    /**
     * Merges runs of adjacent rows with the same number (compared case-insensitively) into the
     * first row of the run, which is the newest. Each merged row adds its call type to that first
     * row's callTypes list and contributes nothing else. Only adjacent duplicates merge, because
     * previousNo holds just the last number seen, so rows A, A, B, A give three items.
     */
    private ArrayList<CallLogItem> groupByNumber(ArrayList<CallLogItem> logsList) {
        ArrayList<CallLogItem> tempList = new ArrayList<>();
        String previousNo = "";
        int pos = 0;
        for (int i = 0; i < logsList.size(); i++) // Loop all the log items
        {
            if (previousNo.equalsIgnoreCase(logsList.get(i).getNumber()))   /// check if same number used previously
            {
                if (logsList.get(pos) != null) { ////  its our main item so lets increase callTypes of it
                    // The merged row's type is appended to the first row's list; that first row
                    // keeps its own date, duration and duration text.
                    logsList.get(pos).getCallTypes().add(logsList.get(i).getCallType());

                }
            } else {
                previousNo = logsList.get(i).getNumber();  // new number
                CallLogItem call = logsList.get(i);   // this is our main item
                ArrayList<String> callTypes = new ArrayList<>();   // added callTypes object
                callTypes.add(call.getCallType());
                call.setCallTypes(callTypes);  //// add to the main item

                tempList.add(call);   // add to final list
                // pos indexes logsList, not tempList, so it keeps pointing at the run's first row
                // while later duplicates are merged.
                pos = i;   // store main item position

            }
        }


        return tempList;
    }

    /**
     * Returns {start, end} as epoch milliseconds in decimal strings, ready to bind to DATE BETWEEN
     * ? AND ?; any exception makes the result null. Both calendars start at the current moment and
     * are then adjusted according to the type code.
     */
    public String[] getTimeRange(int type) {
        String[] date_arr = null;
        try {


            String startTime = "";
            String endTime = "";
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();

            switch (type) {
                // 101 covers today from 00:00:00 to 23:59:59.
                case 101:
                    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    startTime = String.valueOf(start.getTimeInMillis());

                    end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    endTime = String.valueOf(end.getTimeInMillis());

                    break;
                case 102:
                    // 102 covers yesterday; Calendar normalizes a day-of-month of 0, so on the
                    // first of a month this lands on the last day of the previous month.
                    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
                    startTime = String.valueOf(start.getTimeInMillis());

                    end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH) - 1, 23, 59, 59);
                    endTime = String.valueOf(end.getTimeInMillis());


                    break;
                case 103:
                    // 103 starts at 00:00:00 on the Sunday of the current week, as the default
                    // locale's Calendar defines the week, and ends at 23:59:59 seven days after
                    // that Sunday.
                    start.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);
                    startTime = String.valueOf(start.getTimeInMillis());

                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) + 7, 23, 59, 59);
                    endTime = String.valueOf(end.getTimeInMillis());

                    break;
                case 104:

                    // 104 starts at 00:00:00 on the first of the month and ends at 23:59:59 on day
                    // 1 + 30; in months shorter than 31 days that date rolls into the next month.
                    start.set(Calendar.DAY_OF_MONTH, 1);
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);
                    startTime = String.valueOf(start.getTimeInMillis());

                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) + 30, 23, 59, 59);
                    endTime = String.valueOf(end.getTimeInMillis());


                    break;
                case 105:
                    // 105 covers the whole previous calendar month, from its first day to the day
                    // getActualMaximum reports for that month, such as the 28th or 29th for
                    // February.
                    start.add(Calendar.MONTH, -1);
                    start.set(Calendar.DAY_OF_MONTH, 1);

                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);
                    startTime = String.valueOf(start.getTimeInMillis());

                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    endTime = String.valueOf(end.getTimeInMillis());

                    break;
                case 106:
                    // 106 moves end back 24 hours, with Calendar normalizing the negative hour
                    // into the previous day; here end holds the earlier moment, so the two strings
                    // are written swapped.
                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                            start.get(Calendar.HOUR_OF_DAY) - 24, start.get(Calendar.MINUTE), start.get(Calendar.SECOND));
                    startTime = String.valueOf(end.getTimeInMillis());
                    endTime = String.valueOf(start.getTimeInMillis());

                    break;

                case 107:


                    // 107 runs from midnight seven days before today up to the current moment,
                    // again with end holding the earlier time.
                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) - 7, 0, 0, 0);
                    startTime = String.valueOf(end.getTimeInMillis());
                    endTime = String.valueOf(start.getTimeInMillis());

                    break;
                case 108:
                    // 108 runs from midnight thirty days before today up to the current moment.
                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) - 30, 0, 0, 0);
                    startTime = String.valueOf(end.getTimeInMillis());
                    endTime = String.valueOf(start.getTimeInMillis());

                    break;
                // Any other code falls back to the same today range as 101.
                default:
                    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    startTime = String.valueOf(start.getTimeInMillis());

                    end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    endTime = String.valueOf(end.getTimeInMillis());

                    break;
            }

            date_arr = new String[2];

            date_arr[0] = startTime;
            date_arr[1] = endTime;

            // An exception thrown while formatting these log lines also ends in the catch, so the
            // method then returns null even though both bounds were computed.
            Log.d("LogsManager", "sortingCallTime: " + "Start :- " + CallUtils.formatTimestamp(Long.parseLong(startTime)) + "\n");
            Log.d("LogsManager", "sortingCallTime: " + "End :- " + CallUtils.formatTimestamp(Long.parseLong(endTime)));
        } catch (Exception e) {
            date_arr = null;
        }
        return date_arr;

    }

    /**
     * Code 109 reads the whole log; any other timeInterval binds getTimeRange's two strings to
     * BETWEEN, which includes both ends. CALL_TYPE is checked only against 671, which skips rows
     * that have a cached name; other values keep every row. Rows are not grouped, so every kept
     * row becomes its own item.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogItem> queryCallLogsByRange(int CALL_TYPE, int timeInterval) {


        ArrayList<CallLogItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {

            String selection = null;
            String[] selectionArg = null;
            if (timeInterval == 109) {
                cursor = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
                        null, selection, null, android.provider.CallLog.Calls.DATE + " DESC");
            } else {
                selectionArg = getTimeRange(timeInterval);
                cursor = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
                        null, android.provider.CallLog.Calls.DATE + " BETWEEN ? AND ?", selectionArg, android.provider.CallLog.Calls.DATE + " DESC");

            }

            int numberColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
            int typeColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);
            int dateColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
            int durationColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION); // Duration in seconds.
            int nameColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);

            int photoURIColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formattedNSColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            // The totals are reset only after the query and column lookups succeed, so a failure
            // before this point leaves the previous call's totals unchanged.
            incomingCount = 0;
            outgoingCount = 0;
            missedCount = 0;
            rejectedCount = 0;

            incomingDuration = 0;
            outgoingDuration = 0;


            // moveToNext from the cursor's initial position visits the first row, so no
            // moveToFirst is needed; an empty cursor yields an empty list.
            while (cursor.moveToNext()) {


                CallLogItem call = new CallLogItem(context);
                if (CALL_TYPE == 671 && cursor.getString(nameColumn) != null) {
                    // only entries without a cached name are listed for this type
                } else {
                    call.setName(cursor.getString(nameColumn));// name
                    call.setNumber(cursor.getString(numberColumn));//number
                    call.setFormattedNumber(cursor.getString(formattedNSColumn));
                    call.setDate(cursor.getLong(dateColumn)); // call date and time
                    long CallDuration = cursor.getLong(durationColumn); // call duration in seconds
                    int callTypeCode = cursor.getInt(typeColumn); // call type like incoming, outgoing or missed
                    String callTypeStr = "";
                    // Incoming and outgoing rows add to both a count and a duration total, missed
                    // rows only to their count, and rejected rows only to rejectedCount while
                    // keeping the empty call type.
                    switch (callTypeCode) {
                        case android.provider.CallLog.Calls.INCOMING_TYPE:

                            callTypeStr = "Incoming";
                            incomingCount = incomingCount + 1;
                            incomingDuration = incomingDuration + CallDuration;
                            break;

                        case android.provider.CallLog.Calls.OUTGOING_TYPE:
                            callTypeStr = "Outgoing";
                            outgoingCount = outgoingCount + 1;
                            outgoingDuration = outgoingDuration + CallDuration;
                            break;
                        case android.provider.CallLog.Calls.MISSED_TYPE:
                            missedCount = missedCount + 1;
                            callTypeStr = "Missed";
                            break;
                        case android.provider.CallLog.Calls.REJECTED_TYPE:
                            rejectedCount = rejectedCount + 1;
                            break;


                    }

                    call.setCallType(callTypeStr);
                    call.setDuration(CallDuration);


                    String photoUri = "exceptions";

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            photoUri = cursor.getString(photoURIColumn);
                        } else {
                            photoUri = "";
                        }
                    } catch (Exception e) {

                    }
                    call.setPhotoUri(photoUri);

                    if (CallDuration > 0) {
                        call.setDurationText(formatDuration(CallDuration * 1000));
                    } else {
                        call.setDurationText("0 Sec");
                    }

                    applyContactInfo(call, call.getNumber());
                    list.add(call);

                }
            }
        } catch (Exception ex) {

            // Rows added before an exception stay in the list, so a failure part way through
            // returns a partly filled list.
            ex.printStackTrace();

        } finally {

            if (cursor != null)
                cursor.close();
        }
        return list;
    }
}
