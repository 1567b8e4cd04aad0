/*
 * Static helpers for a phone app: turning epoch timestamps into display strings, launching call,
 * email, SMS and map intents, deciding whether a number matches the blocked list kept in
 * PreferenceManager, and ending the active call through hidden telephony classes by reflection.
 * The helpers share no state of their own. isBlockedNumber re-reads and re-parses the stored JSON
 * on every call. The intent helpers need a Context to start activities from.
 */
package com.midedor.track.Utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.midedor.track.Model.PhoneContact;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallUtils {


    /**
     * strDate must hold epoch milliseconds as decimal digits. Null, blank, zero or negative values
     * give null, and non-numeric text throws NumberFormatException from parseLong. Otherwise the
     * date is formatted with the caller's pattern in the default locale and time zone.
     */
    public static String formatDateString(String strDate, String formatStyle) {
        String formatted = null;
        if (strDate != null && strDate.trim().length() > 0) {
            if (Long.parseLong(strDate) > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat(formatStyle, Locale.getDefault());
                Date netDate = (new Date(Long.parseLong(strDate)));
                formatted = sdf.format(netDate);
            }
        }

        return formatted;
    }


    /**
     * Formats epoch milliseconds in the default time zone with the device locale.
     */
    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:s", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    public static String formatRelativeDate(long timestamp, String formatStyle) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);

        Calendar now = Calendar.getInstance();

        // Day of month, month and year are compared. A timestamp from the last day of the previous
        // month is never "Yesterday" and is formatted with formatStyle.
        int days = now.get(Calendar.DAY_OF_MONTH) - time.get(Calendar.DAY_OF_MONTH);
        if (days == 0
                && (now.get(Calendar.MONTH) == time.get(Calendar.MONTH))
                && (now.get(Calendar.YEAR) == time.get(Calendar.YEAR))) {
            return "Today";
        } else if (days == 1
                && (now.get(Calendar.MONTH) == time.get(Calendar.MONTH))
                && (now.get(Calendar.YEAR) == time.get(Calendar.YEAR))) {
            return "Yesterday";
        }

        // Any other day falls through to the caller's pattern via android.text.format.DateFormat,
        // using the calendar's default time zone.
        return DateFormat.format(formatStyle,
                time).toString();

    }

    /**
     * Returns a short English age label, or null for a time in the future or at or before zero.
     */
    public static String timeAgo(long time) {
        String ago = null;
        // Timestamps given in seconds are converted to milliseconds
        if (time < 1000000000000L) {
            // Any value below 10^12 is treated as seconds, so 1500000000 becomes 1500000000000 ms.
            time *= DateUtils.SECOND_IN_MILLIS;
        }

        long now = new Date().getTime();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        if (diff < DateUtils.MINUTE_IN_MILLIS) {
            ago = "just now";
        } else if (diff < 120000L) {
            ago = "1 min ago";
        } else if (diff < 3000000L) {
            ago = diff / DateUtils.MINUTE_IN_MILLIS + " mins ago";
        } else if (diff < 5400000L) {
            ago = " 1 hr ago";
        } else if (diff < DateUtils.DAY_IN_MILLIS) {
            ago = diff / DateUtils.HOUR_IN_MILLIS + " hrs ago";
        } else if (diff < 172800000L) {

            // Here diff lies between one and two days, so the division gives 1 and the label is "1
            // day ago".
            long days = diff / DateUtils.DAY_IN_MILLIS;
            if (days == 0) {
                ago = "yesterday";
            } else if (days <= 7) {
                ago = String.valueOf(days) + " day ago";
            } else {
                SimpleDateFormat format = new SimpleDateFormat("dd MMM");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                ago = "" + format.format(calendar.getTime());
            }

        } else {

            // At two days or more the label gives whole days up to seven, e.g. 3.5 days gives "3
            // days ago". Beyond seven days the time is shown as day and short month name in the
            // default locale.
            long days = diff / DateUtils.DAY_IN_MILLIS;

            if (days <= 7) {
                ago = String.valueOf(days) + " days ago";

            } else {
                SimpleDateFormat format = new SimpleDateFormat("dd MMM");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                ago = "" + format.format(calendar.getTime());
            }


        }
        return ago;
    }

    public static void callNumber(Context context, String mobileNumber) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + mobileNumber));
        // The call starts only when CALL_PHONE is granted. Otherwise nothing happens and the
        // caller gets no signal.
        int hasCallPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        if (hasCallPermission == PackageManager.PERMISSION_GRANTED) {
            context.startActivity(callIntent);
        }
    }

    public static void sendEmail(Context context, final String recipient) {
        // The recipient is URI-encoded into a mailto link. Empty subject and body extras are
        // attached, and the user picks the mail app from a chooser.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(recipient)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send email via..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendSms(Context context, String number) {
        try {
            // Opens the SMS app on an sms: URI built from the number. Any exception from building
            // or starting it is ignored.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
            context.startActivity(smsIntent);
        } catch (Exception e) {

        }
    }

    /**
     * The address is URI-encoded except for commas, so "12.97,77.59" stays as it is. A failure to
     * open the map link is ignored.
     */
    public static void openMap(Context context, String address) {
        try {
            String uri = "http://maps.google.co.in/maps?q=" + Uri.encode(address, ",");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public static boolean isBlockedNumber(String number) {
        // Blocked entries are stored as a JSON array of PhoneContact under the blocked_contacts
        // preference.
        Type listType = new com.google.gson.reflect.TypeToken<List<PhoneContact>>() {
        }.getType();
        ArrayList<PhoneContact> blockedContacts;
        try {
            // An empty preference and JSON that fails to parse both give an empty list, in which
            // case only an empty match can succeed.
            blockedContacts = !PreferenceManager.getBlockedContacts().equals("") ? new com.google.gson.Gson().fromJson(PreferenceManager.getBlockedContacts(), listType)
                    : new ArrayList<PhoneContact>();
        } catch (Exception e) {
            blockedContacts = new ArrayList<PhoneContact>();
        }

        PhoneContact phoneContact = new PhoneContact();
        phoneContact.setAddress(number);
        // An exact match is tested first through PhoneContact's equals, against a contact that
        // only has its address set.
        if (blockedContacts.contains(phoneContact))
            return true;

        else
            // "%" marks a pattern entry: match anywhere or as a prefix
            for (int i = 0; i < blockedContacts.size(); i++) {
                PhoneContact contact = blockedContacts.get(i);

                String phoneNumber = contact.getAddress();
                String mainNumber = phoneNumber.replaceAll("%", "");
                // Blocked entries match anywhere in the number. Entries that are not blocked count
                // only when they are favorites, and then match as a prefix. For example, a blocked
                // "%555%" becomes "555" and matches "+15551234", while an entry that is only "%"
                // becomes empty and matches every number.
                if (contact.isBlocked()) {
                    if (number.contains(mainNumber))
                        return true;
                } else {
                    if (contact.isFavorite()) {
                        if (number.startsWith(mainNumber)) {
                            return true;
                        }
                    }

                }
            }

        return false;
    }

    // Ends the current call through the hidden ITelephony interface via reflection
    public static void endCall(Context context) {
        try {
            // ITelephony's nested class at index 0 is used as the class providing asInterface. An
            // empty array throws and ends in the catch below.
            Class c = Class.forName("com.android.internal.telephony.ITelephony");

            Class[] classes = c.getClasses();

            Class klass = classes[0];

            Class serviceManagerClass = Class.forName("android.os.ServiceManager");

            Class serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");

            Method getService = serviceManagerClass.getMethod("getService", String.class);

            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);

            // A bare Binder with a null interface is handed to ServiceManagerNative.asInterface to
            // get a ServiceManager object. Its getService then returns the binder registered as
            // "phone".
            Binder tmpBinder = new Binder();

            tmpBinder.attachInterface(null, "fake");

            Object serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);

            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");

            Method serviceMethod = klass.getMethod("asInterface", IBinder.class);

            // asInterface wraps that binder as an ITelephony, and endCall is then invoked on it
            // with no arguments.
            Object telephonyObject = serviceMethod.invoke(null, retbinder);

            Method endCallMethod = c.getMethod("endCall");
            endCallMethod.invoke(telephonyObject);


        } catch (Exception e) {
            // Any reflection failure, including classes absent on the device, is only printed and
            // logged, so the method never throws.
            e.printStackTrace();
            Log.d("unable", "msg cant dissconect call....");
        }
    }

}
