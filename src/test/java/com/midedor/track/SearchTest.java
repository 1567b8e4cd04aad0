/*
 * Each test writes a one-line, tab-separated lookup file (number, name, carrier, photo URL) and
 * serves it with LookupServer on port 8089. It then starts MainActivity through
 * DialerAndContactsTabTest and finds the SearchFragment's view. `search` types a number, presses
 * the search key and polls until the progress view is no longer visible, after which the test
 * checks the profile card, the no-data text and the history stored in AppDatabase. `tearDown`
 * stops the server after every test, because the next test binds the same fixed port.
 */
package com.midedor.track;

import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.midedor.track.Activity.SearchHistoryActivity;
import com.midedor.track.Fragments.SearchFragment;
import com.midedor.track.database.AppDatabase;
import com.midedor.track.stubs.server.LookupServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Search tab of MainActivity looks a number up in the saved contacts, then on the lookup
 * server, and keeps its searches in the history that SearchHistoryActivity lists and clears.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Application app;
    private LookupServer server;
    /**
     * A temporary file per test, deleted in `tearDown`.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceData.grantStartPermissions();
        DeviceData.install();
        data = File.createTempFile("lookup", ".txt");
        // The photo URL points at the same port as the lookup server, so the photo is also fetched
        // from it.
        Files.write(data.toPath(), "2025550143\tJohn Smith\tVerizon\thttp://127.0.0.1:8089/photo/john.png\n".getBytes(StandardCharsets.UTF_8));
        server = LookupServer.start(data, 8089);
    }

    @After
    public void tearDown() {
        server.stop();
        data.delete();
    }

    /** Starts the app as the launcher does, runs the contact upload it sends off, and returns the Search tab. */
    private View searchTab() {
        MainActivity activity = DialerAndContactsTabTest.start();
        // Returns the view of the first SearchFragment found. It throws when none exists, rather
        // than letting a test run on a null tab.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Search tab");
    }

    /** Types the number and presses the keyboard's search key, then waits for the answer to be shown. */
    private static void search(View tab, String number) throws InterruptedException {
        EditText bar = tab.findViewById(R.id.search_bar_text);
        bar.setText(number);
        // Fires the keyboard's search action directly, as pressing the key would.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View progress = tab.findViewById(R.id.searchProgress);
        // Polls at most 250 times with 20 ms sleeps, about 5 seconds. Each sleep lets the lookup
        // thread work, and each idle runs the results it posted. If the progress view never shows,
        // the loop ends at once. If it never hides, the method just returns and the test's
        // assertions report the failure.
        for (int i = 0; i < 250 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private static boolean shown(View tab, int id) {
        // This reads only the view's own visibility flag, not whether a parent hides it.
        return tab.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void numberOfASavedContactShowsTheContactAndGoesIntoHistory() throws Exception {
        DeviceData.addContact("Asha Verma", "4155550123");
        View tab = searchTab();

        search(tab, "4155550123");

        assertTrue(shown(tab, R.id.profileCard));
        assertEquals("Asha Verma", text(tab, R.id.txtName));
        // A saved contact's number is shown as "(+1) - " followed by the digits, unlike the server
        // format checked in the next test.
        assertEquals("(+1) - 4155550123", text(tab, R.id.txtPhoneNumber));
        assertEquals("San Francisco, CA", text(tab, R.id.txtLocation));
        // Only one search was made, so the history's first entry is that search.
        assertEquals("4155550123", AppDatabase.getInstance(app).getSearchHistory().get(0).getNumber());
        assertEquals("San Francisco, CA", AppDatabase.getInstance(app).getSearchHistory().get(0).getLocation());
    }

    @Test
    public void numberOnlyTheServerKnowsShowsTheServersNameCarrierAndPhoto() throws Exception {
        // No contact is saved, so the answer can only come from the server file.
        View tab = searchTab();

        search(tab, "2025550143");

        assertTrue(shown(tab, R.id.profileLayout));
        assertTrue(shown(tab, R.id.profileCard));
        assertEquals("John Smith", text(tab, R.id.txtName));
        assertEquals("Verizon", text(tab, R.id.txtSimCardName));
        assertEquals("(US) +1 2025550143", text(tab, R.id.txtPhoneNumber));
        assertEquals("Washington D.C.", text(tab, R.id.txtLocation));

        // The server gave a photo URL, so tapping the photo opens the full-size image.
        tab.findViewById(R.id.imgProfile).performClick();
        assertTrue(shown(tab, R.id.fullImageLayout));
    }

    @Test
    public void aSavedContactSearchedAfterAServerPhotoOpensNoPhoto() throws Exception {
        DeviceData.addContact("Asha Verma", "4155550123");
        View tab = searchTab();
        search(tab, "2025550143");

        // The second search hits the saved contact. The photo the server gave in the first search
        // must not carry over to it.
        search(tab, "4155550123");
        tab.findViewById(R.id.imgProfile).performClick();

        assertEquals(View.GONE, tab.findViewById(R.id.fullImageLayout).getVisibility());
    }

    @Test
    public void aSearchWithoutAConnectionEndsInNoData() throws Exception {
        View tab = searchTab();
        // The network is switched off only after start-up, so the contact upload in `searchTab`
        // still ran online.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);

        search(tab, "2025550143");

        assertEquals(View.GONE, tab.findViewById(R.id.searchProgress).getVisibility());
        assertTrue(shown(tab, R.id.txtNoData));
    }

    @Test
    public void numberNobodyKnowsShowsNoDataAndKeepsNoHistory() throws Exception {
        View tab = searchTab();

        // An empty bar takes the same path: no saved contact matches and the server knows no one.
        search(tab, "3125550188");

        assertTrue(shown(tab, R.id.txtNoData));
        assertEquals(View.GONE, tab.findViewById(R.id.profileLayout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.profileCard).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.searchProgress).getVisibility());
        // Nothing found means nothing is written to the history.
        assertTrue(AppDatabase.getInstance(app).getSearchHistory().isEmpty());
    }

    @Test
    public void historyListsTheSearchesAndIsCleared() throws Exception {
        DeviceData.addContact("Asha Verma", "4155550123");
        View tab = searchTab();
        search(tab, "4155550123");

        // With text the button clears the bar; with an empty bar it opens the history.
        tab.findViewById(R.id.clear_btn).performClick();
        // The first click emptied the bar, so this click opens the history.
        tab.findViewById(R.id.clear_btn).performClick();
        // The history is started from the application context, so the application's shadow records
        // it.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchHistoryActivity.class.getName(), opened.getComponent().getClassName());

        SearchHistoryActivity history = Robolectric.buildActivity(SearchHistoryActivity.class, opened).setup().get();
        // `getChildCount` counts only rows that have been laid out, so the list is laid out at a
        // fixed height first.
        RecyclerView list = MainScreenTest.laidOut(history.findViewById(R.id.notificationsList), 1600);
        assertEquals(1, list.getChildCount());
        assertEquals("Asha Verma", text(list.getChildAt(0), R.id.txtName));
        assertEquals("(+1) - 4155550123", text(list.getChildAt(0), R.id.txtPhoneNumber));

        shadowOf(history).clickMenuItem(R.id.clearHistory);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the clearing work the confirm button posted.
        ShadowLooper.idleMainLooper();

        assertTrue(AppDatabase.getInstance(app).getSearchHistory().isEmpty());
        // The same adapter is checked, so the list must be emptied in place rather than through a
        // new adapter.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.noDataLinear).getVisibility());
        assertEquals("No search history found.", text(history.findViewById(R.id.noDataLinear), R.id.txtNoData));
    }
}
