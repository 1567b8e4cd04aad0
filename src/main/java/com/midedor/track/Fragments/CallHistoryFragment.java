/*
 * Shows the device's call log in a RecyclerView, grouped under date header rows with ad rows mixed
 * in. onCreateView builds the list, starts a load and publishes a static Handler that lets other
 * code reload with an unknown-only flag. Each load runs a CallLogLoadTask off the UI thread. The
 * task walks the entries from CallLogManager and posts header, entry and ad rows one by one to the
 * UI thread, which appends them to callLogs, the list the adapter holds. Starting a load cancels
 * the previous task, and onPostExecute may insert an ad row at index 3, reloads adapter data and
 * drops ad rows whose ad did not load.
 */
package com.midedor.track.Fragments;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.midedor.track.MainActivity;
import com.midedor.track.R;
import com.midedor.track.ads.AdManager;
import com.midedor.track.adapter.CallHistoryAdapter;
import com.midedor.track.calllog.CallLogItem;
import com.midedor.track.calllog.CallLogManager;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.Utils.NetworkChecker;
import com.midedor.track.Utils.PreferenceManager;

import java.util.ArrayList;

public class CallHistoryFragment extends Fragment {

    /**
     * Static, replaced on every onCreateView and cleared in onDestroy. Senders must put a Boolean
     * in msg.obj: handleMessage unboxes it, so a null obj throws NullPointerException and any
     * other type throws ClassCastException.
     */
    public static Handler refreshHandler = null;
    /**
     * Stays false in this class; it is only read in setupRecyclerView, where it sets whether the
     * adapter shows headers.
     */
    private boolean filterEnabled = false;
    public static String TRACKER_KEY = "YOUR_TRACKER_KEY";
    LinearLayout callHistoryLayout;
    public static String APP_TAG = "samplestudio";
    private NetworkChecker networkChecker;

    /**
     * Filter of the last load. A refresh message sets it, and swipe-to-refresh reuses it.
     */
    private boolean unknownOnly = false;


    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView logsRecyclerView;

    private View rootView;
    /**
     * Rows the adapter shows: date headers, entry rows and ad rows. Each new load replaces this
     * list rather than clearing it, and passes the new list to adapter.setItems so both refer to
     * the same object.
     */
    ArrayList<CallLogItem> callLogs;
    private CallHistoryAdapter adapter;
    /**
     * Never assigned in this class, so the adapter is built with 0.
     */
    private int logType;
    private AdManager adManager;

    private Context context;
    private MainActivity activity;


