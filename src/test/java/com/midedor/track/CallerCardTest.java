/*
 * Robolectric tests of the caller card that the manifest's CallReceiver adds as an overlay window,
 * and of blocking. callState sends a phone-state broadcast and idles the main looper so the
 * receiver's work is done before the test reads the result, and cards() finds cards among the
 * window manager's views by their tvName view. setUp grants overlay drawing and sends idle,
 * because the receiver keeps call state in statics. The tests cover names from contacts and from a
 * local lookup server, blocked prefixes with and without a notification, card removal and reuse
 * across call states, the refresh timer stopping, and removal by a sideways fling.
 */
package com.midedor.track;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midedor.track.Activity.BlockSettingsActivity;
import com.midedor.track.Activity.BlockedContactActivity;
import com.midedor.track.Model.PhoneContact;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.stubs.server.LookupServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The caller card that CallReceiver shows over calls, and call blocking.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerCardTest {

    private Application app;

    @Before
    public void setUp() {
        DeviceData.install();
        app = RuntimeEnvironment.getApplication();
        // Lets an overlay-permission check succeed, so an empty card list in a test reflects the
        // call handling and not a missing permission.
        ShadowSettings.setCanDrawOverlays(true);
        // The receiver keeps the call state in statics: hang up whatever an earlier test left ringing.
        callState(TelephonyManager.EXTRA_STATE_IDLE, "0");
    }

    /** Sends PHONE_STATE as the system does to the manifest's CallReceiver. */
    static void callState(String state, String number) {
        // The number extra may be null, as the call-end tests send it.
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling runs the receiver and anything it posts to the main looper, so callers can read
        // the card right after this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The caller cards on screen (the window manager also holds the windows of open activities). */
    static List<View> cards() {
        // The shadow lists every view added through the window manager.
        ShadowWindowManagerImpl windowManager = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> cards = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            // Only a card contains tvName, which keeps activity windows out of the list.
            if (view.findViewById(R.id.tvName) != null)
                cards.add(view);
        }
        return cards;
    }

    private String shownName() {
        // Requires exactly one card before reading it, so a leftover or duplicate card fails here
        // instead of returning a wrong name.
        assertEquals(1, cards().size());
        return ((TextView) cards().get(0).findViewById(R.id.tvName)).getText().toString();
    }

    private void blockBeginningWith(String prefix) {
        PhoneContact rule = new PhoneContact();
        // The trailing % marks the rule as begins-with; the rule is stored as a one-element JSON
        // list, replacing any earlier blocked contacts.
        rule.setAddress(prefix + "%");
        rule.setFavorite(true);
        PreferenceManager.setBlockedContacts(new Gson().toJson(Collections.singletonList(rule)));
    }

    @Test
    public void savedContactRingingShowsTheCardWithItsName() {
        // The contact is saved and rung with the same formatted number, "(555) 010-2030".
        DeviceData.addContact("Asha Verma", "(555) 010-2030");

        callState(TelephonyManager.EXTRA_STATE_RINGING, "(555) 010-2030");

        assertEquals("Asha Verma", shownName());
    }

    @Test
    public void unknownNumberShowsTheLookupServersName() throws Exception {
        File data = File.createTempFile("lookup", ".txt");
        // One tab-separated line of number, name and a third field, served by the local server on
        // port 8089.
        Files.write(data.toPath(), "5550109999\tRavi Kumar\tAirtel\t\n".getBytes(StandardCharsets.UTF_8));
        LookupServer server = LookupServer.start(data, 8089);
        try {
            callState(TelephonyManager.EXTRA_STATE_RINGING, "5550109999");

            // Polls up to 250 times at 20 ms, about 5 s, idling the main looper each pass so the
            // lookup result is applied; it stops early once the name shows, and shownName checks
            // that there is still exactly one card on every pass.
            for (int i = 0; i < 250 && !shownName().equals("Ravi Kumar"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Ravi Kumar", shownName());
            // The looked-up name is also saved under the number exactly as it was rung.
            assertEquals("Ravi Kumar", PreferenceManager.getSearchedContacts().getJSONObject("5550109999").getString("name"));
        } finally {
            // Runs even when an assertion fails, so the port and the temp file are released for
            // later tests.
            server.stop();
            data.delete();
        }
    }

    @Test
    public void numberBeginningWithABlockedPrefixIsEndedAndNotified() {
        // "555%" matches 5550107777, which begins with 555.
        blockBeginningWith("555");

        callState(TelephonyManager.EXTRA_STATE_RINGING, "5550107777");

        assertTrue(cards().isEmpty());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // One notification is expected, whose title begins "Call blocked by" and whose tap opens
        // BlockedContactActivity.
        assertTrue(shadowOf(posted.get(0)).getContentTitle().toString().startsWith("Call blocked by"));
        assertEquals(BlockedContactActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void blockedCallPostsNothingWhenTheSettingsSwitchIsOff() {
        // The switch starts on; clicking it turns it off before the rule is added and the call
        // rings.
        BlockSettingsActivity settings = Robolectric.setupActivity(BlockSettingsActivity.class);
        SwitchCompat notifySwitch = (SwitchCompat) settings.findViewById(R.id.switchNotificationForBlockedCalls);
        assertTrue(notifySwitch.isChecked());
        notifySwitch.performClick();
        blockBeginningWith("555");

        callState(TelephonyManager.EXTRA_STATE_RINGING, "5550107777");

        assertTrue(cards().isEmpty());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void callEndRemovesTheCardAndTheNextCallShowsItsOwnCaller() {
        DeviceData.addContact("Asha Verma", "5550102030");
        DeviceData.addContact("Bala Iyer", "5550104040");
        callState(TelephonyManager.EXTRA_STATE_RINGING, "5550102030");
        // The card is still shown once the call is answered, and idle removes it; the next ringing
        // call must then show its own name and not the earlier caller's.
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550102030");
        assertEquals("Asha Verma", shownName());

        callState(TelephonyManager.EXTRA_STATE_IDLE, "5550102030");
        assertTrue(cards().isEmpty());

        callState(TelephonyManager.EXTRA_STATE_RINGING, "5550104040");
        assertEquals("Bala Iyer", shownName());
    }

    @Test
    public void callEndWithoutTheNumberRemovesTheCard() {
        DeviceData.addContact("Asha Verma", "5550102030");
        callState(TelephonyManager.EXTRA_STATE_RINGING, "5550102030");
        // The number is null here and on idle, yet the card must still be removed, so removal does
        // not depend on a number arriving with the state.
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals("Asha Verma", shownName());

        callState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(cards().isEmpty());
    }

    @Test
    public void outgoingCallKeepsItsCardWhenTheLineGoesOffHook() {
        DeviceData.addContact("Asha Verma", "5550102030");
        // The outgoing-call broadcast alone shows the card, before any phone-state change.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550102030"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asha Verma", shownName());
        View card = cards().get(0);

        callState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550102030");
        assertEquals(1, cards().size());
        // The same view instance must remain, so going off-hook neither replaces the card nor adds
        // a second one.
        assertSame(card, cards().get(0));
    }

    @Test
    public void removedCardsCallTimeIsNoLongerRefreshed() {
        callState(TelephonyManager.EXTRA_STATE_RINGING, "5550102030");
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550102030");
        // The view is kept after its card is removed; it is cleared and the looper is run for 3 s,
        // and it staying empty shows no timer still writes the call time.
        TextView lastCall = (TextView) cards().get(0).findViewById(R.id.tvLastCall);
        callState(TelephonyManager.EXTRA_STATE_IDLE, "5550102030");

        lastCall.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", lastCall.getText().toString());
    }

    @Test
    public void fastSidewaysFlingRemovesTheCard() {
        callState(TelephonyManager.EXTRA_STATE_RINGING, "5550102030");
        View card = cards().get(0);
        TextView lastCall = (TextView) card.findViewById(R.id.tvLastCall);

        long down = SystemClock.uptimeMillis();
        // Down at x 30, move to 80 after 10 ms and up at 130 after 20 ms: 100 pixels sideways in
        // 20 ms with y fixed at 20.
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 30, 20, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 80, 20, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 130, 20, 0));
        assertTrue(cards().isEmpty());

        // The removed card's call time is no longer refreshed.
        lastCall.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", lastCall.getText().toString());
    }
}
