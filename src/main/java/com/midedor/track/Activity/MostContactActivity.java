/*
 * Shows call-log statistics in three tabbed fragments, with a banner ad and ad hooks that fire
 * when the user changes page. onCreate sets the context and toolbar, then loadAds loads or hides
 * the banner, builds the pager and starts a ContactLoader, so the pager and its fragments exist
 * before the loader finishes. The loader reads call logs on a worker thread through CallLogManager
 * and groups them into the shared contacts list, adding up outgoing, incoming and total durations
 * for each record. Back on the main thread it sends each fragment's handler a message numbered 1
 * to 3 and logs the share of incoming plus outgoing calls among all counted calls.
 */
package com.midedor.track.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.midedor.track.Fragments.mostcontact.MostContactFragment;
import com.midedor.track.Fragments.mostcontact.MostReceivingFragment;
import com.midedor.track.Fragments.mostcontact.MostTalkingFragment;
import com.midedor.track.Model.ContactRecord;
import com.midedor.track.R;
import com.midedor.track.Utils.NetworkChecker;
import com.midedor.track.ads.AdManager;
import com.midedor.track.calllog.CallLogItem;
import com.midedor.track.calllog.CallLogManager;

import java.util.ArrayList;

public class MostContactActivity extends AppCompatActivity {


    /**
     * Rebuilt on every loader run: onPreExecute swaps in an empty list on the main thread,
     * doInBackground fills it on a worker thread, and showStats reads it again on the main thread.
     */
    public ArrayList<ContactRecord> contacts;

    private Toolbar toolbar;
    /**
     * Raw rows from the latest query, assigned on the worker thread.
     */
    private ArrayList<CallLogItem> calls;
    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Each fragment field is null until the adapter makes or restores that page; showStats sends
     * its messages through all three.
     */
    private MostContactFragment contactFragment;
    private MostTalkingFragment talkingFragment;
    private MostReceivingFragment receivingFragment;

