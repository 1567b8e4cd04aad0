/*
 * Robolectric tests for UserProfileActivity. Each test seeds contacts and calls through
 * DeviceData, then opens the activity with the "From", "contactID" and "contactNumber" extras that
 * `open` builds. The tests check the phone, email and name views and the call list, and drive the
 * block, delete and edit menu items. `setUp` runs before every test, so the permissions, the
 * inline AsyncTask executor and the installed device data are in place before any contact is added
 * or any screen is opened.
 */
package com.midedor.track;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midedor.track.Activity.UserProfileActivity;
import com.midedor.track.Fragments.CallLogFragment;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.contacts.ContactEntry;
import com.midedor.track.contacts.ContactsFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact profile screen, opened with the extras its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Application app;

    @Before
    public void setUp() {
        // Makes AsyncTask work run at once on the calling thread, so whatever the activity loads
        // in the background is finished before `setup()` returns and the assertions run.
        app = RuntimeEnvironment.getApplication();
        DeviceData.grantStartPermissions();
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Runs after the permissions are granted and the executor is swapped, so nothing the
        // install triggers runs on a real background thread.
        DeviceData.install();
    }

    @Test
    public void savedContactShowsItsPhonesEmailsAndCalls() {
        long id = DeviceData.addContact("Alice Brown", "+14155550101", "+14155550111");
        addEmail(id, "alice@example.com");
        long now = System.currentTimeMillis();
        DeviceData.addCall("+14155550101", CallLog.Calls.INCOMING_TYPE, now - 3600000L, 120);
        // This call comes from a number the contact does not have. The expected count of 1 below
        // therefore shows that only calls matching the contact's own numbers are listed: the 0101
        // call, not the 0199 one.
        DeviceData.addCall("+14155550199", CallLog.Calls.MISSED_TYPE, now - 7200000L, 0);

        UserProfileActivity activity = open("Contact", String.valueOf(id), "+14155550101");

        // `texts` joins the text of every TextView under the layout, so `contains` passes
        // whichever row holds each number.
        String phones = texts(activity.findViewById(R.id.linear_phone));
        assertTrue(phones, phones.contains("+14155550101") && phones.contains("+14155550111"));
        assertTrue(texts(activity.findViewById(R.id.linear_email)).contains("alice@example.com"));
        assertEquals("Alice Brown", ((TextView) activity.findViewById(R.id.txtname)).getText().toString());
        RecyclerView calls = activity.findViewById(R.id.userDetailCallLogRecycler);
        assertEquals(1, calls.getAdapter().getItemCount());
    }

    @Test
    public void unknownNumberShowsTheNumberAndItsCalls() {
        // A saved contact with a different number. Its call must not join the unknown number's
        // list.
        DeviceData.addContact("Alice Brown", "+14155550101");
        long now = System.currentTimeMillis();
        DeviceData.addCall("+14155550188", CallLog.Calls.MISSED_TYPE, now - 3600000L, 0);
        DeviceData.addCall("+14155550188", CallLog.Calls.OUTGOING_TYPE, now - 7200000L, 30);
        DeviceData.addCall("+14155550101", CallLog.Calls.INCOMING_TYPE, now - 9000000L, 60);

        // No contact id is passed, so the "contactID" extra is absent, as for a number reached
        // from call history.
        UserProfileActivity activity = open("CallHistory", null, "+14155550188");

        assertTrue(texts(activity.findViewById(R.id.linear_phone)).contains("+14155550188"));
        RecyclerView calls = activity.findViewById(R.id.userDetailCallLogRecycler);
        // Only the two 0188 calls count. The 0101 call belongs to the saved contact.
        assertEquals(2, calls.getAdapter().getItemCount());
    }

    @Test
    public void callsShowAgainWhenTheCallPageIsMadeAgain() {
        DeviceData.addCall("+14155550188", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis() - 3600000L, 0);
        UserProfileActivity activity = open("CallHistory", null, "+14155550188");
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment callPage = null;
        // If several CallLogFragments are present, the last one found is used; the test assumes at
        // least one.
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof CallLogFragment) callPage = fragment;
        }

        // Detaching and then attaching destroys and recreates the fragment's view. This checks
        // that the call list is filled again on the new view and not only on first creation.
        fragments.beginTransaction().detach(callPage).commitNow();
        fragments.beginTransaction().attach(callPage).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The lookup goes through the fragment's new view, because the one first found in the
        // activity was discarded by the detach.
        RecyclerView calls = callPage.getView().findViewById(R.id.userDetailCallLogRecycler);
        assertNotNull(calls.getAdapter());
        assertEquals(1, calls.getAdapter().getItemCount());
    }

    @Test
    public void blockPutsTheNumberWhereTheBlockerFindsIt() {
        long id = DeviceData.addContact("Alice Brown", "+14155550101");
        UserProfileActivity activity = open("Contact", String.valueOf(id), "+14155550101");
        // CallEventReceiver hands the blocker the national digits of an international number.
        assertFalse(CallUtils.isBlockedNumber("4155550101"));

        // `assertFalse` above makes sure the number was not blocked beforehand, so this click
        // alone must add "4155550101" under the national digits.
        shadowOf(activity).clickMenuItem(R.id.menu_block);

        assertTrue(CallUtils.isBlockedNumber("4155550101"));
    }

    @Test
    public void deleteRemovesTheContactFromTheProviderAndTheStoredList() {
        long id = DeviceData.addContact("Alice Brown", "+14155550101");
        long other = DeviceData.addContact("Bob Stone", "+14155550102");
        // Loading the contacts stores the list that `storedIds` reads. The assertion below
        // confirms the id is there before the delete.
        new ContactsFetcher(app).loadContacts(null);
        assertTrue(storedIds().contains(String.valueOf(id)));
        UserProfileActivity activity = open("Contact", String.valueOf(id), "+14155550101");

        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's positive button, so the provider and the stored
        // list are updated before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, count(ContactsContract.Contacts.CONTENT_URI, id));
        // The second contact must survive, which shows that only the opened id was deleted.
        assertEquals(1, count(ContactsContract.Contacts.CONTENT_URI, other));
        List<String> ids = storedIds();
        assertFalse(ids.contains(String.valueOf(id)));
        assertTrue(ids.contains(String.valueOf(other)));
    }

    @Test
    public void editOpensTheContactByItsId() {
        long id = DeviceData.addContact("Alice Brown", "+14155550101");
        UserProfileActivity activity = open("Contact", String.valueOf(id), "+14155550101");

        shadowOf(activity).clickMenuItem(R.id.menu_edit);

        // The edit intent is only recorded by the shadow, not launched.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), edit.getData());
    }

    /**
     * Builds the profile intent and drives the activity through create, start, resume and visible.
     * The "contactID" extra is left out entirely when `contactId` is null. Idling the main looper
     * for 100 ms also runs tasks the activity posted with a delay of up to that long.
     */
    private UserProfileActivity open(String from, String contactId, String number) {
        Intent intent = new Intent(app, UserProfileActivity.class);
        intent.putExtra("From", from);
        if (contactId != null) intent.putExtra("contactID", contactId);
        intent.putExtra("contactNumber", number);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return activity;
    }

    /**
     * Finds the contact's first raw contact and inserts a home Email data row for it. If no raw
     * contact exists, `moveToFirst` fails and `getLong` throws, so the contact must have been
     * added first.
     */
    private void addEmail(long contactId, String email) {
        long rawId;
        try (Cursor c = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)}, null)) {
            c.moveToFirst();
            rawId = c.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Email.DATA, email);
        values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private int count(android.net.Uri uri, long id) {
        try (Cursor c = app.getContentResolver().query(uri, null, ContactsContract.Contacts._ID + " = ?",
                new String[]{String.valueOf(id)}, null)) {
            // The count is 0 once the contact is deleted, and 1 while it exists.
            return c.getCount();
        }
    }

    /**
     * Parses the JSON contact list kept in PreferenceManager and returns each entry's contact id.
     * Gson gives null for a missing list, and the loop would then throw, so the list must have
     * been stored first.
     */
    private List<String> storedIds() {
        List<ContactEntry> stored = new Gson().fromJson(PreferenceManager.getContactListData(),
                new TypeToken<List<ContactEntry>>() {}.getType());
        List<String> ids = new java.util.ArrayList<>();
        for (ContactEntry entry : stored) ids.add(entry.getContactId());
        return ids;
    }

    /**
     * Walks the views depth first and appends each TextView's text followed by a newline. For
     * example, a group holding TextViews "a" and "b" gives "a\nb\n". Views that are neither a
     * TextView nor a ViewGroup add nothing.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
