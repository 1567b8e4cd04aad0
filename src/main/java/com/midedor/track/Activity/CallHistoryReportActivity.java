/*
 * Shows counts and total durations of incoming, outgoing and missed calls for a period picked in a
 * spinner, both as text and as a pie chart, with a native ad and occasional interstitials from
 * AdManager. Each spinner pick parses the matching entry of spinner_calltime_entries and runs a
 * CallLogLoadTask. That task queries a CallLogManager off the main thread and then reads the
 * counters the manager holds. onPostExecute writes those counters to the text views and calls
 * populateChart, which has fillPieData build a three-slice data set and then styles and animates
 * the chart. initFontsAndChart must run before any load finishes, because fillPieData uses the
 * typefaces and label views it sets.
 */
package com.midedor.track.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.midedor.track.R;
import com.midedor.track.ads.AdManager;
import com.midedor.track.calllog.CallLogItem;
import com.midedor.track.calllog.CallLogManager;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryReportActivity extends AppCompatActivity {


    /**
     * These are the last counts drawn, in callTypeLabels order: incoming, outgoing, missed.
     */
    private float[] callCounts;

    private Typeface centerTypeface;
    private Typeface chartTypeface;

    /**
     * Slice i is labelled with entry i, so this order must match callCounts and the order of the
     * colors added in fillPieData.
     */
    protected String[] callTypeLabels = new String[]{
            "Incoming",
            "Outgoing",
            "Missed"
    };


    private Context context;

    private Toolbar toolbar;
    private TextView incomingCountText, outgoingCountText, missedCountText, totalCountText;
    private TextView incomingTimeText, outgoingTimeText;
    private TextView incomingLabel, outgoingLabel, missedLabel;
    private PieChart pieChart;

    private Spinner timeSpinner;
    private String[] timeValues;

    private LinearLayout adContainer;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_callhistoryreport);

        context = this;
        adManager = AdManager.getInstance(this);

        adManager.showInterstitialRandomly(3);

        setupToolbar();
        setupViews();
    }


    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                setResult(RESULT_OK);
                finish();
            }
        });
    }


    public void setupViews() {

        incomingCountText = (TextView) findViewById(R.id.txt_incomingcall_count);
        outgoingCountText = (TextView) findViewById(R.id.txt_outgoingcall_count);
        missedCountText = (TextView) findViewById(R.id.txt_missedcall_count);
        totalCountText = (TextView) findViewById(R.id.txt_totalcall_count);
        incomingTimeText = (TextView) findViewById(R.id.txt_incomingcall_time);
        outgoingTimeText = (TextView) findViewById(R.id.txt_outgoingcall_time);

        adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        // The native ad is filled into its container once, when the views are set up.
        adManager.populateNativeAd(adContainer);

        // Chart and label setup comes before the spinner is wired, since a selection starts a load
        // whose result draws into them.
        initFontsAndChart();

        timeSpinner = (Spinner) findViewById(R.id.spinner_callTime);
        // Index 2 is the starting choice; timeValues is read right after, before the listener that
        // indexes into it is attached.
        timeSpinner.setSelection(2);
        timeValues = getResources().getStringArray(R.array.spinner_calltime_entries);

        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each entry must be an integer string, or parseInt throws NumberFormatException;
                // the parsed value becomes the task's timeInterval, with 814 passed as its mode.
                int time = Integer.parseInt(timeValues[i]);
                // Each selection starts a new load task using the parsed value as the time
                // interval.
                new CallLogLoadTask(814, time).execute();


                // Only positions 0, 6 and 8 make the extra interstitial call; other picks just
                // reload.
                if(i == 0 || i == 6 || i == 8)
                    adManager.showInterstitialRandomly(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    public void initFontsAndChart() {

        chartTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        centerTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        incomingLabel = (TextView) findViewById(R.id.incoming_call_txt);
        outgoingLabel = (TextView) findViewById(R.id.outcoming_call_txt);
        missedLabel = (TextView) findViewById(R.id.missed_call_txt);

        pieChart = (PieChart) findViewById(R.id.chart1);
        configureChart(pieChart);
    }

    /**
     * Sets the chart's fixed look and touch behaviour once; the data arrives later through
     * populateChart on each load.
     */
    public void configureChart(PieChart chart) {


        chart.getDescription().setEnabled(false);

        chart.setExtraOffsets(5, 10, 5, 5);

        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setCenterTextTypeface(centerTypeface);
        chart.setCenterTextSize(16);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        // In this chart library both radii are percentages of the pie radius, leaving a 3 percent
        // translucent ring around the white hole.
        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(com.github.mikephil.charting.data.Entry e, com.github.mikephil.charting.highlight.Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * fillPieData must run first, because chart.getData() further down is null until data has been
     * set.
     */
    public void populateChart(PieChart chart, float[] calls) {

        fillPieData(chart, calls);

        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = chart.getLegend();
        // The legend is disabled, so the placement settings that follow have no visible effect
        // while it stays off.
        l.setEnabled(false);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);

        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // entry label styling
        chart.setEntryLabelColor(Color.WHITE);
        chart.setEntryLabelTypeface(chartTypeface);
        chart.setEntryLabelTextSize(12f);
        chart.setNoDataText("No calllog found.");
        chart.setNoDataTextColor(getResources().getColor(R.color.colorPrimary));
        chart.setDrawEntryLabels(false);
        chart.setUsePercentValues(false);
        // fillPieData builds a new data set on every load and the library draws values by default,
        // so this flip switches value labels off for each set.
        List<IPieDataSet> sets = chart.getData().getDataSets();
        for (IPieDataSet set : sets) {
            set.setDrawValues(!set.isDrawValuesEnabled() ? true : false);
        }
        chart.invalidate();


    }

    @SuppressLint("ResourceType")
    private void fillPieData(PieChart chart, float[] calls) {

        // The three label views show whole-number counts; the cast truncates, so 3.0f shows as
        // "3", and any exception here is ignored.
        try {
            incomingLabel.setText(""+(int) calls[0]);
            outgoingLabel.setText(""+ (int) calls[1]);
            missedLabel.setText(""+ (int) calls[2]);
        }
        catch (Exception e){}


        ArrayList<PieEntry> entries = new ArrayList<>();
        // Builds one entry per element of calls, each labelled from callTypeLabels at the same
        // index, so calls must hold at most three values.
        for (int i = 0; i < calls.length; i++) {
            entries.add(new PieEntry(calls[i], callTypeLabels[i]));
        }
        PieDataSet set = new PieDataSet(entries, "Election Results");
        set.setSliceSpace(3f);
        set.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<>();

        // The color resources are read as strings and parsed by ColorTemplate.rgb; if one fails,
        // the catch leaves the list holding only the colors added before it.
        try {
            colors.add(ColorTemplate.rgb(getString(R.color.incomingcall_color)));
            colors.add(ColorTemplate.rgb(getString(R.color.outgoingcall_color)));
            colors.add(ColorTemplate.rgb(getString(R.color.missed_color)));
        }
        catch (Exception e){}

        set.setColors(colors);

        PieData data = new PieData(set);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(centerTypeface);
        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);
        chart.invalidate();
    }


    /**
     * Loads one period's call statistics in the background; the results are read from logFetcher's
     * fields, not from the return value, which is always null.
     */
    public class CallLogLoadTask extends AsyncTask<Void, Void, ArrayList<CallLogItem>> {

        CallLogManager logFetcher;

        /**
         * These starting values are overwritten by the constructor in every instance.
         */
        int mode = 814;
        int timeInterval = 109;

        public CallLogLoadTask(int mode, int timeInterval) {
            this.mode = mode;
            this.timeInterval = timeInterval;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task builds its own manager on the main thread, so its counters are kept apart
            // from those of earlier tasks.
            logFetcher = new CallLogManager(context);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogItem> doInBackground(Void... params) {
            logFetcher.queryCallLogsByRange(mode, timeInterval);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogItem> logs) {

            showResults(logs);
        }

        protected void showResults(ArrayList<CallLogItem> logs) {
            super.onPostExecute(logs);

            // The total is the sum of the three counters; for example, 4 incoming, 3 outgoing and
            // 2 missed give 9.
            int totalCallCount = logFetcher.incomingCount + logFetcher.outgoingCount + logFetcher.missedCount;

            incomingCountText.setText(String.valueOf(logFetcher.incomingCount));
            outgoingCountText.setText(String.valueOf(logFetcher.outgoingCount));
            missedCountText.setText(String.valueOf(logFetcher.missedCount));
            totalCountText.setText(String.valueOf(totalCallCount));

            // The counts are stored in slice order and then drawn; callCounts always holds exactly
            // three values here.
            callCounts = new float[]{logFetcher.incomingCount, logFetcher.outgoingCount, logFetcher.missedCount};
            populateChart(pieChart, callCounts);

            // Scaled by 1000 before formatDuration; the durations are long, so the product is
            // 64-bit, e.g. 90 becomes 90000. Zero or negative shows "0s".
            incomingTimeText.setText(logFetcher.incomingDuration > 0 ? CallLogManager.formatDuration(logFetcher.incomingDuration * 1000) : "0s");
            outgoingTimeText.setText(logFetcher.outgoingDuration > 0 ? CallLogManager.formatDuration(logFetcher.outgoingDuration * 1000) : "0s");
        }
    }
}
