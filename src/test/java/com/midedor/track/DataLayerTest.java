/*
 * Tests of the data layer, called mostly without screens: the upload service and the contacts
 * fetcher storing contacts as JSON in preferences, call-log queries by number and by range with
 * their per-type counters, and block rules added through the add-number activity and checked by
 * CallUtils. setUp clears the static contact list and the upload listener, which would otherwise
 * carry over from an earlier test.
 */
package com.midedor.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midedor.track.Activity.AddCustomNumberToBlockList;
import com.midedor.track.Fragments.ContactsFragment;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.Utils.ContactUploadService;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.calllog.CallLogItem;
import com.midedor.track.calllog.CallLogManager;
import com.midedor.track.contacts.ContactEntry;
import com.midedor.track.contacts.ContactsFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The data layer: stored contacts, call-log queries, block rules and the history database. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so that the size checked after the upload comes from this test's run and not
        // from a list left by another test.
        ContactsFragment.allContacts = null;
        ContactUploadService.setUploadListener(null);
        DeviceData.install();
    }

    @Test
    public void uploadStoresTheDeviceContacts() {
        DeviceData.addContact("Alice Brown", "+14155550101");
        DeviceData.addContact("Bob Stone", "+14155550102", "+14155550103");
        // Set before the intent is handled; the test expects the service to clear it when it
        // finishes.
        ContactUploadService.uploading = true;
        Intent upload = new Intent(app, ContactUploadService.class).putExtra("contactId", "100");
        // create then handleIntent runs the service's intent handling on the test thread, so the
        // stored data can be read right after.
        IntentServiceController.of(new ContactUploadService(), upload).create().handleIntent();

        List<ContactEntry> stored = new Gson().fromJson(PreferenceManager.getContactListData(),
                new TypeToken<List<ContactEntry>>() {
                }.getType());
        assertEquals(2, stored.size());
        assertEquals("Alice Brown", stored.get(0).getDisplayName());
        // The national number is stored without its country code, which is kept separately as "1".
        assertEquals("4155550101", stored.get(0).getNationalNumber());
        assertEquals("1", stored.get(0).getCountryCode());
        // Bob's contact gives one entry with two numbers, as the size of 2 shows, and its
        // formatted number keeps the leading +.
        assertEquals("+14155550102", stored.get(1).getFormattedNumber());
        assertEquals(2, ContactsFragment.allContacts.size());
        assertFalse(ContactUploadService.uploading);
    }

    @Test
    public void aSecondLoadOnOneFetcherStoresTheContactsAgain() {
        DeviceData.addContact("Alice Brown", "+14155550101");
        ContactsFetcher fetcher = new ContactsFetcher(app);
        fetcher.loadContacts(null);

        // A second load on the same fetcher must still store the contact once, giving 1 entry and
        // not 0 or 2.
        fetcher.loadContacts(null);

        List<ContactEntry> stored = new Gson().fromJson(PreferenceManager.getContactListData(),
                new TypeToken<List<ContactEntry>>() {
                }.getType());
        assertEquals(1, stored.size());
        assertEquals("Alice Brown", stored.get(0).getDisplayName());
    }

    @Test
    public void callsByNumberMatchSavedContactsAndMergeRuns() {
        long alice = DeviceData.addContact("Alice Brown", "+14155550101");
        // Contacts are loaded before querying so the call rows can be matched to Alice's saved
        // contact and id.
        new ContactsFetcher(app).loadContacts(null);
        long now = System.currentTimeMillis();
        DeviceData.addCall("+14155550101", CallLog.Calls.INCOMING_TYPE, now - 1000, 60);
        DeviceData.addCall("+14155550101", CallLog.Calls.OUTGOING_TYPE, now - 2000, 30);
        DeviceData.addCall("+14155550199", CallLog.Calls.MISSED_TYPE, now - 3000, 0);
        DeviceData.addCall("+14155550101", CallLog.Calls.MISSED_TYPE, now - 4000, 0);
        CallLogManager manager = new CallLogManager(app);

        // Newest first, the two adjacent calls of ...0101 (incoming, outgoing) merge into one row,
        // ...0199 follows, and the older missed call of ...0101 forms a third row because another
        // number lies between: 3 rows.
        ArrayList<CallLogItem> merged = manager.queryCallLogsByNumber(814, "");
        assertEquals(3, merged.size());
        assertEquals("4155550101", merged.get(0).getNumber());
        assertEquals(Arrays.asList("Incoming", "Outgoing"), merged.get(0).getCallTypes());
        assertTrue(merged.get(0).savedContact);
        assertEquals(String.valueOf(alice), merged.get(0).contactId);
        assertFalse(merged.get(1).savedContact);

        // Filtering by ...0101 returns 3 items, one per call of that number, rather than the 2
        // runs it forms above.
        assertEquals(3, manager.queryCallLogsByNumber(815, "4155550101").size());
    }

    @Test
    public void callsOfAllTimeAreCountedByType() {
        long now = System.currentTimeMillis();
        DeviceData.addCall("+14155550101", CallLog.Calls.INCOMING_TYPE, now - 1000, 60);
        DeviceData.addCall("+14155550101", CallLog.Calls.INCOMING_TYPE, now - 2000, 40);
        DeviceData.addCall("+14155550102", CallLog.Calls.OUTGOING_TYPE, now - 3000, 30);
        DeviceData.addCall("+14155550103", CallLog.Calls.MISSED_TYPE, now - 4000, 0);
        DeviceData.addCall("+14155550103", CallLog.Calls.REJECTED_TYPE, now - 5000, 0);
        CallLogManager manager = new CallLogManager(app);

        // The range query also sets the per-type counters: 2 incoming with 60+40 = 100 s, 1
        // outgoing with 30 s, 1 missed and 1 rejected.
        assertEquals(5, manager.queryCallLogsByRange(814, 109).size());
        assertEquals(2, manager.incomingCount);
        assertEquals(1, manager.outgoingCount);
        assertEquals(1, manager.missedCount);
        assertEquals(1, manager.rejectedCount);
        assertEquals(100, manager.incomingDuration);
        assertEquals(30, manager.outgoingDuration);
    }

    @Test
    public void lastMonthCoversThePreviousMonth() {
        // Calls on the 15th of last month, the 15th of two months ago and the 1st of this month,
        // so only the first lies in the previous month.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.DAY_OF_MONTH, 15);
        Calendar twoMonthsAgo = Calendar.getInstance();
        twoMonthsAgo.add(Calendar.MONTH, -2);
        twoMonthsAgo.set(Calendar.DAY_OF_MONTH, 15);
        Calendar thisMonth = Calendar.getInstance();
        thisMonth.set(Calendar.DAY_OF_MONTH, 1);
        thisMonth.set(Calendar.HOUR_OF_DAY, 0);
        DeviceData.addCall("+14155550101", CallLog.Calls.INCOMING_TYPE, lastMonth.getTimeInMillis(), 10);
        DeviceData.addCall("+14155550102", CallLog.Calls.INCOMING_TYPE, twoMonthsAgo.getTimeInMillis(), 10);
        DeviceData.addCall("+14155550103", CallLog.Calls.INCOMING_TYPE, thisMonth.getTimeInMillis(), 10);

        ArrayList<CallLogItem> rows = new CallLogManager(app).queryCallLogsByRange(814, 105);
        assertEquals(1, rows.size());
        assertEquals("4155550101", rows.get(0).getNumber());
    }

    private void addBlockRule(String type, String number) {
        // The "type" extra selects the kind of rule; the number is typed and done is clicked as a
        // user would.
        Intent intent = new Intent().putExtra("type", type);
        AddCustomNumberToBlockList add = Robolectric.buildActivity(AddCustomNumberToBlockList.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.edtNumber)).setText(number);
        add.findViewById(R.id.fabDone).performClick();
    }

    /** The begins-with rule is covered by BlockListTest. */
    @Test
    public void exactAndContainsRulesBlockTheirNumbers() {
        addBlockRule("inputNumber", "5550102030");
        addBlockRule("contains", "777");

        // The exact rule matches only the whole number, so a leading 1 stops the match, while
        // "777" matches anywhere in 9177712345.
        assertTrue(CallUtils.isBlockedNumber("5550102030"));
        assertFalse(CallUtils.isBlockedNumber("15550102030"));
        assertTrue(CallUtils.isBlockedNumber("9177712345"));
        assertFalse(CallUtils.isBlockedNumber("9123456789"));
    }
}