    /**
     * One selector per tab, in page order; its length sets both the page count and the offscreen
     * limit, so a new tab needs an icon here and a title in tabTitles.
     */
    private int[] tabIcons = {
            R.drawable.most_contact_selector,
            R.drawable.most_talking_selector,
            R.drawable.most_receiving_selector
    };
    private String logTag = "MostContactActivity";
    private AdManager adHelper;
    private AdView bannerAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostcontact);
        // context must be set before loadAds, because execute runs onPreExecute at once on this
        // thread and that builds CallLogManager from context.
        context = this;
        setupToolbar();
        loadAds();
    }

    /**
     * The banner is requested only when NetworkChecker reports the device online; otherwise it is
     * set to GONE so it takes no space. The pager and loader are started either way.
     */
    private void loadAds() {
        adHelper = AdManager.getInstance(this);
        NetworkChecker networkChecker = new NetworkChecker(this);
        bannerAdView = (AdView) findViewById(R.id.bannerAdView);
        //Load banner ad
        if (networkChecker.isOnline()) {

            adHelper.loadBannerAd(bannerAdView);

        } else {
            bannerAdView.setVisibility(View.GONE);
        }
        setupViewPager();
        loadContacts();
    }


    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar was just called, so getSupportActionBar returns the toolbar's action
        // bar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow ends the screen with RESULT_OK, so the caller sees a normal
                // return.
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    public void setupViewPager() {
        viewPager = findViewById(R.id.pager);
        // The offscreen limit equals the tab count, so all three pages stay alive. The adapter
        // therefore sets every fragment field that showStats uses.
        viewPager.setOffscreenPageLimit(tabIcons.length);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }
        tabLayout = findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            // Runs after setupWithViewPager, because that call rebuilds the tabs from the adapter
            // and would drop custom views set earlier.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null)
                    tab.setCustomView(pagerAdapter.createTabView(i));
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.d(logTag, "onPageSelected: " + i);
                // Page 0 triggers no ad; page 1 and page 2 go to different AdManager calls, each
                // given 3.
                if (i == 1) {
                    adHelper.showRandomAdDelayed(3);
                } else if (i == 2) {
                    adHelper.showInterstitialRandomly(3);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    public void loadContacts() {
        // Both arguments go unchanged to queryCallLogsByRange. Each call starts a new task, which
        // replaces contacts.
        ContactLoader loader = new ContactLoader(814, 109);
        loader.execute();
    }

    /**
     * Inner, not static, so it can read tabIcons and write the activity's fragment fields.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * tabTitles must hold at least pageCount entries, or createTabView and getPageTitle throw
         * for the last positions.
         */
        public final int pageCount = tabIcons.length;
        private final String[] tabTitles = {"Most Contact", "Most Talking", "Most Receiving"};


        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public View createTabView(int position) {
            // Inflated with a null parent, because TabLayout attaches the view itself when it
            // becomes a tab's custom view.
            View tabView = LayoutInflater.from(MostContactActivity.this).inflate(R.layout.mostcontact_custom_tab, null);

            TextView textView = tabView.findViewById(R.id.title);
            textView.setText(tabTitles[position]);
            ImageView imageView = tabView.findViewById(R.id.icon);
            imageView.setImageResource(tabIcons[position]);


            return tabView;
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 2 would return null; getCount keeps positions in that range.
            Fragment frag = null;
            switch (position) {
                case 0:
                    contactFragment = new MostContactFragment();
                    frag = contactFragment;
                    break;
                case 1:
                    talkingFragment = new MostTalkingFragment();
                    frag = talkingFragment;
                    break;
                case 2:
                    receivingFragment = new MostReceivingFragment();
                    frag = receivingFragment;
                    break;
            }
            return frag;
        }

        /**
         * A page that the fragment manager restores after the activity is recreated comes back
         * without getItem, so the fields are set from every page made or restored here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object frag = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    contactFragment = (MostContactFragment) frag;
                    break;
                case 1:
                    talkingFragment = (MostTalkingFragment) frag;
                    break;
                case 2:
                    receivingFragment = (MostReceivingFragment) frag;
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    public class ContactLoader extends AsyncTask<Void, Void, ArrayList<CallLogItem>> {
        CallLogManager callStats;
        /**
         * Both defaults are overwritten by the constructor.
         */
        int callType = 814;
        int timeInterval = 109;

        public ContactLoader(int callType, int timeInterval) {
            this.callType = callType;
            this.timeInterval = timeInterval;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before doInBackground; callStats also holds the
            // call counts read in showStats.
            callStats = new CallLogManager(context);
            contacts = new ArrayList<>();
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogItem> doInBackground(Void... voids) {
            calls = callStats.queryCallLogsByRange(callType, timeInterval);


            for (int i = 0; i < calls.size(); i++) {
                CallLogItem callRecord = calls.get(i);

                // A probe that holds only the number. Whether two calls land on one record depends
                // on how ContactRecord compares records in contains and indexOf, and each of these
                // scans the whole list.
                ContactRecord record = new ContactRecord();
                record.setPhoneNumber(callRecord.getNumber());
                if (!contacts.contains(record)) {
                    // First call for this record: a null name or number becomes "", and the call
                    // starts the record's call list.
                    record = new ContactRecord();
                    record.setLabel(callRecord.getName() != null ? callRecord.getName() : "");
                    record.setPhoneNumber(callRecord.getNumber() != null ? callRecord.getNumber() : "");
                    record.setContactId(callRecord.contactId);
                    record.setPhotoUri(callRecord.getPhotoUri());
                    record.setCallType(callRecord.getCallType());
                    ArrayList<CallLogItem> subContacts = new ArrayList<>();
                    subContacts.add(callRecord);
                    record.setCalls(subContacts);

                    // add call duration by call type
                    switch (callRecord.getCallType()) {
                        case "Missed":
                            break;
                        case "Outgoing":
                            record.setOutgoingTime(callRecord.getDuration());
                            break;
                        case "Incoming":
                            record.setIncomingTime(callRecord.getDuration());
                            break;
                    }
                    // Talk time takes the duration of every call, whatever its type, while only
                    // Outgoing and Incoming calls add to their own totals.
                    record.setTalkTime(callRecord.getDuration());
                    contacts.add(record);
                } else {
                    int index = contacts.indexOf(record);
                    // Example: calls Outgoing 60, Incoming 30 and Missed 0 for one record end with
                    // outgoing 60, incoming 30, talk time 90 and three calls in its list.
                    if (index != -1) {

                        // Record Sub Records
                        ArrayList<CallLogItem> subContacts = contacts.get(index).getCalls();
                        subContacts.add(callRecord);
                        contacts.get(index).setCalls(subContacts);
                        long c = 0;
                        // add call duration by call type
                        switch (callRecord.getCallType()) {
                            case "Missed":
                                break;
                            case "Outgoing":
                                c = contacts.get(index).getOutgoingTime();
                                contacts.get(index).setOutgoingTime(c + callRecord.getDuration());
                                break;
                            case "Incoming":
                                c = contacts.get(index).getIncomingTime();
                                contacts.get(index).setIncomingTime(c + callRecord.getDuration());
                                break;
                        }

                        // total talk time
                        c = contacts.get(index).getTalkTime();
                        contacts.get(index).setTalkTime(c + callRecord.getDuration());

                    }
                }


            }


            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogItem> callLogs) {
            // Runs on the main thread, so showStats can reach the fragments' handlers.
            showStats(callLogs);
        }

        protected void showStats(ArrayList<CallLogItem> callLogs) {
            super.onPostExecute(callLogs);
            // An exception anywhere in the block, such as a null fragment field, is printed and
            // the steps after it are skipped.
            try {
                Message msg1 = new Message();
                // Each message carries its tab's number, 1 to 3, as obj.
                msg1.obj = 1;
                contactFragment.handler.sendMessage(msg1);


                Message msg2 = new Message();
                msg2.obj = 2;
                talkingFragment.handler.sendMessage(msg2);

                Message msg3 = new Message();
                msg3.obj = 3;
                receivingFragment.handler.sendMessage(msg3);


                for (ContactRecord record : contacts) {
                    Log.d(logTag, "Contacts :- " + record.getLabel() + " - "
                            + record.getPhoneNumber()
                            + " subContactCount :- " + record.getTalkTime());
                    for (CallLogItem sub : record.getCalls()) {
                        Log.d(logTag, "\tSub :- " + sub.getName() + " - " + sub.getNumber());
                    }
                }


                // Calls answered or placed, over all counted calls, truncated: incoming 30,
                // outgoing 10, missed 8 and rejected 2 give 40 of 50, so per is 80. The value is
                // only logged here.
                int usedCalls = callStats.incomingCount + callStats.outgoingCount;
                int totalCalls = callStats.incomingCount + callStats.outgoingCount + callStats.missedCount + callStats.rejectedCount;
                int per = (int) ((double) usedCalls / (double) totalCalls * 100.0d);
                Log.d(logTag, "UsedCalls :- " + usedCalls + " TotalCall :- " + totalCalls + " Per :- " + per);


            } catch (Exception e) {
                e.printStackTrace();

            }
        }


    }


}
