/*
 * Robolectric tests that drive the Dial and Contacts tabs of MainActivity against the contacts,
 * call log and SIM providers that DeviceData registers and fills. setUp grants the start
 * permissions, runs AsyncTasks inline, resets the statics that survive between tests and then
 * installs the providers. start() builds the activity and runs the contact-upload intent it sends
 * by hand, so a test controls when the upload happens. Several tests call start() twice because
 * the dialer searches the list an earlier start stored. The recycling tests scroll rows past a
 * contact whose photo is still loading and check that the late photo never lands on the row's new
 * contact.
 */
package com.midedor.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedor.track.Fragments.ContactsFragment;
import com.midedor.track.Fragments.DialerFragment;
import com.midedor.track.Utils.ContactUploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Tab 1 (Dial) and tab 3 (Contact) of MainActivity, filled from the device's contacts. */
@RunWith(RobolectricTestRunner.class)
public class DialerAndContactsTabTest {

    private Application app;

    @Before
    public void setUp() {
        // Kept so tests can write to the content resolver and read the activities the app started.
        app = RuntimeEnvironment.getApplication();
        DeviceData.grantStartPermissions();
        // AsyncTasks (contact search list, favourites) run at once on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These fragment statics live as long as the sandbox's process. Without the reset, digits
        // typed in one test, or a contact list cached by one, would show up in the next.
        DialerFragment.dialedNumber = "";
        ContactsFragment.allContacts = null;
        // Runs after the statics above are reset. It clears the database and AdManager singletons
        // and the upload flag, and registers fresh providers with no rows.
        DeviceData.install();
    }

    /** Starts the app as the launcher does and runs the contact upload (one per start) it sends off. */
    static MainActivity start() {
        // setup() takes the activity through create, start and resume. The upload that the start
        // sends off is only queued as a started service, and it is not run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // handleIntent runs the service's work on the test thread, so the upload is complete
        // before the next line. Each start gets a new service instance.
        IntentServiceController.of(new ContactUploadService(), upload).create().handleIntent();
        // Lets main-thread work that the start or the upload posted run, so the returned activity
        // already shows the upload's results.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lays the list out at 480 px wide and the given height and reads the rows it shows. */
    private static List<String> shownTexts(RecyclerView list, int textId, int height) {
        // Only the rows that fit in the given height exist as children. A short height therefore
        // reads only the top of the list.
        MainScreenTest.laidOut(list, height);
        List<String> texts = new ArrayList<>();
        // Walks the laid-out child views, not the adapter's items, so items scrolled out of view
        // are not read.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Rows whose layout has no view with textId are skipped instead of failing.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static void dial(MainActivity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Looks up each key button by resource name. For "0101" it clicks num_0, num_1, num_0
            // and num_1 in that order.
            int id = activity.getResources().getIdentifier("num_" + c, "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
        // Lets the search work posted by the key clicks finish before the caller reads the list.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void typingDigitsShowsTheMatchingSavedContact() {
        // Only Alice's number holds "0101", so typing it must leave exactly one row.
        DeviceData.addContact("Alice Brown", "4155550101");
        DeviceData.addContact("Bob Stone", "4155559999");
        // The dialer searches the contact list the previous start stored.
        start();
        MainActivity activity = start();

        dial(activity, "0101");

        assertEquals("0101", ((EditText) activity.findViewById(R.id.etNumber)).getText().toString());
        // 1600 px is tall enough for every matching row to be laid out.
        List<String> names = shownTexts((RecyclerView) activity.findViewById(R.id.search_contact_recyclerview), R.id.text, 1600);
        assertEquals(1, names.size());
        // The search row shows the name in lower case. The name is also passed as the failure
        // message.
        assertTrue(names.get(0), names.get(0).contains("alice brown"));
        // The add-contact row stays hidden while some saved contact matches.
        assertEquals(View.GONE, activity.findViewById(R.id.addContactLayout).getVisibility());
    }

    @Test
    public void aResultRowShowingAnotherContactKeepsItsAvatarWhenTheEarlierPhotoEndsLate() {
        // Alice's photo is written at 48 px, so it can be told apart from the 40 px drawable that
        // the assertion expects.
        long alice = DeviceData.addContact("Alice Brown", "4155550101");
        DeviceData.addContact("Bob Stone", "4155559999");
        ContentValues photo = new ContentValues();
        photo.put(ContactsContract.Contacts.PHOTO_URI, DeviceData.photoFile(48));
        app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, photo,
                ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(alice)});
        start();
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.search_contact_recyclerview);

