/*
 * Shows two call-log figures: the total incoming call duration and the percent of calls that were
 * incoming or outgoing. onCreate gets the AdManager and sets up the toolbar, then loadStats binds
 * the two text views and starts a StatsLoader. The loader runs the query on a worker thread and,
 * back on the main thread, reads the counters from its CallLogManager and writes both views.
 */
package com.midedor.track.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.midedor.track.R;
import com.midedor.track.ads.AdManager;
import com.midedor.track.calllog.CallLogItem;
import com.midedor.track.calllog.CallLogManager;

import java.util.ArrayList;

public class PhoneStoryActivity extends AppCompatActivity {


    private Context context;


    private TextView affectedUsers;
    private TextView incomingCallCount;
    private AdManager adManager;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonestory);
        context = this;

        adManager = AdManager.getInstance(context);
        setupToolbar();
        loadStats();

    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

    }


    public void loadStats() {

        // The views are found before execute, because showStats writes them on the main thread
        // when the task ends.
        incomingCallCount = findViewById(R.id.txt_incomingcall_count);
        affectedUsers = findViewById(R.id.txt_affected_users);
        StatsLoader loader = new StatsLoader(814,109);
        loader.execute();
    }

    public class StatsLoader extends AsyncTask<Void, Void, ArrayList<CallLogItem>> {
        CallLogManager callStats;
        int callType = 814;
        int timeInterval = 109;

        public StatsLoader(int callType,int timeInterval) {
            this.callType = callType;
            this.timeInterval = timeInterval;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built in onPreExecute on the main thread; the worker thread then fills its counters
            // before showStats reads them.
            callStats = new CallLogManager(context);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogItem> doInBackground(Void... voids) {

            // query call logs; the counters are kept in callStats
            callStats.queryCallLogsByRange(callType, timeInterval);

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogItem> callLogs) {
            showStats(callLogs);
        }

        protected void showStats(ArrayList<CallLogItem> callLogs) {
            super.onPostExecute(callLogs);


            int usedCalls=callStats.incomingCount+callStats.outgoingCount;
            int totalCalls=callStats.incomingCount+callStats.outgoingCount+callStats.missedCount+callStats.rejectedCount;
            // Truncated to a whole number: 7 of 9 calls gives 77.7, shown as "77%".
            int per = (int) ((double) usedCalls / (double) totalCalls * 100.0d);

            Log.d("PhoneStoryActivity", "UsedCalls :- " + usedCalls + " TotalCall :- " + totalCalls + " Per :- " + per);

            // A duration of zero or less shows the fixed "0 Sec"; any other value is multiplied by
            // 1000 before formatDuration.
            incomingCallCount.setText(callStats.incomingDuration > 0L ? CallLogManager.formatDuration(callStats.incomingDuration * 1000L) : "0 Sec");
            affectedUsers.setText(String.valueOf(per) + "%");
        }
    }
}
