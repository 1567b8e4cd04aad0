/*
 * Tests launch MainActivity with Robolectric on top of the device data installed by DeviceData and
 * the start permissions it grants. They seed the call log, the contacts and saved lookups, then
 * read the call tab through callRows, which collects the text of each laid-out row, headers
 * included. No AsyncTask executor is overridden here, so settle pairs main-looper idling with real
 * sleeps to let background loads post their results. The remaining tests cover the permission
 * request, the unknown-caller switch, the drawer and its slide, the options menu and the rate
 * dialog. settle and laidOut are static and are also used by other tests.
 */
package com.midedor.track;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedor.track.Activity.BlockedContactActivity;
import com.midedor.track.Activity.CallHistoryReportActivity;
import com.midedor.track.Activity.DuplicateCotactsActivity;
import com.midedor.track.Activity.FeedbackActivity;
import com.midedor.track.Activity.ImportFromSIMActivity;
import com.midedor.track.Activity.MainSettingsActivity;
import com.midedor.track.Activity.MostContactActivity;
import com.midedor.track.Activity.PhoneStoryActivity;
import com.midedor.track.Activity.UserProfileActivity;
import com.midedor.track.BackupContacts.BackupContacts;
import com.midedor.track.Fragments.CallHistoryFragment;
import com.midedor.track.Utils.ContactUploadService;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.Utils.RateDialog;
import com.midedor.track.adapter.CallHistoryAdapter;
import com.midedor.track.stubs.ContactsProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as the launcher opens it: the start, the call tab, the unknown switch, the drawer and the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The store page expected from invite, rate, the options menu and the rate dialog.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.midedor.track";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceData.install();
        DeviceData.grantStartPermissions();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Lets the background loads finish and their results reach the main thread and the screen. */
    static void settle() {
        // Forty rounds of 50 ms looper time plus a 20 ms real sleep give 2 s of looper time and
        // about 0.8 s of wall time for background threads to post.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lays the list out at 480 px wide and the given height, so it holds the rows that fit; returns it. */
    static RecyclerView laidOut(RecyclerView list, int height) {
        // EXACTLY specs force this size whatever the content wants; an 800 px list holds the six
        // rows of the date-header test.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        return list;
    }

    static List<String> callRows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.logsRecyclerView);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, meaning the rows that were laid out; headers and calls
        // both expose R.id.text, so headers such as "Today" appear in order between the calls.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return rows;
    }

    /**
     * Adds an incoming 30-second call that carries a cached name, which the call tab then shows
     * instead of the number.
     */
    private void addNamedCall(String number, String cachedName, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, 30);
        values.put(CallLog.Calls.CACHED_NAME, cachedName);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startStoresCountryCodeAndStartsContactUpload() {
        launch();

        // The launch starts ContactUploadService with a contactId extra of "100", sets the
        // uploading flag and stores "1" as the default country code.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(ContactUploadService.class.getName(), upload.getComponent().getClassName());
        assertEquals("100", upload.getStringExtra("contactId"));
        assertTrue(ContactUploadService.uploading);
        assertEquals("1", PreferenceManager.getDefaultCountryCode());
    }

    @Test
    public void startWithoutContactsPermissionAsksForItAndUploadsOnceGranted() {
        // With contacts denied, no service starts and only READ_CONTACTS is requested.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);

        MainActivity activity = launch();

        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(ContactUploadService.uploading);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(request.requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The same request code and permissions are passed back with a grant, which starts the
        // upload.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ContactUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ContactUploadService.uploading);
    }

    @Test
    public void callTabListsTheCallLogUnderDateHeaders() {
        // Calls from one second, ten days and one year ago: the first gets a "Today" header and
        // the others get dated headers, each shown without its +1 prefix.
        long now = System.currentTimeMillis();
        long tenDaysAgo = now - 10 * 86400000L;
        Calendar aYearAgo = Calendar.getInstance();
        aYearAgo.add(Calendar.YEAR, -1);
        DeviceData.addCall("+14155550101", CallLog.Calls.INCOMING_TYPE, now - 1000L, 120);
        DeviceData.addCall("+14155550199", CallLog.Calls.MISSED_TYPE, tenDaysAgo, 0);
        DeviceData.addCall("+14155550198", CallLog.Calls.MISSED_TYPE, aYearAgo.getTimeInMillis(), 0);

        MainActivity activity = launch();
        laidOut(activity.findViewById(R.id.logsRecyclerView), 800);

        // The pattern and the default locale must match what the adapter writes for earlier days;
        // the year-old call checks that the year is printed.
        SimpleDateFormat day = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        assertEquals(Arrays.asList("Today", "4155550101", day.format(tenDaysAgo), "4155550199",
                day.format(aYearAgo.getTime()), "4155550198"), callRows(activity));
        // With rows present, the empty-state view callHistory stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.callHistory).getVisibility());
    }

    @Test
    public void callRowTapDialsAndItsPictureOpensTheProfile() {
        DeviceData.addCall("+14155550101", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 1000L, 30);
        MainActivity activity = launch();
        // Child 0 is the "Today" header, so child 1 is the call.
        View row = ((RecyclerView) activity.findViewById(R.id.logsRecyclerView)).getChildAt(1);

        // Tapping the details dials the number without its +1; tapping the picture opens
        // UserProfileActivity marked as coming from "CallHistory".
        row.findViewById(R.id.detailLayout).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4155550101", call.getDataString());

        row.findViewById(R.id.ivProfile).performClick();
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("CallHistory", profile.getStringExtra("From"));
        assertEquals("4155550101", profile.getStringExtra("contactNumber"));
    }

    @Test
    public void anUnknownCallerShowsThePictureOfAnEarlierLookup() throws Exception {
        DeviceData.addCall("+14155550131", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 1000L, 30);
        // The saved lookup supplies both the name shown in place of the number and a 48 px photo;
        // the drawable's intrinsic width proves that photo was loaded.
        PreferenceManager.saveSearchedContact(new JSONObject().put("name", "Mina Shah")
                .put("image", DeviceData.photoFile(48)), "4155550131");

        MainActivity activity = launch();

        assertEquals(Arrays.asList("Today", "Mina Shah"), callRows(activity));
        View mina = ((RecyclerView) activity.findViewById(R.id.logsRecyclerView)).getChildAt(1);
        assertEquals(48, ((ImageView) mina.findViewById(R.id.ivProfile)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aCallRowBoundAgainKeepsItsOwnPictureWhenTheEarlierLoadEndsLate() throws Exception {
        long now = System.currentTimeMillis();
        // Ravi's call is newer, so after the header it sits at position 1 and Mina's at 2.
        DeviceData.addCall("+14155550130", CallLog.Calls.INCOMING_TYPE, now - 1000L, 30);
        DeviceData.addCall("+14155550131", CallLog.Calls.INCOMING_TYPE, now - 2000L, 30);
        PreferenceManager.saveSearchedContact(new JSONObject().put("name", "Mina Shah")
                .put("image", DeviceData.photoFile(24)), "4155550131");
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.logsRecyclerView);
        CallHistoryAdapter adapter = (CallHistoryAdapter) list.getAdapter();
        // 4155550130 is looked up after its row was shown, so its picture is not loaded yet.
        PreferenceManager.saveSearchedContact(new JSONObject().put("name", "Ravi Kumar")
                .put("image", DeviceData.photoFile(48)), "4155550130");
        // reloadContactsJson lets the adapter see the lookup saved after launch.
        adapter.reloadContactsJson();

        // A row scrolled from Ravi's call to Mina's while Ravi's picture loads.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        // Binding position 1 starts Ravi's 48 px picture load, and rebinding the same holder to
        // position 2 starts Mina's 24 px load before either finishes.
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 2);
        settle();

        // The row must end with Mina's 24 px picture, so Ravi's load, even when it finishes later,
        // must not overwrite it.
        assertEquals(24, ((ImageView) row.itemView.findViewById(R.id.ivProfile)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void unknownSwitchShowsOnlyCallsWithoutAName() {
        long now = System.currentTimeMillis();
        // Ann's call has a cached name and 4155550121 has none.
        addNamedCall("+14155550120", "Ann Known", now - 1000L);
        DeviceData.addCall("+14155550121", CallLog.Calls.MISSED_TYPE, now - 2000L, 0);
        MainActivity activity = launch();
        assertEquals(Arrays.asList("Today", "Ann Known", "4155550121"), callRows(activity));

        // Turning the switch on leaves only calls without a name and swaps the switch image to
        // ic_switch_on.
        activity.findViewById(R.id.unknown_switch_layout).performClick();
        settle();

        assertEquals(Arrays.asList("Today", "4155550121"), callRows(activity));
        ImageView switchImage = activity.findViewById(R.id.switch_contacts);
        assertEquals(R.drawable.ic_switch_on, shadowOf(switchImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyStateGoesAwayWhenTheSwitchBringsRowsBack() {
        // Only a named call exists, so the switch leaves no rows and the empty state shows; a
        // second click brings Ann back and hides it again.
        addNamedCall("+14155550120", "Ann Known", System.currentTimeMillis() - 1000L);
        MainActivity activity = launch();
        View switchLayout = activity.findViewById(R.id.unknown_switch_layout);

        switchLayout.performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.callHistory).getVisibility());

        switchLayout.performClick();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.callHistory).getVisibility());
        assertEquals(Arrays.asList("Today", "Ann Known"), callRows(activity));
    }

    /** The device's contacts, whose first phone lookup waits until release is opened. */
    public static class HeldLookupContacts extends ContactsProvider {
        /**
         * held drops to zero when the first phone_lookup query enters; release must reach zero
         * before that query goes on. Both are static because Robolectric, not the test, creates
         * the provider.
         */
        static CountDownLatch held, release;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Once held is zero, later lookups pass straight through, so only the first one is
            // held.
            if (uri.getPath().startsWith("/phone_lookup") && held.getCount() > 0) {
                held.countDown();
                // The loop waits again after an interrupt, so a cancelled load stays held until
                // the test releases it.
                while (release.getCount() > 0) {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        // A cancel interrupts the load; it still waits for the release.
                    }
                }
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void aReloadDuringALoadShowsTheNewLoadsRowsOnce() throws Exception {
        long now = System.currentTimeMillis();
        DeviceData.addCall("+14155550101", CallLog.Calls.INCOMING_TYPE, now - 1000L, 30);
        DeviceData.addCall("+14155550102", CallLog.Calls.INCOMING_TYPE, now - 2000L, 30);
        // Registered and given fresh latches before setup, because the first load starts during
        // setup.
        Robolectric.setupContentProvider(HeldLookupContacts.class, ContactsContract.AUTHORITY);
        HeldLookupContacts.held = new CountDownLatch(1);
        HeldLookupContacts.release = new CountDownLatch(1);
        // Built without launch(), so the test waits on held itself instead of settling.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first load waits in its first row's photo lookup while a reload runs to its end.
        assertTrue(HeldLookupContacts.held.await(10, TimeUnit.SECONDS));
        Message reload = new Message();
        reload.obj = false;
        // A message whose obj is false, sent to refreshHandler, starts a reload while the first
        // load is still held.
        CallHistoryFragment.refreshHandler.sendMessage(reload);
        settle();

        HeldLookupContacts.release.countDown();
        settle();

        // After the release each call shows once, so the held load's rows are not added on top of
        // the reload's.
        assertEquals(Arrays.asList("Today", "4155550101", "4155550102"), callRows(activity));
    }

    @Test
    public void callRowsCloseTheCursorsOfTheirContactLookups() {
        DeviceData.addContact("Alice Brown", "+14155550101");
        DeviceData.addCall("+14155550101", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 1000L, 30);
        DeviceData.addCall("+14155550199", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis() - 2000L, 0);

        launch();

        // ShadowCloseGuard records resources that were never closed; no recorded stack may run
        // through CallHistoryFragment.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : open.getStackTrace()) {
                assertFalse(frame.toString(), frame.getClassName().startsWith(CallHistoryFragment.class.getName()));
            }
        }
    }

    @Test
    public void drawerOpensFromTheToolbarAndEachRowOpensItsScreen() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child, and every such child is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // Each drawer row id paired with the activity its click starts.
        Object[][] rows = {
                {R.id.layout_callhistory_report, CallHistoryReportActivity.class},
                {R.id.layout_mostcontactyou, MostContactActivity.class},
                {R.id.layout_phone_story, PhoneStoryActivity.class},
                {R.id.layout_backup_contacts, BackupContacts.class},
                {R.id.layout_block, BlockedContactActivity.class},
                {R.id.layout_import_from_sim, ImportFromSIMActivity.class},
                {R.id.layout_duplicate_contact, DuplicateCotactsActivity.class},
                {R.id.layout_feedback, FeedbackActivity.class},
        };
        for (Object[] row : rows) {
            activity.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), nextStarted().getComponent().getClassName());
        }
        // Settings is started for a result with request code 17; by the end of the next slide the
        // drawer is closed.
        activity.findViewById(R.id.layout_settings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(17, settings.requestCode);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /** Runs the drawer's slide to its end: frames that advance the clock and let the drawer scroll. */
    private static void slide(DrawerLayout drawer) {
        // Thirty frames of 50 ms give 1.5 s of looper time, and computeScroll moves the drawer on
        // each frame.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerInviteRateAndPrivacySendTheirIntents() {
        MainActivity activity = launch();

        // Invite wraps an ACTION_SEND carrying the store link in a chooser; rate views the store
        // page; privacy opens its page.
        activity.findViewById(R.id.layout_invite).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.layout_rateus).performClick();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());

        activity.findViewById(R.id.layout_privacy_policy).performClick();
        assertEquals("https://privacypolicy.example/reverse-phone-lookup/", nextStarted().getDataString());
    }

    @Test
    public void optionsMenuSharesAndRates() {
        MainActivity activity = launch();

        // Share and invite both open a chooser, while rate views the store page directly.
        shadowOf(activity).clickMenuItem(R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        shadowOf(activity).clickMenuItem(R.id.nav_invite_friends);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        shadowOf(activity).clickMenuItem(R.id.nav_rate);
        assertEquals(STORE, nextStarted().getDataString());
    }

    @Test
    public void firstOpenOfANewDayShowsTheRateDialogWhichOpensTheStore() {
        // With the "MainActivity" pref preset to 1, this single launch already shows RateDialog.
        PreferenceManager.putIntPref("MainActivity", 1);
        launch();

        RateDialog dialog = (RateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnRate).performClick();

        // Pressing Rate closes the dialog and opens the store page.
        assertFalse(dialog.isShowing());
        assertEquals(STORE, nextStarted().getDataString());
    }

    @Test
    public void theRateDialogShowsOnTheScreenOpenNowAndNotOnAnEarlierOne() {
        // The first start of the day counts the open; the second shows the dialog.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        MainActivity activity = launch();

        RateDialog dialog = (RateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's base context must be the live activity, not the destroyed earlier one.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }
}