        // Alice's photo is still loading when the next digit leaves Bob alone, in her row.
        dial(activity, "415555");
        assertEquals("alice brown", shownTexts(list, R.id.text, 1600).get(0));
        // Adding "9" makes "4155559", which only Bob's 4155559999 holds. Bob's row can reuse the
        // holder that showed Alice.
        dial(activity, "9");
        // The rows are read before settle, while Alice's photo can still be on its way.
        List<String> names = shownTexts(list, R.id.text, 1600);
        MainScreenTest.settle();

        assertEquals("[bob stone]", names.toString());
        // A drawable width of 40 means the row kept Bob's own image. Had Alice's late 48 px
        // picture landed in the reused row, this width would differ.
        assertEquals(40, ((ImageView) list.getChildAt(0).findViewById(R.id.ivProfile)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aNumberNobodyHasOffersAddContact() {
        // No contacts are added, so any typed number matches nobody.
        MainActivity activity = start();

        dial(activity, "777");
        activity.findViewById(R.id.addContactLayout).performClick();

        // The add-contact row hands off to the contacts app's insert screen, and does not save the
        // contact itself.
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        // The typed digits reach the insert screen as its phone extra.
        assertEquals("777", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void longPressOnDeleteClearsTheNumberAndShowsFavouritesAgain() {
        MainActivity activity = start();
        dial(activity, "12");

        // A long press clears the whole number. A plain click on this view is not what this test
        // exercises.
        activity.findViewById(R.id.rel_cancel).performLongClick();
        ShadowLooper.idleMainLooper();

        assertEquals("", ((EditText) activity.findViewById(R.id.etNumber)).getText().toString());
        // With the field empty, the favourites area (swipe_refresh) comes back and the search
        // results are hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipe_refresh).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_contact_recyclerview).getVisibility());
    }

    @Test
    public void callButtonPlacesTheTypedNumber() {
        MainActivity activity = start();
        dial(activity, "5550");

        activity.findViewById(R.id.call).performClick();

        // The call intent is read from the application's shadow, not the activity's.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled digits go into the tel: URI unchanged, with no formatting added.
        assertEquals("tel:5550", call.getData().toString());
    }

    @Test
    public void theStoredContactListStaysOutOfTheLog() {
        DeviceData.addContact("Alice Brown", "4155550101");
        start();
        // System.out is swapped for a capturing stream with autoflush on. The finally block
        // restores it, so a failure does not leave later tests printing into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            // The dialer's search list loads the contact list the first start stored.
            start();
        } finally {
            System.setOut(out);
        }

        // The saved number must not appear anywhere in what the second start printed.
        assertFalse(log.toString().contains("4155550101"));
    }

    @Test
    public void typedDigitsAreShownAndCalledWhenTheAppIsOpenedAgain() {
        DeviceData.addContact("Alice Brown", "4155550101");
        DeviceData.addContact("Bob Stone", "4155559999");
        // The first screen is only used to type "5550". Its digits stay in the process-wide dialer
        // state that setUp otherwise resets.
        dial(start(), "5550");

        // A new dialer screen in the same process, which still holds the typed digits. Its contact
        // list loads after the view is built, as on a device.
        List<Runnable> queued = new ArrayList<>();
        // From here on, AsyncTasks are queued instead of run at once. This override lasts for the
        // rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        MainActivity again = start();
        // The queued contact loads run only after the new screen's views exist, and idling then
        // delivers what they posted.
        queued.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();

        // The new screen shows the digits typed on the old one.
        assertEquals("5550", ((EditText) again.findViewById(R.id.etNumber)).getText().toString());
        // "5550" appears in Alice's 4155550101 (4155 5501 01). It does not appear in Bob's
        // 4155559999, so exactly one result is expected.
        assertEquals(1, shownTexts((RecyclerView) again.findViewById(R.id.search_contact_recyclerview), R.id.text, 1600).size());
        again.findViewById(R.id.call).performClick();
        assertEquals("tel:5550", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    /** Marks the contact as one the user called four times, the last time now. */
    private void contactedOften(long id) {
        ContentValues used = new ContentValues();
        // Sets both the contact count and the time of the last contact, which the favourites test
        // expects to qualify a contact.
        used.put(ContactsContract.Contacts.TIMES_CONTACTED, 4);
        used.put(ContactsContract.Contacts.LAST_TIME_CONTACTED, System.currentTimeMillis());
        // Matches the contact by _ID, so only the given contact is changed.
        app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, used,
                ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(id)});
    }

    @Test
    public void frequentContactsShowAsFavouritesAndATapCallsThem() {
        contactedOften(DeviceData.addContact("Carol White", "4155550104"));
        MainActivity activity = start();

        RecyclerView favourites = activity.findViewById(R.id.favoritesRecyclerView);
        List<String> labels = shownTexts(favourites, R.id.text, 1600);
        // Favourite tiles show the name in its saved case, unlike the lower-case search rows.
        assertTrue(labels.toString(), labels.contains("Carol White"));

        // The index in labels equals the child index, because shownTexts reads the children in
        // order and every tile has a text view.
        favourites.getChildAt(labels.indexOf("Carol White")).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // A tap on a favourite calls the contact's stored number.
        assertEquals("tel:4155550104", call.getData().toString());
    }

    @Test
    public void favouritesReachTheGridOnTheMainThread() throws Exception {
        contactedOften(DeviceData.addContact("Carol White", "4155550104"));
        List<Runnable> queued = new ArrayList<>();
        // Queues the favourites load. Unlike start(), this builds the activity without running any
        // upload.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView favourites = activity.findViewById(R.id.favoritesRecyclerView);

        // The loads run on a worker thread while the main thread lays nothing out.
        Thread worker = new Thread(() -> queued.forEach(Runnable::run));
        worker.start();
        worker.join();
        // The grid is still empty after the worker ends, because its results are not applied from
        // the worker thread.
        assertEquals(0, favourites.getAdapter().getItemCount());

        // Idling the main looper delivers the results that the load posted, and only then does the
        // grid get its item.
        ShadowLooper.idleMainLooper();
        MainScreenTest.laidOut(favourites, 1600);
        assertEquals(1, favourites.getChildCount());
        assertEquals("Carol White", ((TextView) favourites.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void favouriteTileReusedBeforeItsPhotoArrivesKeepsTheNewContactsTile() {
        for (int i = 0; i < 20; i++) {
            // This makes Friend A to Friend T with numbers 4155550110 to 4155550129, each marked
            // as often contacted.
            long id = DeviceData.addContact("Friend " + (char) ('A' + i), "41555501" + (10 + i));
            ContentValues used = new ContentValues();
            used.put(ContactsContract.Contacts.TIMES_CONTACTED, 4);
            used.put(ContactsContract.Contacts.LAST_TIME_CONTACTED, System.currentTimeMillis());
            // Only Friend T (i == 19) gets the 3 px photo that showsPhotoFile looks for. Every
            // other contact has PHOTO_URI set to null.
            used.put(ContactsContract.Contacts.PHOTO_URI, i == 19 ? DeviceData.photoFile(3) : null);
            app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, used,
                    ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(id)});
        }
        MainActivity activity = start();
        // An 80 px tall grid holds only a few tile rows, so scrolling makes it reuse tiles. One
        // tile's height is taken as the scroll step.
        RecyclerView favourites = MainScreenTest.laidOut(activity.findViewById(R.id.favoritesRecyclerView), 80);
        int tileRow = favourites.getChildAt(0).getHeight();

        // Down to Friend T's row, whose photo starts loading, and back up before it has arrived:
        // T's tile is reused on the way.
        for (int i = 0; i < 8; i++) {
            // The loop scrolls down four tile rows (i < 4) and then back up four. The grid ends at
            // the top again, with T's tile reused on the way.
            favourites.scrollBy(0, i < 4 ? tileRow : -tileRow);
        }
        MainScreenTest.settle();

        // None of the tiles now shown may display Friend T's picture. Each tile's name is the
        // failure message.
        for (int i = 0; i < favourites.getChildCount(); i++) {
            View tile = favourites.getChildAt(i);
            assertFalse(((TextView) tile.findViewById(R.id.text)).getText().toString(),
                    DeviceData.showsPhotoFile(tile.findViewById(R.id.ivProfile)));
        }
    }

    @Test
    public void contactsTabListsTheDeviceContactsUnderTheirIndexLetters() {
        String[] names = {"Dora Reed", "Bob Stone", "Alice Brown", "Carl Hunt", "Anna Green", "Bill Gray",
                "Cora Lane", "Dan West"};
        for (int i = 0; i < names.length; i++) {
            // Numbers run from 4155550100 to 4155550107. The names are given out of alphabetical
            // order on purpose.
            DeviceData.addContact(names[i], "415555010" + i);
        }
        // Opened again in the same process: each start runs its own upload.
        start();
        MainActivity activity = start();

        RecyclerView contacts = activity.findViewById(R.id.contactsRecyclerView);
        // Eight items for eight contacts: the index letters are part of the rows, not extra items.
        assertEquals(8, contacts.getAdapter().getItemCount());
        // The list is sorted by name, so Alice, Anna and Bill lead. 300 px shows at least the
        // first three rows.
        assertEquals("[Alice Brown, Anna Green, Bill Gray]", shownTexts(contacts, R.id.txtName, 300).subList(0, 3).toString());
        // A row's own letter shows on the first row of each letter only (the first one sits under the index).
        assertEquals(View.GONE, contacts.getChildAt(1).findViewById(R.id.section_title).getVisibility());
        // Child 1 is Anna, whose letter A is already shown. Child 2 is Bill, the first B, so its
        // letter shows.
        assertEquals(View.VISIBLE, contacts.getChildAt(2).findViewById(R.id.section_title).getVisibility());
        // The fast scroller shows once the upload is complete.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fastscroll).getVisibility());

        // Scrolling moves the floating index letter to the first row shown.
        contacts.scrollBy(0, 250);
        // The floating letter lives in index_layout, outside the RecyclerView.
        TextView index = activity.findViewById(R.id.index_layout).findViewById(R.id.section_title);
        TextView first = (TextView) contacts.getChildAt(0).findViewById(R.id.txtName);
        // After a 250 px scroll, the first row shown starts with B, and the floating letter must
        // match it.
        assertEquals(first.getText().subSequence(0, 1).toString(), index.getText().toString());
        assertEquals("B", index.getText().toString());
    }

    @Test
    public void contactRowReusedBeforeItsPhotoArrivesKeepsTheNewContactsTile() {
        // Saved without a name, each contact goes by its number, whose tile is drawn at once.
        long last = 0;
        for (int i = 0; i < 12; i++) {
            // With the number as the name, these are 12 contacts from 4155550110 to 4155550121.
            // Only the last one gets the photo below.
            last = DeviceData.addContact("41555501" + (10 + i), "41555501" + (10 + i));
        }
        ContentValues photo = new ContentValues();
        photo.put(ContactsContract.Contacts.PHOTO_URI, DeviceData.photoFile(3));
        app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, photo,
                ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(last)});
        MainActivity activity = start();
        // At 56 px tall, the list shows about one row at a time, so almost every scroll step
        // reuses a row.
        RecyclerView contacts = MainScreenTest.laidOut(activity.findViewById(R.id.contactsRecyclerView), 56);

        // Down to the last contact, whose photo starts loading, and back up before it has arrived:
        // the last contact's row is reused on the way.
        for (int i = 0; i < 15; i++) {
            // The list scrolls twelve 56 px steps down to reach the last contact, then three steps
            // back up before its photo has arrived.
            contacts.scrollBy(0, i < 12 ? 56 : -56);
        }
        MainScreenTest.settle();

        for (int i = 0; i < contacts.getChildCount(); i++) {
            View row = contacts.getChildAt(i);
            // No row left on screen may show the last contact's 3 px picture.
            assertFalse(((TextView) row.findViewById(R.id.txtName)).getText().toString(),
                    DeviceData.showsPhotoFile(row.findViewById(R.id.ivProfile)));
        }
    }

    @Test
    public void aStarredContactLeadsTheContactListWithItsStar() {
        DeviceData.addContact("Alice Brown", "4155550101");
        // The spaced number checks that a contact saved in this format still lists normally.
        long bob = DeviceData.addContact("Bob Stone", "+1 415 555 0102");
        ContentValues starred = new ContentValues();
        starred.put(ContactsContract.Contacts.STARRED, 1);
        app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, starred,
                ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(bob)});
        MainActivity activity = start();

        RecyclerView contacts = activity.findViewById(R.id.contactsRecyclerView);
        // Starred Bob comes first even though Alice sorts before him by name.
        assertEquals("Bob Stone", shownTexts(contacts, R.id.txtName, 1600).get(0));
        assertEquals(View.VISIBLE, contacts.getChildAt(0).findViewById(R.id.icnFavorite).getVisibility());
        // Only the starred contact's row shows the star icon.
        assertEquals(View.GONE, contacts.getChildAt(1).findViewById(R.id.icnFavorite).getVisibility());
    }
}
