/*
 * Tests hand JSON push payloads to the extender service and then check four things: the permission
 * dialog, the AppSettings rows saved in AppDatabase, the messages a local PushServer on port 8090
 * received, and the activities started. setUp grants fine location, makes AsyncTask posts run at
 * once on the test thread, installs device data, starts the server and opens MainActivity;
 * tearDown stops the server after each test. Rows are looked up by the notification id passed to
 * receive(). Their type tracks the request: 2 while it waits, 1 once accepted and 3 once declined.
 */
package com.midedor.track;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.midedor.track.Activity.SearchHistoryActivity;
import com.midedor.track.Model.AppSettings;
import com.midedor.track.Utils.NotificationExtenderBareBonesExample;
import com.midedor.track.Utils.NotificationTypes;
import com.midedor.track.database.AppDatabase;
import com.midedor.track.stubs.server.PushServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Location requests and answers over push messages, between the push extender, LocationTracker's
 * dialog, NotificationSender, the Search tab and the history list.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSharingTest {

    /**
     * The message keeps a {} placeholder that the dialog fills with the sender's name; oneSignalId
     * is the peer that any answer is posted to.
     */
    private static final String REQUEST = "{\"type\":\"" + NotificationTypes.locReqType + "\",\"name\":\"Ravi\","
            + "\"oneSignalId\":\"peer-1\",\"message\":\"{} wants to know your location.\"}";

    private Application app;
    private PushServer pushServer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceData.grantStartPermissions();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // NotificationSender's post runs at once on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DeviceData.install();
        pushServer = PushServer.start(8090);
        // The main screen is set up and the looper idled before any message arrives.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        pushServer.stop();
    }

    /** Hands the push message to the manifest's extender service, as the push SDK does. */
    private void receive(String id, String data) {
        Intent intent = new Intent("com.onesignal.NotificationExtender");
        intent.putExtra("notificationID", id);
        intent.putExtra("additionalData", data);
        // The id and the raw JSON travel as extras; the service is created and given one start
        // command, then the looper is idled so the dialog it posts is showing.
        Robolectric.buildService(NotificationExtenderBareBonesExample.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private void deviceIsAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The GPS provider is enabled and given this fix as its last known location, so a lookup
        // returns these coordinates without waiting for updates.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private AppSettings row(String id) {
        // Reads the row saved for a notification id.
        return AppDatabase.getInstance(app).getSettings(id);
    }

    @Test
    public void requestMessageShowsThePermissionDialog() {
        receive("n-1", REQUEST);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ravi wants to know your location.",
                ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        // A fresh request is stored as type 2, with the requester's id kept in the phone field.
        assertEquals(2, row("n-1").getType());
        assertEquals("peer-1", row("n-1").getPhone());
    }

    @Test
    public void acceptPostsTheCoordinatesToTheRequester() throws Exception {
        deviceIsAt(12.97, 77.59);
        receive("n-1", REQUEST);

        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        // Past the retry timer's first tick: a location known at once is answered once.
        Thread.sleep(1000);

        // Exactly one answer reached peer-1, flagged true, with the coordinates sent as strings;
        // the row moves to type 1.
        List<JSONObject> kept = pushServer.messagesFor("peer-1");
        assertEquals(1, kept.size());
        JSONObject answer = kept.get(0);
        assertEquals(NotificationTypes.locationReqResponseType, answer.getString("type"));
        assertTrue(answer.getBoolean("flag"));
        assertEquals("12.97", answer.getString("latitude"));
        assertEquals("77.59", answer.getString("longitude"));
        assertEquals(1, row("n-1").getType());
    }

    @Test
    public void declinePostsARefusal() throws Exception {
        receive("n-1", REQUEST);

        // Runnable::run makes the refusal post synchronously, so no wait is needed before reading
        // the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDecline).performClick();

        List<JSONObject> kept = pushServer.messagesFor("peer-1");
        assertEquals(1, kept.size());
        assertFalse(kept.get(0).getBoolean("flag"));
        assertFalse(kept.get(0).has("latitude"));
        // A refusal carries no coordinates; the row becomes type 3 and keeps the message with its
        // {} placeholder still unfilled.
        assertEquals(3, row("n-1").getType());
        assertEquals("You declined {} request to track your location.", row("n-1").getFirstName());
    }

    @Test
    public void acceptedResponseReachesTheSearchScreen() {
        receive("n-2", "{\"type\":\"" + NotificationTypes.locationReqResponseType + "\",\"name\":\"Ravi\","
                + "\"oneSignalId\":\"peer-1\",\"flag\":true,\"latitude\":\"12.97\",\"longitude\":\"77.59\"}");

        // An accepted response opens a view intent whose data ends with q=latitude,longitude.
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().endsWith("q=12.97,77.59"));
        assertEquals("{} accepted your request to track location.", row("n-2").getFirstName());
    }

    @Test
    public void historyListsTheMessagesAndItsDeclineAnswers() throws Exception {
        receive("n-1", REQUEST);
        // The dialog is closed without an answer, so the request stays pending.
        ShadowDialog.getLatestDialog().dismiss();
        receive("n-2", "{\"type\":\"" + NotificationTypes.locationReqResponseType + "\",\"name\":\"Mina\","
                + "\"oneSignalId\":\"peer-2\",\"flag\":false}");

        SearchHistoryActivity history = Robolectric.setupActivity(SearchHistoryActivity.class);
        // At 1600 px tall, the list lays out both rows.
        RecyclerView list = MainScreenTest.laidOut(history.findViewById(R.id.notificationsList), 1600);

        // The newest message comes first; a response row hides the action buttons, while a pending
        // request shows them.
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0);
        View request = list.getChildAt(1);
        assertEquals("Mina declined your request to track location.",
                ((TextView) newest.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals(View.GONE, newest.findViewById(R.id.actionButtonsLinear).getVisibility());
        assertEquals("Ravi is waiting for your confirmation to get your location.",
                ((TextView) request.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals(View.VISIBLE, request.findViewById(R.id.actionButtonsLinear).getVisibility());

        // Declining from the history row posts the same refusal as the dialog and moves the
        // request's row to type 3.
        request.findViewById(R.id.btnDecline).performClick();

        assertFalse(pushServer.messagesFor("peer-1").get(0).getBoolean("flag"));
        assertEquals(3, row("n-1").getType());
    }
}
