/*
 * Robolectric tests of the call-statistics screens over one seeded call log. setUp installs the
 * device data, seeds seven calls on four numbers and diverts AsyncTask work into a list instead of
 * running it. runBackgroundWork later drains that list, idling the main looper between tasks, so
 * each screen is set up and laid out before its background results arrive. Each test builds the
 * history report, the most-contacted tabs or the phone story this way and then reads the shown
 * text, list rows or pie slices.
 */
package com.midedor.track;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.midedor.track.Activity.CallHistoryReportActivity;
import com.midedor.track.Activity.MostContactActivity;
import com.midedor.track.Activity.PhoneStoryActivity;
import com.midedor.track.Fragments.mostcontact.MostContactFragment;
import com.midedor.track.Fragments.mostcontact.MostReceivingFragment;
import com.midedor.track.Fragments.mostcontact.MostTalkingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Call statistics over the call log (report, most contacted, phone story).
 */
@RunWith(RobolectricTestRunner.class)
public class CallStatsTest {

    /**
     * Runnables queued by the overridden AsyncTask executor; they run only inside
     * runBackgroundWork, in the order they were submitted.
     */
    private final List<Runnable> backgroundWork = new ArrayList<>();

    @Before
    public void setUp() {
        DeviceData.install();
        // Background work runs when the test says, after the screen is laid out.
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        // One shared timestamp puts all seven calls at the same moment, so a range that excludes
        // now, such as yesterday, contains none of them.
        long now = System.currentTimeMillis();
        // Seeded totals the tests rely on: incoming 3 calls of 10+10+100 = 120 s, outgoing 2 calls
        // of 500+5 = 505 s, missed 1 and rejected 1; per number, ...0101 has 3 calls with 20 s,
        // ...0102 has 1 with 500 s, ...0104 has 2 with 105 s and ...0105 has 1.
        DeviceData.addCall("+14155550101", CallLog.Calls.INCOMING_TYPE, now, 10);
        DeviceData.addCall("+14155550101", CallLog.Calls.INCOMING_TYPE, now, 10);
        DeviceData.addCall("+14155550101", CallLog.Calls.MISSED_TYPE, now, 0);
        DeviceData.addCall("+14155550102", CallLog.Calls.OUTGOING_TYPE, now, 500);
        DeviceData.addCall("+14155550104", CallLog.Calls.INCOMING_TYPE, now, 100);
        DeviceData.addCall("+14155550104", CallLog.Calls.OUTGOING_TYPE, now, 5);
        // The report's expected total of 6 is 3 incoming + 2 outgoing + 1 missed, so this rejected
        // call is left out there, while the phone story divides by all 7 calls.
        DeviceData.addCall("+14155550105", CallLog.Calls.REJECTED_TYPE, now, 0);
    }

