package com.midedor.track.startup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.midedor.track.Fragments.ContactsFragment;
import com.midedor.track.Utils.ContactUploadService;
import com.midedor.track.Utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Runs on every start of MainActivity, before its screens are built: it stores the default country
 * code, asks for the runtime permissions the screens read with, and starts the contact upload that
 * fills the stored contact list.
 */
public class StartupTask {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE
    };

    private final Activity activity;

    public StartupTask(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        // The dialling code of the SIM's country, else the network's, else the locale's, e.g. "91".
        if (PreferenceManager.getDefaultCountryCode().equals("")) {
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String region = telephony.getSimCountryIso();
            if (region == null || region.equals("")) {
                region = telephony.getNetworkCountryIso();
            }
            if (region == null || region.equals("")) {
                region = Locale.getDefault().getCountry();
            }
            int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region.toUpperCase(Locale.US));
            if (code != 0) {
                PreferenceManager.setDefaultCountryCode(String.valueOf(code));
            }
        }

        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        }
        startContactUpload();
    }

    /** Also run once the permissions are answered, as the first start asks for READ_CONTACTS. */
    public void startContactUpload() {
        // The service loads only with contactId "100" and uploading already true; ContactsFragment
        // listens while uploading is true. The upload appends to the static list, so the contacts
        // an earlier start left there are dropped first.
        if (!ContactUploadService.uploading && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContactUploadService.uploading = true;
            if (ContactsFragment.allContacts != null) {
                ContactsFragment.allContacts.clear();
            }
            Intent upload = new Intent(activity, ContactUploadService.class);
            upload.putExtra("contactId", "100");
            activity.startService(upload);
        }
    }
}
