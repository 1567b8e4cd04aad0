/*
 * Drives BlockedContactActivity and the screens it opens for a result, CallLogsForBlockActivity
 * and AddCustomNumberToBlockList. chooseCriteria and returnTo replay the round trip: tap add, pick
 * a popup row, check request code 1001, then, once the child finishes with RESULT_OK, hand the
 * result back and lay out the block list. Outcomes are read from the blocked-contacts JSON in
 * PreferenceManager and through CallUtils.isBlockedNumber.
 */
package com.midedor.track;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midedor.track.Activity.AddCustomNumberToBlockList;
import com.midedor.track.Activity.BlockedContactActivity;
import com.midedor.track.Activity.CallLogsForBlockActivity;
import com.midedor.track.Model.PhoneContact;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.adapter.CallLogAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The block list screen and the screens that add to it.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    /**
     * Set by chooseCriteria or by a test directly, and read by returnTo.
     */
    private BlockedContactActivity blocked;

    @Before
    public void setUp() {
        // Runs before every test method, so no test depends on another's data.
        DeviceData.install();
    }

    private List<PhoneContact> stored() {
        // TypeToken carries the generic List<PhoneContact> type that Gson needs at runtime.
        return new Gson().fromJson(PreferenceManager.getBlockedContacts(), new TypeToken<List<PhoneContact>>() {
        }.getType());
    }

    /** Opens the block list, taps add and the popup's row; returns the screen it starts. */
    private ShadowActivity.IntentForResult chooseCriteria(int rowId) {
        blocked = Robolectric.setupActivity(BlockedContactActivity.class);
        blocked.findViewById(R.id.addBlockFab).performClick();
        // The latest dialog is the popup that the add button opened. The row id chosen picks the
        // criterion.
        ShadowDialog.getLatestDialog().findViewById(rowId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(blocked).getNextStartedActivityForResult();
        // Every criterion these tests choose uses the same request code, 1001.
        assertEquals(1001, started.requestCode);
        return started;
    }

    /** Hands the added screen's result back to the block list, as the system does. */
    private RecyclerView returnTo(Activity added, ShadowActivity.IntentForResult started) {
        assertTrue(added.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(added).getResultCode());
        // Robolectric does not pass results between activities on its own, so the result is
        // delivered to the block list against the started intent, with no data.
        shadowOf(blocked).receiveResult(started.intent, Activity.RESULT_OK, null);
        return MainScreenTest.laidOut(blocked.findViewById(R.id.emoji_recylerView), 1600);
    }

    @Test
    public void blockTwoNumbersFromTheCallLog() {
        long now = System.currentTimeMillis();
        // Four calls from three numbers. The two calls of +91 98765 01234 share one row, which
        // gives the 3 rows asserted below.
        DeviceData.addCall("+91 98765 01234", CallLog.Calls.INCOMING_TYPE, now - 3000, 30);
        DeviceData.addCall("5550102030", CallLog.Calls.MISSED_TYPE, now - 2000, 0);
        DeviceData.addCall("+91 98765 01234", CallLog.Calls.OUTGOING_TYPE, now - 1000, 60);
        DeviceData.addCall("5550109999", CallLog.Calls.INCOMING_TYPE, now - 4000, 10);
        ShadowActivity.IntentForResult started = chooseCriteria(R.id.fromCallsLogLinear);
        assertEquals(CallLogsForBlockActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("isFromCallLogs", false));

        CallLogsForBlockActivity picker = Robolectric.buildActivity(CallLogsForBlockActivity.class, started.intent).setup().get();
        RecyclerView rows = MainScreenTest.laidOut(picker.findViewById(R.id.callLogsRecyclerView), 1600);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Ticks the top two rows. 5550109999, whose only call at now - 4000 is the oldest, is left
        // unticked.
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        assertEquals("2 selected", ((TextView) picker.findViewById(R.id.txtSelected)).getText().toString());
        picker.findViewById(R.id.fabDone).performClick();

        RecyclerView list = returnTo(picker, started);
        assertEquals(2, list.getAdapter().getItemCount());
        // The +91 number is checked by its national digits, without the 91.
        assertTrue(CallUtils.isBlockedNumber("9876501234"));
        assertTrue(CallUtils.isBlockedNumber("5550102030"));
        assertFalse(CallUtils.isBlockedNumber("5550109999"));
    }

    @Test
    public void fromContactsListsTheContactsByName() {
        DeviceData.addContact("Asha Verma", "5550102030");
        ShadowActivity.IntentForResult started = chooseCriteria(R.id.fromContactsLinear);
        // A default of true fails this check when the extra is missing, so the contacts route must
        // pass false explicitly.
        assertFalse(started.intent.getBooleanExtra("isFromCallLogs", true));

        CallLogsForBlockActivity picker = Robolectric.buildActivity(CallLogsForBlockActivity.class, started.intent).setup().get();
        RecyclerView rows = MainScreenTest.laidOut(picker.findViewById(R.id.callLogsRecyclerView), 1600);
        assertEquals("Asha Verma", ((TextView) rows.getChildAt(0).findViewById(R.id.txtNameOrNumber)).getText().toString());
    }

    @Test
    public void callLogRowOfAnUnknownCallerShowsThePictureOfAnEarlierLookup() throws Exception {
        DeviceData.addCall("+14155550131", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 1000, 30);
        // The lookup is saved under 4155550131, the incoming +14155550131 without its country
        // code. It supplies the name and a 48-pixel picture that the row must show.
        PreferenceManager.saveSearchedContact(new JSONObject().put("name", "Mina Shah")
                .put("image", DeviceData.photoFile(48)), "4155550131");

        // Built with no intent extras, and the picker still lists the call log.
        CallLogsForBlockActivity picker = Robolectric.buildActivity(CallLogsForBlockActivity.class).setup().get();
        RecyclerView rows = MainScreenTest.laidOut(picker.findViewById(R.id.callLogsRecyclerView), 1600);
        MainScreenTest.settle();

        assertEquals("Mina Shah", ((TextView) rows.getChildAt(0).findViewById(R.id.txtNameOrNumber)).getText().toString());
        assertEquals(48, ((ImageView) rows.getChildAt(0).findViewById(R.id.ivProfile)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aTickedRowStaysWithItsNumberWhenTheListIsFiltered() {
        long now = System.currentTimeMillis();
        // 5550102030 is the newer call, so it becomes row 0, the row that gets ticked.
        DeviceData.addCall("5550102030", CallLog.Calls.MISSED_TYPE, now - 1000, 0);
        DeviceData.addCall("5550109999", CallLog.Calls.INCOMING_TYPE, now - 2000, 10);
        CallLogsForBlockActivity picker = Robolectric.buildActivity(CallLogsForBlockActivity.class).setup().get();
        RecyclerView rows = MainScreenTest.laidOut(picker.findViewById(R.id.callLogsRecyclerView), 1600);
        rows.getChildAt(0).performClick();

        ((CallLogAdapter) rows.getAdapter()).filter("9999");
        MainScreenTest.laidOut(rows, 1600);
        assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.chk_contact)).isChecked());

        ((CallLogAdapter) rows.getAdapter()).filter("");
        MainScreenTest.laidOut(rows, 1600);
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.chk_contact)).isChecked());
        assertFalse(((CheckBox) rows.getChildAt(1).findViewById(R.id.chk_contact)).isChecked());

        // Done while the filter shows only the other number blocks the ticked one.
        ((CallLogAdapter) rows.getAdapter()).filter("9999");
        picker.findViewById(R.id.fabDone).performClick();
        assertTrue(CallUtils.isBlockedNumber("5550102030"));
        assertFalse(CallUtils.isBlockedNumber("5550109999"));
    }

    @Test
    public void addABeginsWithRule() {
        ShadowActivity.IntentForResult started = chooseCriteria(R.id.numberBeginsWith);
        assertEquals("beginsWith", started.intent.getStringExtra("type"));

        AddCustomNumberToBlockList add = Robolectric.buildActivity(AddCustomNumberToBlockList.class, started.intent).setup().get();
        ((EditText) add.findViewById(R.id.edtNumber)).setText("555");
        add.findViewById(R.id.fabDone).performClick();

        RecyclerView list = returnTo(add, started);
        assertEquals("555?", ((TextView) list.getChildAt(0).findViewById(R.id.txt_number)).getText().toString());
        // 5550107777 starts with 555, so it is blocked. 9555010777 contains 555 only from its
        // second digit, so a begins-with rule lets it through.
        assertTrue(CallUtils.isBlockedNumber("5550107777"));
        assertFalse(CallUtils.isBlockedNumber("9555010777"));
    }

    @Test
    public void aTypedNumberWithItsCountryCodeBlocksItsCalls() {
        ShadowSettings.setCanDrawOverlays(true);
        CallerCardTest.callState(TelephonyManager.EXTRA_STATE_IDLE, "0");
        ShadowActivity.IntentForResult started = chooseCriteria(R.id.inputNumberLinear);
        AddCustomNumberToBlockList add = Robolectric.buildActivity(AddCustomNumberToBlockList.class, started.intent).setup().get();
        ((EditText) add.findViewById(R.id.edtNumber)).setText("+1 415 555 0177");
        add.findViewById(R.id.fabDone).performClick();
        returnTo(add, started);

        // The ringing number carries the same +1 country code the typed entry was saved with.
        CallerCardTest.callState(TelephonyManager.EXTRA_STATE_RINGING, "+14155550177");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the ringing call to the blocked number.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void emptyEntryKeepsTheDoneButtonHidden() {
        Intent intent = new Intent().putExtra("type", "contains");
        AddCustomNumberToBlockList add = Robolectric.buildActivity(AddCustomNumberToBlockList.class, intent).setup().get();
        EditText number = (EditText) add.findViewById(R.id.edtNumber);
        View done = add.findViewById(R.id.fabDone);
        assertEquals(View.GONE, done.getVisibility());

        // Spaces alone count as empty.
        number.setText("   ");
        assertEquals(View.GONE, done.getVisibility());
        number.setText("12");
        assertEquals(View.VISIBLE, done.getVisibility());
        // Clearing the text hides the button again, so visibility follows every change, not just
        // the first entry.
        number.setText("");
        assertEquals(View.GONE, done.getVisibility());
    }

    @Test
    public void unblockRemovesAnEntry() {
        PhoneContact first = new PhoneContact();
        first.setAddress("5550102030");
        first.setLastName("555-010-2030");
        PhoneContact second = new PhoneContact();
        second.setAddress("919876501234");
        second.setLastName("+91 98765 01234");
        // Stored straight into preferences without the add screens. address holds the digits that
        // isBlockedNumber is matched against.
        PreferenceManager.setBlockedContacts(new Gson().toJson(Arrays.asList(first, second)));
        blocked = Robolectric.setupActivity(BlockedContactActivity.class);
        RecyclerView list = MainScreenTest.laidOut(blocked.findViewById(R.id.emoji_recylerView), 1600);
        assertEquals(2, list.getAdapter().getItemCount());

        // Removing row 0, the first stored entry 5550102030, shrinks both the adapter and the
        // stored JSON to one entry.
        list.getChildAt(0).findViewById(R.id.unblock).performClick();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, stored().size());
        assertFalse(CallUtils.isBlockedNumber("5550102030"));
        // The remaining entry matches only in the form it was stored, with country code 91.
        assertTrue(CallUtils.isBlockedNumber("919876501234"));
    }
}
