/*
 * Tests use Robolectric to drive the duplicate-contacts screen over device data seeded in setUp:
 * two contacts share +14155550120 and a third has a number of its own. Each test calls open(),
 * which first runs ContactsFetcher.loadContacts and then builds DuplicateCotactsActivity and idles
 * the main looper. Merge and dismiss are done by clicking views inside the row and confirming the
 * alert dialog. The results are checked in three places: the adapter's item count, the phone rows
 * in the contacts provider, and the two stored JSON contact lists in PreferenceManager.
 */
package com.midedor.track;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.midedor.track.Activity.DuplicateCotactsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The duplicate-contacts screen over the stored contact lists. */
@RunWith(RobolectricTestRunner.class)
public class DuplicateContactsTest {

    private Application app;
    /**
     * Ids of the two contacts that share +14155550120, kept as strings so they can be compared
     * with ContactEntry ids after a merge.
     */
    private String annId, annieId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Permissions and the inline executor are set up before any contact is added or any screen
        // is opened.
        DeviceData.grantStartPermissions();
        // InlineExecutorService runs each AsyncTask's background work on the calling thread, so a
        // short idle in settle() is enough for loads to reach the screen.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        DeviceData.install();
        // addContact returns the new contact's id, which is turned into a string here for
        // comparison with stored entries.
        annId = String.valueOf(DeviceData.addContact("Ann Lee", "+14155550120"));
        annieId = String.valueOf(DeviceData.addContact("Annie Lee", "+14155550120"));
        // Bob's number is shared by no one, so his name must never appear in a group.
        DeviceData.addContact("Bob Stone", "+14155550102");
    }

    @Test
    public void twoContactsWithOneNumberFormOneGroup() {
        DuplicateCotactsActivity activity = open();

        RecyclerView groups = activity.findViewById(R.id.recyclerview_duplicatecontact);
        // One shared number gives one group, and the count label shows that number with a leading
        // space, " (1)".
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals(" (1)", ((TextView) activity.findViewById(R.id.txt_duplicatecontact_count)).getText().toString());
        String shown = ProfileTest.texts(groups.getChildAt(0));
        assertTrue(shown, shown.contains("Ann Lee") && shown.contains("Annie Lee") && !shown.contains("Bob Stone"));
    }

    @Test
    public void threeContactsWithOneNumberFormOneGroup() {
        DeviceData.addContact("Anna Lee", "+14155550120");

        RecyclerView groups = open().findViewById(R.id.recyclerview_duplicatecontact);

        assertEquals(1, groups.getAdapter().getItemCount());
        String shown = ProfileTest.texts(groups.getChildAt(0));
        assertTrue(shown, shown.contains("Ann Lee") && shown.contains("Annie Lee") && shown.contains("Anna Lee"));
    }

    @Test
    public void groupsAreListedByName() {
        // A number of 14 or more digits is stored in the other list, which is read after the main one.
        DeviceData.addContact("Aaron Tan", "+62812345678901");
        DeviceData.addContact("Abel Tan", "+62812345678901");

        RecyclerView groups = open().findViewById(R.id.recyclerview_duplicatecontact);

        // Aaron's pair is read from the other list, after the main one, yet it sorts first, so the
        // groups are ordered by name and not by read order.
        assertEquals(2, groups.getAdapter().getItemCount());
        assertEquals("Aaron Tan", title(groups, 0));
        assertEquals("Ann Lee", title(groups, 1));
    }

    @Test
    public void mergingLeavesOneContactHoldingTheNumber() {
        DuplicateCotactsActivity activity = open();
        RecyclerView groups = activity.findViewById(R.id.recyclerview_duplicatecontact);
        View merge = groups.getChildAt(0).findViewById(R.id.txt_merge);
        assertTrue(merge.isEnabled());

        merge.performClick();
        // The merge gets 600 ms of main-looper time before the usual settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle();

        Set<String> holders = new HashSet<>();
        // The LIKE pattern matches every phone row ending in 4155550120 whatever its prefix, and
        // the set keeps the distinct contact ids that still hold the number.
        try (Cursor c = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?", new String[]{"%4155550120"}, null)) {
            while (c.moveToNext()) holders.add(c.getString(0));
        }
        // Exactly one contact keeps the number, and no group is left to show.
        assertEquals(1, holders.size());
        assertEquals(0, groups.getAdapter().getItemCount());
        Set<String> stored = new HashSet<>();
        // Both stored lists are read because the remaining holder may sit in either; neither
        // original id may be left, so the holder is a contact other than Ann and Annie.
        for (String json : new String[]{PreferenceManager.getContactListData(), PreferenceManager.getOtherContactData()}) {
            List<ContactEntry> list = new Gson().fromJson(json, new TypeToken<List<ContactEntry>>() {}.getType());
            for (ContactEntry entry : list) stored.add(entry.getContactId());
        }
        assertTrue(stored.containsAll(holders));
        assertFalse(stored.contains(annId) || stored.contains(annieId));
    }

    @Test
    public void dismissHidesTheGroupAndUndoBringsItBack() {
        DuplicateCotactsActivity activity = open();
        RecyclerView groups = activity.findViewById(R.id.recyclerview_duplicatecontact);

        dismissFirstRow(groups);

        assertEquals(0, groups.getAdapter().getItemCount());
        // Reopening reloads contacts into a fresh activity; the group stays hidden there too, so
        // the dismissal is persisted and not only kept in the first adapter.
        RecyclerView reopened = open().findViewById(R.id.recyclerview_duplicatecontact);
        assertEquals(0, reopened.getAdapter().getItemCount());

        // The snackbar action is the undo: the first activity's list shows the group again and the
        // stored dismissed set is emptied.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        settle();

        assertEquals(1, groups.getAdapter().getItemCount());
        assertTrue(PreferenceManager.getDismissedContacts().isEmpty());
    }

    @Test
    public void aSecondDismissActsOnTheRowItIsPressedOn() {
        DeviceData.addContact("Carl Moe", "+14155550130");
        DeviceData.addContact("Carla Moe", "+14155550130");
        DeviceData.addContact("Dan Roe", "+14155550140");
        DeviceData.addContact("Dana Roe", "+14155550140");
        RecyclerView groups = open().findViewById(R.id.recyclerview_duplicatecontact);
        // With no item animator, a removed row leaves the list at once, so getChildAt(0) after a
        // dismiss is the row now on top.
        groups.setItemAnimator(null);
        // Three groups: Ann/Annie, Carl/Carla and Dan/Dana.
        assertEquals(3, groups.getAdapter().getItemCount());
        Set<String> pressed = new HashSet<>();
        // The titles of the two top rows, which the two dismisses press, are recorded before
        // either click.
        pressed.add(title(groups, 0));
        pressed.add(title(groups, 1));

        dismissFirstRow(groups);
        dismissFirstRow(groups);

        assertEquals(1, groups.getAdapter().getItemCount());
        // The last row shows neither recorded title, so the second dismiss removed the row it was
        // pressed on and not a stale position.
        assertFalse(pressed.contains(title(groups, 0)));
    }

    @Test
    public void aGroupMovedUpByADismissKeepsItsOwnContacts() {
        // Ann's group and Carl's group now have three contacts each.
        DeviceData.addContact("Ann Leeds", "+14155550120");
        DeviceData.addContact("Carl Moe", "+14155550130");
        DeviceData.addContact("Carla Moe", "+14155550130");
        DeviceData.addContact("Carly Moe", "+14155550130");
        RecyclerView groups = open().findViewById(R.id.recyclerview_duplicatecontact);
        groups.setItemAnimator(null);
        // Snapshot of everything shown in the second group, taken before the first group is
        // dismissed.
        String second = ProfileTest.texts(groups.getChildAt(1));

        dismissFirstRow(groups);
        // Ticking a contact of the group now on top redraws the groups.
        RecyclerView contacts = groups.getChildAt(0).findViewById(R.id.recyclerview_subcontact);
        contacts.getChildAt(0).findViewById(R.id.itemCheckBox).performClick();
        settle();

        // After the redraw, the group now at the top must still show exactly what it showed one
        // row lower.
        assertEquals(second, ProfileTest.texts(groups.getChildAt(0)));
    }

    /**
     * Presses Dismiss on the top visible row, confirms with the dialog's positive button, then
     * idles so the removal reaches the list.
     */
    private void dismissFirstRow(RecyclerView groups) {
        groups.getChildAt(0).findViewById(R.id.txt_dismiss).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private void settle() {
        // Gives the main looper 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String title(RecyclerView groups, int row) {
        // Reads the name of the laid-out child at that index, which can differ from the adapter
        // position while rows are being removed.
        return ((TextView) groups.getChildAt(row).findViewById(R.id.txt_main_name)).getText().toString();
    }

    private DuplicateCotactsActivity open() {
        // Loading happens before the activity is built, so the screen groups the contacts added by
        // the test.
        new ContactsFetcher(app).loadContacts(null);
        DuplicateCotactsActivity activity = Robolectric.buildActivity(DuplicateCotactsActivity.class).setup().get();
        settle();
        return activity;
    }
}
