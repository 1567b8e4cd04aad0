/*
 * Robolectric tests for the screens opened from the drawer: main settings, account and about,
 * feedback, vCard backup, SIM import and the per-place contact list. The tests also check the
 * settings switches that change how the main screen and the caller card behave. setUp grants the
 * start permissions, runs AsyncTasks inline, reports overlay drawing as allowed and installs empty
 * providers. Most tests build one screen, click through the click helper, which then idles the
 * main looper, and read the intents the screen started or the data it wrote. A setting changed on
 * one screen is checked by acting on another screen built in the same test.
 */
package com.midedor.track;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midedor.track.Activity.AboutUsActivity;
import com.midedor.track.Activity.BlockSettingsActivity;
import com.midedor.track.Activity.ContactSubListActivity;
import com.midedor.track.Activity.FeedbackActivity;
import com.midedor.track.Activity.ImportFromSIMActivity;
import com.midedor.track.Activity.MainSettingsActivity;
import com.midedor.track.Activity.SettingsActivity;
import com.midedor.track.Activity.UserProfileActivity;
import com.midedor.track.BackupContacts.BackupContacts;
import com.midedor.track.adapter.LocationListAdapter;
import com.midedor.track.contacts.ContactEntry;
import com.midedor.track.stubs.server.LookupServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer screens (settings, feedback, backup, SIM import, contacts of
 * a place) and the settings they hold.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceData.grantStartPermissions();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Makes Settings.canDrawOverlays report true for this test process.
        ShadowSettings.setCanDrawOverlays(true);
        DeviceData.install();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the main-thread work the click posted, so the assertions see its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedScreen(Activity activity) {
        // Returns only the class name of the next activity that was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsExitClosesTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layout_settings);
        // Settings is opened for a result, so the request holds the intent to build it with.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class, request.intent).setup().get();

        click(settings, R.id.exitLayout);
        assertTrue(settings.isFinishing());
        // Activities built separately are not linked by Robolectric, so the settings result is
        // handed to main by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // The main screen closes itself when settings returns from exit.
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsRowsOpenAccountAboutAndBlockSettings() {
        MainSettingsActivity settings = Robolectric.setupActivity(MainSettingsActivity.class);
        click(settings, R.id.accountSettingsLayout);
        assertEquals(SettingsActivity.class.getName(), startedScreen(settings));
        click(settings, R.id.blockSettingsLayout);
        assertEquals(BlockSettingsActivity.class.getName(), startedScreen(settings));

        SettingsActivity account = Robolectric.setupActivity(SettingsActivity.class);
        click(account, R.id.aboutUsLayout);
        assertEquals(AboutUsActivity.class.getName(), startedScreen(account));
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        // The about screen shows this exact version text.
        assertEquals("Version : 1.0", ((TextView) about.findViewById(R.id.txt_app_version)).getText().toString());
    }

    @Test
    public void callerCardSwitchesHidePhonebookCallersAndSkipTheLookup() throws Exception {
        // Begins from an idle call state before any ringing is simulated.
        CallerCardTest.callState(TelephonyManager.EXTRA_STATE_IDLE, "0");
        DeviceData.addContact("Asha Verma", "5550102030");
        MainSettingsActivity settings = Robolectric.setupActivity(MainSettingsActivity.class);
        // Clicking flips both caller-card switches from their defaults. The check below confirms
        // the unknown-caller switch ended up off.
        click(settings, R.id.switchShowPhonebookContacts);
        click(settings, R.id.switchShowUnknownCaller);
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switchShowUnknownCaller)).isChecked());

        // A call from saved contact Asha must now raise no caller card.
        CallerCardTest.callState(TelephonyManager.EXTRA_STATE_RINGING, "5550102030");
        assertTrue(CallerCardTest.cards().isEmpty());
        // Ends that call before the next one rings.
        CallerCardTest.callState(TelephonyManager.EXTRA_STATE_IDLE, "5550102030");

        File data = File.createTempFile("lookup", ".txt");
        // Writes a temporary file with one tab-separated record for 5550109999, which LookupServer
        // serves on port 8089.
        Files.write(data.toPath(), "5550109999\tRavi Kumar\tAirtel\t\n".getBytes(StandardCharsets.UTF_8));
        LookupServer server = LookupServer.start(data, 8089);
        try {
            CallerCardTest.callState(TelephonyManager.EXTRA_STATE_RINGING, "5550109999");
            // The loop polls 25 times with 20 ms sleeps, about half a second, idling the main
            // looper each time. This gives any lookup running off the main thread a chance to post
            // its result.
            for (int i = 0; i < 25; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One card still shows for the unknown number, but it must not show the name that the
            // lookup server holds.
            assertEquals(1, CallerCardTest.cards().size());
            String shown = ((TextView) CallerCardTest.cards().get(0).findViewById(R.id.tvName)).getText().toString();
            assertFalse(shown.equals("Ravi Kumar"));
        } finally {
            // The server stops and the file is deleted even when an assertion fails.
            server.stop();
            data.delete();
        }
    }

    @Test
    public void openProfileSwitchTurnsTheCallHistoryTapFromCallIntoProfile() {
        DeviceData.addCall("5550104040", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView calls = MainScreenTest.laidOut(main.findViewById(R.id.logsRecyclerView), 1600);
        View row = null;
        // The loop takes the first laid-out row that has a detailLayout. Rows without one are
        // skipped.
        for (int i = 0; i < calls.getChildCount() && row == null; i++) {
            row = calls.getChildAt(i).findViewById(R.id.detailLayout);
        }

        row.performClick();
        // By default, a tap on a call-history row places a call.
        assertEquals(Intent.ACTION_CALL, shadowOf(main).getNextStartedActivity().getAction());

        MainSettingsActivity settings = Robolectric.setupActivity(MainSettingsActivity.class);
        // The switch is flipped on a separate settings screen, and then the same row is tapped
        // again. The setting is therefore read at tap time.
        click(settings, R.id.switchOpenProfileOnTap);
        row.performClick();
        assertEquals(UserProfileActivity.class.getName(), startedScreen(main));
    }

    @Test
    public void feedbackIsSentThroughAnEmailApp() {
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.edtFeedback)).setText("Great app");
        click(feedback, R.id.btnSendFeedback);

        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        // The email intent is wrapped in a chooser and read back from its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("Great app", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backupWritesEveryContactToAVCardFileAndSaysWhere() throws Exception {
        DeviceData.addContact("Alice Brown", "+14155550101");
        DeviceData.addContact("Bob Stone", "+14155550102", "+14155550103");
        BackupContacts backup = Robolectric.setupActivity(BackupContacts.class);
        click(backup, R.id.btnBackup);

        String said = ((TextView) backup.findViewById(R.id.txtBackupPath)).getText().toString();
        // The file path starts at the first '/' in the message.
        File file = new File(said.substring(said.indexOf('/')));
        // The message gives the count of contacts, which is 2, not the count of phone numbers,
        // which is 3.
        assertTrue(said.startsWith("2 contacts backed up to "));
        String vcf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file holds vCard 3.0 with CRLF line ends, contacts in insertion order and one TEL
        // line for each number. Bob's two numbers keep their order.
        assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Alice Brown\r\nTEL:+14155550101\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob Stone\r\nTEL:+14155550102\r\nTEL:+14155550103\r\nEND:VCARD\r\n", vcf);
    }

    private int contactsWithNumber(String number) {
        // Counts the phone rows whose number equals the string exactly, with no number matching.
        Cursor cursor = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{number}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void simImportAddsOnlyTheTickedContacts() {
        DeviceData.addSimContact("Dan Sim", "+14155550105");
        DeviceData.addSimContact("Eve Sim", "+14155550106");
        ImportFromSIMActivity simImport = Robolectric.setupActivity(ImportFromSIMActivity.class);
        RecyclerView list = MainScreenTest.laidOut(simImport.findViewById(R.id.simContactsRecycler), 800);
        assertEquals("Dan Sim", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        // Only Dan's row is ticked.
        list.getChildAt(0).performClick();

        click(simImport, R.id.btnImport);

        // The ticked SIM contact is now in the device contacts, and the unticked one is not.
        assertEquals(1, contactsWithNumber("+14155550105"));
        assertEquals(0, contactsWithNumber("+14155550106"));
        assertTrue(simImport.isFinishing());
    }

    @Test
    public void simImportRowOfANameWithoutNumberShowsNoNumberAfterATick() {
        // A SIM entry saved with an empty number.
        DeviceData.addSimContact("Voicemail", "");
        for (int i = 0; i < 7; i++) {
            DeviceData.addSimContact("Sim " + i, "+1415555011" + i);
        }
        ImportFromSIMActivity simImport = Robolectric.setupActivity(ImportFromSIMActivity.class);
        RecyclerView list = MainScreenTest.laidOut(simImport.findViewById(R.id.simContactsRecycler), 800);

        // A tick redraws the whole list, and the rows come back in other rows' holders.
        list.getChildAt(1).performClick();
        // The list is laid out again so the rows rebound after the tick are read.
        MainScreenTest.laidOut(list, 800);

        View voicemail = list.getChildAt(0);
        assertEquals("Voicemail", ((TextView) voicemail.findViewById(R.id.txt_name)).getText().toString());
        // The voicemail row keeps its number hidden, even when its holder last showed a contact
        // with a number.
        assertEquals(View.GONE, voicemail.findViewById(R.id.txt_number).getVisibility());
    }

    @Test
    public void contactSubListShowsThePlacesContacts() {
        ArrayList<ContactEntry> contacts = new ArrayList<>();
        for (String name : new String[]{"Alice Brown", "Bob Stone"}) {
            ContactEntry entry = new ContactEntry();
            entry.setDisplayName(name);
            contacts.add(entry);
        }
        // The adapter's static list must be set before the activity is built, because the screen
        // shows whatever this list holds.
        LocationListAdapter.sharedContacts = contacts;
        // The "state" extra becomes the toolbar title.
        Intent intent = new Intent(app, ContactSubListActivity.class).putExtra("state", "California");
        ContactSubListActivity subList = Robolectric.buildActivity(ContactSubListActivity.class, intent).setup().get();

        assertEquals("California", ((Toolbar) subList.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = MainScreenTest.laidOut(subList.findViewById(R.id.contactSubListRecycler), 800);
        assertEquals(2, list.getChildCount());
        // Rows keep the order of the shared list, so Bob is the second child.
        assertEquals("Bob Stone", ((TextView) list.getChildAt(1).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void contactSubListRowReusedBeforeItsPhotoArrivesKeepsTheNewContactsTile() {
        ArrayList<ContactEntry> contacts = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            ContactEntry entry = new ContactEntry();
            entry.setDisplayName("Contact " + i);
            contacts.add(entry);
        }
        // Only Contact 11 has a photo, the 3 px file that showsPhotoFile recognises.
        contacts.get(11).setPhotoUri(DeviceData.photoFile(3));
        LocationListAdapter.sharedContacts = contacts;
        // Built with no "state" extra, because only the list rows matter here.
        ContactSubListActivity subList = Robolectric.buildActivity(ContactSubListActivity.class).setup().get();
        RecyclerView list = MainScreenTest.laidOut(subList.findViewById(R.id.contactSubListRecycler), 56);

        // Down to Contact 11, whose photo starts loading, and back up to Contact 7 before it has
        // arrived: Contact 11's row is reused for Contact 7.
        for (int i = 0; i < 15; i++) {
            // The list scrolls eleven 56 px steps down and four back up, a net seven rows. The
            // first row shown should then be Contact 7.
            list.scrollBy(0, i < 11 ? 56 : -56);
        }
        // The row view is kept before settle, so the assertions check the same view after any late
        // photo has had its chance to land.
        View row = list.getChildAt(0);
        MainScreenTest.settle();

        assertEquals("Contact 7", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertFalse(DeviceData.showsPhotoFile(row.findViewById(R.id.ivProfile)));
    }
}
