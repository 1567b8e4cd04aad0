/*
 * An IntentService that loads the device's contacts through ContactsFetcher, but only when the
 * start intent carries contactId "100" and the static uploading flag is already true. Each loaded
 * contact goes to the static UploadListener if one is set. Otherwise it is appended to
 * ContactsFragment.allContacts, which is created on first use. When loading finishes, the listener
 * is told and uploading is reset to false.
 */
package com.midedor.track.Utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.midedor.track.Fragments.ContactsFragment;
import com.midedor.track.contacts.ContactEntry;
import com.midedor.track.contacts.ContactsFetcher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactUploadService extends IntentService {

    /**
     * This field is static, so one listener serves every instance and the latest setUploadListener
     * call wins. Null means contacts are stored in the fragment list instead.
     */
    private static UploadListener uploadListener;

    /**
     * This class never sets the flag to true, so whoever starts the service must set it first or
     * the intent does nothing.
     */
    public static boolean uploading = false;
    Type listType = new com.google.gson.reflect.TypeToken<List<ContactEntry>>() {
    }.getType();

    public ContactUploadService() {
        super(ContactUploadService.class.getName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null)
            if (intent.getExtras() != null)
                if (intent.getStringExtra("contactId").equals("100")) {
                    if (uploading) {
                        Log.e("service called 2 times", "contacts uploading true");
                        uploadContacts();
                    }

                }
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }


    public void uploadContacts() {
        new ContactsFetcher(getApplicationContext()).loadContacts(new ContactsFetcher.ContactLoadListener() {
            @Override
            public void onContactLoaded(ContactEntry contactEntry, int position, int total) {

                if (ContactsFragment.allContacts == null){
                    ContactsFragment.allContacts = new ArrayList<>();
                }

                // Without a listener, loaded contacts are kept for the contacts screen
                if (uploadListener == null) {
                    ContactsFragment.allContacts.add(contactEntry);
                } else
                    uploadListener.onContactLoaded(contactEntry, position, total);

            }

            @Override
            public void onFinished() {
                if (uploadListener != null) {
                    uploadListener.onUploadComplete();
                }
                uploading = false;
            }
        });
    }


    public static void setUploadListener(UploadListener mUploadListener) {
        uploadListener = mUploadListener;
    }

    public interface UploadListener {
        void onContactLoaded(ContactEntry contactEntry, int position, int total);

        void onUploadComplete();
    }


}