    /**
     * Idles first so work posted to the main looper runs and can queue tasks, then runs each task
     * and idles again so its results are delivered and any follow-up task is queued; the loop
     * repeats until no task is left, so tasks that start further tasks also run.
     */
    private void runBackgroundWork() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!backgroundWork.isEmpty()) {
            backgroundWork.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Both overloads cast the found view to TextView, so the id must belong to a TextView in that
     * activity or row.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Drains the report's first load before changing the spinner, then drains again, so the
     * asserted values come from the selected range and not from a load that finishes late.
     */
    private CallHistoryReportActivity reportFor(int spinnerPosition) {
        CallHistoryReportActivity report = Robolectric.setupActivity(CallHistoryReportActivity.class);
        runBackgroundWork();
        ((Spinner) report.findViewById(R.id.spinner_callTime)).setSelection(spinnerPosition);
        runBackgroundWork();
        return report;
    }

    @Test
    public void reportShowsCountsTalkTimesAndPieOfTheRange() {
        // Spinner position 8 gives a range that holds every seeded call, as the counts below show.
        CallHistoryReportActivity report = reportFor(8);

        assertEquals("3", text(report, R.id.txt_incomingcall_count));
        assertEquals("2", text(report, R.id.txt_outgoingcall_count));
        assertEquals("1", text(report, R.id.txt_missedcall_count));
        assertEquals("6", text(report, R.id.txt_totalcall_count));
        // Durations are shown as minutes and seconds: 120 s gives "2m 0s" and 505 s gives "8m
        // 25s".
        assertEquals("2m 0s", text(report, R.id.txt_incomingcall_time));
        assertEquals("8m 25s", text(report, R.id.txt_outgoingcall_time));
        // The first data set of the pie holds one slice per call kind, in the order incoming 3,
        // outgoing 2, missed 1; the colour of the first slice is checked as well.
        IPieDataSet slices = ((PieData) ((PieChart) report.findViewById(R.id.chart1)).getData()).getDataSets().get(0);
        assertEquals(3, slices.getEntryCount());
        assertEquals(3f, slices.getEntryForIndex(0).getValue(), 0f);
        assertEquals(2f, slices.getEntryForIndex(1).getValue(), 0f);
        assertEquals(1f, slices.getEntryForIndex(2).getValue(), 0f);
        assertEquals(Color.rgb(0x2E, 0x7D, 0x32), slices.getColor(0));
    }

    @Test
    public void reportOfARangeWithNoCallsShowsZeros() {
        CallHistoryReportActivity report = reportFor(1); // yesterday; every call is from now

        assertEquals("0", text(report, R.id.txt_incomingcall_count));
        assertEquals("0", text(report, R.id.txt_totalcall_count));
        // A zero duration is expected as "0s", with no minutes part.
        assertEquals("0s", text(report, R.id.txt_incomingcall_time));
        assertEquals("0s", text(report, R.id.txt_outgoingcall_time));
    }

    /**
     * Matches the page class exactly, so a subclass page is not found; if several pages match, the
     * last one wins, and null is returned when none does. The matching page must already have its
     * view.
     */
    private static RecyclerView tabList(MostContactActivity screen, Class<?> tab) {
        RecyclerView list = null;
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page.getClass() == tab)
                list = (RecyclerView) page.getView().findViewById(R.id.mostContactRecycler);
        }
        return list;
    }

    /** Rows of one tab, top to bottom, as "number|column". */
    private static List<String> tabRows(MostContactActivity screen, Class<?> tab) {
        // getChildCount counts only the rows the RecyclerView has attached after being laid out at
        // height 800, so the result holds the rows laid out in that height and not necessarily
        // every ranked number.
        RecyclerView list = MainScreenTest.laidOut(tabList(screen, tab), 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The name column is expected to show the number without its leading +1, as the
            // asserted rows show.
            rows.add(text(row, R.id.txt_name) + "|" + text(row, R.id.txt_call_time));
        }
        return rows;
    }

    @Test
    public void mostContactTabsRankNumbersByCallsTalkTimeAndIncomingTime() {
        MostContactActivity screen = Robolectric.setupActivity(MostContactActivity.class);
        runBackgroundWork();

        List<String> byCalls = tabRows(screen, MostContactFragment.class);
        // All four numbers are ranked, including ...0105, whose only call was rejected.
        assertEquals(4, byCalls.size());
        assertEquals("4155550101|3 Calls", byCalls.get(0));
        assertEquals("4155550104|2 Calls", byCalls.get(1));
        List<String> byTalk = tabRows(screen, MostTalkingFragment.class);
        // Talk time ranks ...0102 at 500 s ("8m 20s"), then ...0104 at 100+5 = 105 s ("1m 45s"),
        // then ...0101 at 10+10 = 20 s ("20s").
        assertEquals("4155550102|8m 20s", byTalk.get(0));
        assertEquals("4155550104|1m 45s", byTalk.get(1));
        assertEquals("4155550101|20s", byTalk.get(2));
        List<String> byIncoming = tabRows(screen, MostReceivingFragment.class);
        // Only incoming seconds count here: ...0104 has 100 s ("1m 40s") and ...0101 has 20 s;
        // ...0102 made only an outgoing call.
        assertEquals("4155550104|1m 40s", byIncoming.get(0));
        assertEquals("4155550101|20s", byIncoming.get(1));
    }

    @Test
    public void mostContactTabsFillWhenTheLoadEndsBeforeThePagesAreMade() {
        // Runs every task at once on the calling thread, so the load ends inside setupActivity
        // before the tab pages are made, and the pages must still be filled from the finished
        // result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MostContactActivity screen = Robolectric.setupActivity(MostContactActivity.class);
        // No task is queued in this mode, so idling the main looper is enough.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("4155550101|3 Calls", tabRows(screen, MostContactFragment.class).get(0));
        assertEquals("4155550102|8m 20s", tabRows(screen, MostTalkingFragment.class).get(0));
        assertEquals("4155550104|1m 40s", tabRows(screen, MostReceivingFragment.class).get(0));
    }

    @Test
    public void mostContactRowReusedBeforeItsPhotoArrivesKeepsTheNewNumbersTile() {
        // Six more numbers, each with one 10 s outgoing call, make the list longer than the
        // 64-pixel list can show, so it must scroll.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 6; i++) {
            DeviceData.addCall("+1415555011" + i, CallLog.Calls.OUTGOING_TYPE, now, 10);
        }
        // The oldest call, so its number comes after the others with as many calls or seconds, in
        // every tab below the rows the screen shows at first.
        ContentValues call = new ContentValues();
        // Inserted straight through the content resolver instead of through addCall so the row can
        // carry a cached photo URI.
        call.put(CallLog.Calls.NUMBER, "+14155550109");
        call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        call.put(CallLog.Calls.DATE, now - 60000);
        call.put(CallLog.Calls.DURATION, 5);
        call.put(CallLog.Calls.CACHED_PHOTO_URI, DeviceData.photoFile(3));
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        MostContactActivity screen = Robolectric.setupActivity(MostContactActivity.class);
        runBackgroundWork();
        // The talk-time order is ...0102, ...0104, ...0101, the six 10 s numbers, then ...0109
        // with 5 s, so ...0109 is last.
        RecyclerView list = MainScreenTest.laidOut(tabList(screen, MostTalkingFragment.class), 64);

        // Down to 4155550109, whose photo starts loading, and back up to the second row before it
        // has arrived: 4155550109's row is reused on the way.
        for (int i = 0; i < 19; i++) {
            // Ten steps of 64 down and nine of 64 up leave a net 64 pixels from the top, so the
            // first attached row is the second ranked number, ...0104.
            list.scrollBy(0, i < 10 ? 64 : -64);
        }
        // The row is taken before settling so the check is made on the same view once any pending
        // photo load has finished.
        View row = list.getChildAt(0);
        MainScreenTest.settle();

        assertEquals("4155550104", text(row, R.id.txt_name));
        // The reused row must not show the photo file that was loading for ...0109.
        assertFalse(DeviceData.showsPhotoFile(row.findViewById(R.id.ivProfile)));
    }

    @Test
    public void phoneStoryShowsIncomingTalkTimeAndShareOfAnsweredAndPlacedCalls() {
        PhoneStoryActivity story = Robolectric.setupActivity(PhoneStoryActivity.class);
        runBackgroundWork();

        // This text view is expected to hold incoming talk time, 120 s shown as "2m 0s", not a
        // count.
        assertEquals("2m 0s", text(story, R.id.txt_incomingcall_count));
        // 3 incoming + 2 outgoing of 7 calls (1 missed, 1 rejected)
        assertEquals("71%", text(story, R.id.txt_affected_users));
    }
}
