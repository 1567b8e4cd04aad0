package com.midedor.track.Fragments.mostcontact;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midedor.track.Activity.MostContactActivity;
import com.midedor.track.Model.ContactRecord;
import com.midedor.track.R;
import com.midedor.track.adapter.ContactStatsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * "Most Contact" tab of MostContactActivity: the activity's contacts ranked by number of calls. The
 * activity sends a message to handler once its contacts are loaded.
 */
public class MostContactFragment extends Fragment {

    protected String fragmentTag = "mostcontactFragment";
    private RecyclerView recyclerView;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showContacts();
        }
    };

    /**
     * The value the list is ranked by, highest first.
     */
    protected long rankOf(ContactRecord record) {
        return record.getCalls().size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_most_contact, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.mostContactRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The activity's ContactLoader runs on AsyncTask's serial executor, so this task ends after
        // it: a load that ended before this page was made, and so never messaged it, shows too.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                handler.sendEmptyMessage(0);
            }
        }.execute();
        return view;
    }

    private void showContacts() {
        if (recyclerView == null)
            return;
        ArrayList<ContactRecord> ranked = new ArrayList<>(((MostContactActivity) getActivity()).contacts);
        Collections.sort(ranked, new Comparator<ContactRecord>() {
            @Override
            public int compare(ContactRecord first, ContactRecord second) {
                return Long.compare(rankOf(second), rankOf(first));
            }
        });
        recyclerView.setAdapter(new ContactStatsAdapter(getActivity(), ranked, fragmentTag));
    }
}