    /**
     * Most recently started load. loadCallLogs cancels it before starting another, and the cancel
     * path in doInBackground compares against it.
     */
    private CallLogLoadTask logTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context != null) {
            // Throws ClassCastException if the host activity is not a MainActivity.
            this.activity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.callhistoryfragment, container, false);
        // Taken again from getActivity, so context and activity match the current host when the
        // view is rebuilt.
        context = getActivity();
        activity = (MainActivity) context;
        networkChecker = new NetworkChecker(getContext());
        callHistoryLayout = (LinearLayout) rootView.findViewById(R.id.callHistory);
        adManager = AdManager.getInstance(getContext());
        // Must run before the refresh listener and the first load, because both use swipeRefresh,
        // adapter and callLogs created there.
        setupRecyclerView();


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A counter stored in preferences under this class's simple name. Ads are
                // refreshed only when it is still 0, so only the first counted swipe refreshes
                // ads; every swipe then increments it and reloads.
                if(PreferenceManager.getIntPref(getClass().getSimpleName())==0){
                    adManager.refreshAds();
                }
                PreferenceManager.putIntPref(getClass().getSimpleName(),
                        PreferenceManager.getIntPref(getClass().getSimpleName())+1);
                loadCallLogs(unknownOnly);
            }
        });

        // Uses the field, which is false until a refresh message changes it.
        loadCallLogs(unknownOnly);
        // Bound to the main looper, so handleMessage and the loadCallLogs it calls run on the UI
        // thread, which onPreExecute needs because it touches views.
        refreshHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // Stored so later swipe refreshes keep the same filter.
                unknownOnly = (boolean) msg.obj;
                loadCallLogs(unknownOnly);
                super.handleMessage(msg);
            }
        };
        return rootView;
    }

    /**
     * Wires the refresh spinner colours, a vertical list with dividers, and an adapter that shares
     * the callLogs list.
     */
    private void setupRecyclerView() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                R.color.swipe_color1, R.color.swipe_color2);
        logsRecyclerView = (RecyclerView) rootView.findViewById(R.id.logsRecyclerView);
        // This manager logs and drops an IndexOutOfBoundsException raised during layout.
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        DividerItemDecoration itemDecor = new DividerItemDecoration(logsRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        logsRecyclerView.addItemDecoration(itemDecor);
        logsRecyclerView.setLayoutManager(llm);

        callLogs = new ArrayList<>();
        adapter = new CallHistoryAdapter(context, logType, callLogs);
        adapter.setHeadersVisible(filterEnabled);
        logsRecyclerView.setAdapter(adapter);
    }

    /**
     * Cancels any running load, then starts a new one with the given filter. It must be called on
     * the UI thread, as AsyncTask requires.
     */
    private void loadCallLogs(boolean unknownOnly) {
        try{
            if(logTask!=null && !logTask.isCancelled()){
                // cancel(true) may interrupt the old task; the old task stops at its next entry
                // check, and its rows still queued for the UI thread are not added.
                logTask.cancel(true);
                System.out.println(">>> cancelled task.....");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        System.out.println(">>> Starting task....load contacts.....");
        logTask = new CallLogLoadTask(unknownOnly);
        if (logTask != null) {
            // From API 11 the task runs on the thread pool, so it does not wait behind other
            // AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                logTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                logTask.execute();
            }
        }
    }


    // Loads the call log entries in the background
    public class CallLogLoadTask extends AsyncTask<Void, Integer, ArrayList<CallLogItem>> {
        /**
         * Created in onPreExecute and used in doInBackground.
         */
        CallLogManager logLoader;
        boolean unknownOnly = false;
        /**
         * Set when doInBackground stops on cancel; publishResults then skips the ad and cleanup
         * steps and resets it.
         */
        boolean loopBroken = false;

        public CallLogLoadTask(boolean unknownOnly) {
            this.unknownOnly = unknownOnly;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            logLoader = new CallLogManager(activity);
            // Shown again by doInBackground when this load finds no entries.
            callHistoryLayout.setVisibility(View.GONE);
            try{
                // Only a non-empty list is replaced, and the adapter is given the fresh empty
                // list.
                if (callLogs != null && callLogs.size() > 0) {
                    callLogs = new ArrayList<>();
                    adapter.setItems(callLogs);
                    swipeRefresh.setRefreshing(false);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }


            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogItem> doInBackground(Void... params) {
            System.out.println(">>> doInBackground:::::running...");
            // Runs on the background thread; the first argument is chosen by unknownOnly.
            ArrayList<CallLogItem> logs = logLoader.queryCallLogsByNumber(
                    unknownOnly ? 671 : 814, "");
            System.out.println(">>> doInBackground:::::running...000");
            if (logs != null) {
                // pos counts entry rows since the last header. width alternates 0 and 1 per date
                // group, and height holds the index the group's header would have in callLogs if
                // there were no ad rows.
                int minEntriesForAd = 10, pos = 0;
                String lastDate = "";
                int width = -1;
                int height = 0;
                int headerCount = 0;

                if (logs != null && logs.size() > 0) {
                    for (int i = 0; i < logs.size(); i++) {
                        // Checked once per entry. On cancel the shown list is emptied on the UI
                        // thread, unless a newer load has taken it over, and the task returns null.
                        if (isCancelled()) {
                            System.out.println(">>>> loop is broken....." + callLogs.size());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (logTask == CallLogLoadTask.this) {
                                        callLogs = new ArrayList<>();
                                        adapter.setItems(callLogs);
                                    }
                                }
                            });

                            loopBroken = true;
                            return null;
                        }
                        CallLogItem log = logs.get(i);
                        //// record by date.
                        String date = CallUtils.formatRelativeDate(log.getDate(), "MMM dd, yyyy");
                        // A header precedes each run of consecutive entries that share a formatted
                        // date. Two runs with the same date, split by another date, each get their
                        // own header.
                        if (!TextUtils.equals(lastDate, date)) {
                            // Example with dates A, A, B: at i=0, width becomes 0, height 0 and
                            // headerCount 1; at i=2, width becomes 1 and height 2+1=3, which
                            // matches the list header A, entry, entry, header B.
                            width = (width + 1) % 2;
                            height = i + headerCount;
                            headerCount = headerCount + 1;
                            lastDate = date;
                            // An ad row goes before the new header when the previous group had at
                            // least 10 entries and the device is online. For example, a group of
                            // 12 entries followed by a new date gives ad row, then header.
                            if (pos >= minEntriesForAd && networkChecker.isOnline()) {
                                addAdRow();
                            }

                            try {
                                // The header is a clone of its group's first entry, with the date
                                // as name. dateHeader is true for headers and false for entry
                                // rows.
                                CallLogItem headerLog = (CallLogItem) log.clone();
                                headerLog.setName(date);
                                headerLog.dateHeader = true;
                                headerLog.width = width;
                                headerLog.height = height;
                                // Reset only when the header clone succeeds; if clone throws, the
                                // count carries over to the next group.
                                pos = 0;

                                // Rows go into callLogs on the UI thread, and only while this load
                                // has not been cancelled.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isCancelled()) {
                                            callLogs.add(headerLog);
                                            adapter.notifyItemInserted(callLogs.size() - 1);
                                        }
                                        // The spinner is stopped for every posted row, cancelled
                                        // or not.
                                        swipeRefresh.setRefreshing(false);
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                        //// child row
                        try {
                            // Each entry row is its own clone carrying its group's width and
                            // height.
                            CallLogItem rowLog = (CallLogItem) log.clone();

                            try {
                                // If timeAgo throws, the row keeps the timeAgo copied from the
                                // clone.
                                rowLog.setTimeAgo(CallUtils.timeAgo(rowLog.getDate()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // The name comes from the queried entry, not from the clone.
                            rowLog.setName(logs.get(i).getName());
                            rowLog.dateHeader = false;
                            rowLog.width = width;
                            rowLog.height = height;

                            System.out.println(">>> contact photo :::" + rowLog.getName() + ":::" + rowLog.getPhotoUri());
                            // The photo is looked up only when the photo URI is null, empty or
                            // "exceptions" (any case). The photo URI is then set to "" even when
                            // the lookup throws.
                            if (rowLog.getPhotoUri() == null || rowLog.getPhotoUri().equalsIgnoreCase("exceptions") ||
                                    rowLog.getPhotoUri().equalsIgnoreCase("")) {
                                try {
                                    // Runs on the background thread. A failed lookup, including an
                                    // exception from lookupContactId, lands in the catch, which
                                    // still clears the photo URI.
                                    rowLog.setImageUri(getContactPhotoUri(logs.get(i).getNumber()));
                                    rowLog.setPhotoUri("");
                                } catch (Exception ex) {
                                    rowLog.setPhotoUri("");
                                }
                            }

                            // Counts only entry rows that reached this point; rows whose clone
                            // threw are not counted.
                            pos = pos + 1;


                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCancelled()) {
                                        callLogs.add(rowLog);
                                        adapter.notifyItemInserted(callLogs.size() - 1);
                                    }
                                    swipeRefresh.setRefreshing(false);
                                }
                            });

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                } else {
                    // The query returned an empty list, so the empty-state layout hidden in
                    // onPreExecute is shown again.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callHistoryLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                // Same as the empty case, for a null result from the query.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callHistoryLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Rows were already posted one at a time, so every path returns null to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogItem> result) {
            publishResults(result);
        }

        /**
         * Called from onPostExecute on the UI thread, after every row posted by doInBackground has
         * run, since those runnables were queued earlier.
         */
        protected void publishResults(ArrayList<CallLogItem> results) {
            super.onPostExecute(results);
            if(loopBroken) {
                System.out.println(">>>> loop is broken 111....." + callLogs.size());
                loopBroken = false;
            }else {
                // With the device online and more than 3 rows, an ad row is placed at index 3,
                // right after the first three rows.
                if (networkChecker.isOnline() && callLogs.size() > 3) {
                    if (callLogs != null && callLogs.size() > 3) {
                        CallLogItem adSample = new CallLogItem();
                        adSample.setAdRow(true);
                        callLogs.add(3, adSample);
                        adapter.notifyItemInserted(3);
                    }
                }
                // The adapter reloads its contact data, then redraws the whole list.
                adapter.reloadContactsJson();
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
                // Runs at once, so this removes every ad row, including the one just added at
                // index 3, whose ad is not loaded at this moment.
                removeEmptyAdRows();
            }
        }
        /**
         * Removes ad rows that got no ad. It walks backward so that each removal
         * does not shift indices still to be visited.
         */
        private void removeEmptyAdRows(){
            for(int i=callLogs.size()-1; i >= 0; i--) {
                if(callLogs.get(i).isAdRow()) {
                    if(!callLogs.get(i).isAdLoaded()) {
                        callLogs.remove(i);
                        adapter.notifyItemRemoved(i);
                    }
                }
            }
        }

        /**
         * Appends an ad CallLogItem row at the end of callLogs, on the UI thread.
         */
        private void addAdRow(){
            CallLogItem adSample = new CallLogItem();
            adSample.setAdRow(true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The row is not added if the task was cancelled before the UI thread ran
                    // this.
                    if (!isCancelled()) {
                        callLogs.add(adSample);
                        adapter.notifyItemInserted(callLogs.size() - 1);
                    }
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Queries PhoneLookup for the number and returns the _ID of the matching row, or the initial
     * empty string when nothing matches. It runs on the load task's thread and needs the fragment
     * to be attached, because getContext() must be non-null.
     */
    public String lookupContactId(String number) {
        String contactId = "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        //uri, projection, selection, selectionArgs, sortOrder
        Cursor c = getContext().getContentResolver().query(uri, new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                null, null, null);
        if (c.moveToFirst()) {
            do {
                // Each row overwrites the last, so with several matches the last row's _ID is
                // returned.
                contactId = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
            } while (c.moveToNext());
        }
        c.close();
        return contactId;
    }

    /**
     * Returns the contact's photo directory URI under Contacts, but only when the contact has a
     * Photo data row. It returns null when the number matches no contact, when no photo row exists
     * or when that query fails, and exceptions from lookupContactId reach the caller.
     */
    public Uri getContactPhotoUri(String number) {
        String personId = lookupContactId(number);
        Uri person = null;
        if (personId != null && !personId.equalsIgnoreCase("")) {
            ContentResolver contentResolver = getContext().getContentResolver();

            try {
                Cursor cursor = contentResolver
                        .query(ContactsContract.Data.CONTENT_URI, null,
                                ContactsContract.Data.CONTACT_ID
                                        + "=" + personId
                                        + " AND "
                                        + ContactsContract.Data.MIMETYPE + "='"
                                        +
                                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                        + "'", null, null);
                if (cursor != null) {
                    // Only the presence of a photo row is checked; the row's contents are not
                    // read.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return null; // no photo
                    }
                    cursor.close();
                } else {
                    return null; // error in cursor process
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

            // Builds Contacts/<id>/photo from the looked-up id; parseLong throws if the id is not
            // numeric.
            person = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI,
                    Long.parseLong(personId));
            person = Uri.withAppendedPath(person,
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            if (person == null) {
                person = null;
            }
        }
        return person;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshHandler = null;
        if (logTask != null) {
            logTask.cancel(true);
        }
    }

    /**
     * Differs from LinearLayoutManager only in onLayoutChildren.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }

    }
}
