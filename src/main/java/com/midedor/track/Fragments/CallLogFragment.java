/*
 * Shows, as a vertical list, the call log entries for the contact whose number and name the
 * hosting UserProfileActivity holds. onCreateView reads those values from the activity and then
 * wires the views. Wiring starts an AsyncTask that queries the call log off the main thread and
 * returns the list to the fragment's adapter and empty-state layout on the main thread.
 */
package com.midedor.track.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midedor.track.Activity.UserProfileActivity;
import com.midedor.track.R;
import com.midedor.track.adapter.CallLogAdapter2;
import com.midedor.track.calllog.CallLogItem;
import com.midedor.track.calllog.CallLogManager;

import java.util.ArrayList;

public class CallLogFragment extends Fragment {
    private RecyclerView recyclerView;
    private CallLogAdapter2 adapter;
    private TextView noDataText;
    private LinearLayout noDataLayout;
    private String name = "", phoneNumber = "", countryCode = "", location = "";
    private UserProfileActivity profileActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_profile_calllog_fragment, container, false);
        // The cast requires UserProfileActivity as the host, and any other activity throws
        // ClassCastException. contactNumber must already be set, because it is read only once,
        // here, before the fetch starts.
        profileActivity = (UserProfileActivity) getActivity();
        phoneNumber = profileActivity.contactNumber;
        name = profileActivity.displayName;
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.userDetailCallLogRecycler);

        noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLinear);
        noDataText = (TextView) view.findViewById(R.id.txtNoData);
        noDataText.setText("No Call Logs available for this contact.");
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The task is started only after the layout manager is in place. It keeps its own copy of
        // the number passed here, so a later change to the field does not affect a running fetch.
        CallLogFetchTask fetchTask = new CallLogFetchTask(phoneNumber);
        fetchTask.execute();
    }

    /**
     * Non-static so it can reach the fragment's adapter and views. onPreExecute runs on the main
     * thread, doInBackground on a worker thread, and onPostExecute back on the main thread, so the
     * views are only touched from the main thread.
     */
    public class CallLogFetchTask extends AsyncTask<Void, Void, ArrayList<CallLogItem>> {
        String phoneNumber = "";

        public CallLogFetchTask(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        CallLogManager logRepository;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built before the background step begins, so doInBackground always finds it set.
            logRepository = new CallLogManager(getActivity());
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogItem> doInBackground(Void... voids) {
            // The first argument is passed to the repository unchanged, together with the number
            // captured in the constructor.
            return logRepository.queryCallLogsByNumber(815, phoneNumber);
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogItem> logs) {
            showLogs(logs);
        }

        protected void showLogs(ArrayList<CallLogItem> allCalls) {
            super.onPostExecute(allCalls);
            System.out.println(">>>> logs data::::" + allCalls.size());
            // Only the first fetch builds the adapter. Later fetches swap the data through
            // updateCalls and keep the same adapter instance.
            if (adapter == null) {
                adapter = new CallLogAdapter2(getContext(), allCalls);
            } else {
                adapter.updateCalls(allCalls);
            }
            // A view made again for this fragment has a new list, which needs the adapter too.
            recyclerView.setAdapter(adapter);
            // A null or empty result shows the no-data layout, whose text initViews has already
            // set. Any entries hide it.
            if (allCalls == null || allCalls.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
            }
        }
    }
}
