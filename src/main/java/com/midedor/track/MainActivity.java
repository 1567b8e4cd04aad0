package com.midedor.track;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midedor.track.Activity.BlockedContactActivity;
import com.midedor.track.Activity.CallHistoryReportActivity;
import com.midedor.track.Activity.DuplicateCotactsActivity;
import com.midedor.track.Activity.FeedbackActivity;
import com.midedor.track.Activity.ImportFromSIMActivity;
import com.midedor.track.Activity.MainSettingsActivity;
import com.midedor.track.Activity.MostContactActivity;
import com.midedor.track.Activity.PhoneStoryActivity;
import com.midedor.track.BackupContacts.BackupContacts;
import com.midedor.track.Fragments.CallHistoryFragment;
import com.midedor.track.Fragments.ContactsFragment;
import com.midedor.track.Fragments.DialerFragment;
import com.midedor.track.Fragments.SearchFragment;
import com.midedor.track.Utils.LocationTracker;
import com.midedor.track.Utils.NetworkChecker;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.Utils.drawer.DrawerSetup;
import com.midedor.track.ads.AdManager;
import com.midedor.track.contacts.ContactEntry;
import com.midedor.track.startup.StartupTask;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Main screen: a four-tab pager (call history, dialer, search, contacts), plus a navigation drawer
 * whose items are routed through onClick.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    private final int settingsRequestCode = 17;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DrawerSetup drawerHelper;
    private int currentTab = 0;
    private NetworkChecker networkChecker;
    private View statusBar;
    private RelativeLayout mainLayout;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    // contacts "ALL" / "Unknown" switch
    private ImageView switchContactsImage;
    private LinearLayout searchHeaderLayout;
    private LinearLayout unknownSwitchLayout;
    private LinearLayout callHistoryHeader, dialerHeader, searchHeader, contactsHeader;
    private final int pendingLimit = 15;

    private AdManager adManager;

    private TabPagerAdapter pagerAdapter;
    boolean unknownSwitchOn = false;

    private int[] tabIcons = {
            R.drawable.callhistory_selector,
            R.drawable.dial_selector,
            R.drawable.search_selector,
            R.drawable.contact_selector
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        // Store the screen dimensions
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Stored before the setup calls below, so that PreferenceManager.scaleWidth in
        // setupDrawer runs after the dimensions are known.
        PreferenceManager.screenHeight = displayMetrics.heightPixels;
        PreferenceManager.screenWidth = displayMetrics.widthPixels;


        //STARTUP TASK
        new StartupTask(this).run();

        // Order matters: setupToolbar finds toolbar and searchHeaderLayout before setupDrawer and
        // setupViewPager use them. setupSwitch sets unknownSwitchLayout and adManager before
        // the page listener can reach them.
        networkChecker = new NetworkChecker(this);
        setupToolbar();
        setupSwitch();
        setupDrawer();
        setupViewPager();

        // Slide transitions need API 21. The status and navigation bar backgrounds are excluded so
        // that they stay put while the content slides in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.BOTTOM);
            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);

        }
        // Static reference to this activity. It is cleared in onDestroy, and the two must stay
        // paired.
        LocationTracker.activity = this;

        long currentTimeEpoc = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTimeEpoc);
        // Dates compare as "dd MM yy" strings, so "a new day" means any change of calendar day in
        // the default time zone. preDate must be non-null because equalsIgnoreCase is called on
        // it.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yy");
        String currentDate = sdf.format(cal.getTime());
        String preDate = PreferenceManager.getLastOpenTime();

        // On a new day with the counter at 1, refresh the ads and reset the counter
        if (PreferenceManager.getIntPref(getClass().getSimpleName()) == 1 && !preDate.equalsIgnoreCase(currentDate)) {
            // adManager is assigned in setupSwitch, so setupSwitch must keep running before
            // this block.
            adManager.refreshAds();
            PreferenceManager.putIntPref(getClass().getSimpleName(), 0);
            PreferenceManager.setLastOpenTime(currentDate);
        }

        if (!preDate.equalsIgnoreCase(currentDate))
            PreferenceManager.putIntPref(getClass().getSimpleName(), PreferenceManager.getIntPref(getClass().getSimpleName()) + 1);

    }

    private void setupSwitch() {
        adManager = AdManager.getInstance(this);

        switchContactsImage = (ImageView) findViewById(R.id.switch_contacts);
        unknownSwitchLayout = (LinearLayout) findViewById(R.id.unknown_switch_layout);
        unknownSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle the switch and tell the call history to refresh
                if(unknownSwitchOn){
                    unknownSwitchOn = false;
                    switchContactsImage.setImageResource(R.drawable.ic_switch_off);
                }else {
                    unknownSwitchOn = true;
                    switchContactsImage.setImageResource(R.drawable.ic_switch_on);
                }
                Message msg = new Message();
                msg.obj = unknownSwitchOn;
                // The new switch state goes as a boxed Boolean in msg.obj. The static
                // refreshHandler must already exist when the user taps, which the call history
                // page on tab 0 is expected to provide.
                CallHistoryFragment.refreshHandler.sendMessage(msg);
            }
        });
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
    }

    private void setupToolbar() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        statusBar = findViewById(R.id.statusbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("");
        searchHeaderLayout = (LinearLayout) findViewById(R.id.header_search_layout);
        callHistoryHeader = (LinearLayout) findViewById(R.id.header_callhistory);
        dialerHeader = (LinearLayout) findViewById(R.id.header_dialer);
        searchHeader = (LinearLayout) findViewById(R.id.header_search);
        contactsHeader = (LinearLayout) findViewById(R.id.header_contacts);
        ImageView leftAction = (ImageView) findViewById(R.id.left_action);
        leftAction.setImageResource(R.drawable.ic_menu_black_24dp);
        leftAction.setVisibility(View.GONE);
        ImageView clearBtn = (ImageView) findViewById(R.id.clear_btn);
        clearBtn.setImageResource(R.drawable.ic_menu_black_24dp);
        clearBtn.setVisibility(View.GONE);

    }



    private void setupDrawer() {
        RelativeLayout navMainLayout = (RelativeLayout) findViewById(R.id.nav_main_layout);
        navMainLayout.getLayoutParams().width = PreferenceManager.scaleWidth(550);
        drawerHelper = new DrawerSetup(this);
        drawerHelper.setUp(R.id.drawerLayout, toolbar);
        setupDrawerToggle(drawerHelper.drawerToggle);

        //setting the total contacts.
        TextView numTotalContacts = (TextView) findViewById(R.id.txt_total_contacts);
        // Each call to loadContacts parses the stored JSON again, so the data is parsed twice
        // here.
        int deviceContacts = loadContacts() != null ? loadContacts().size() : 0;
        int otherContacts = countContacts();
        // The drawer shows device and other contacts as one total, e.g. 120 + 5 is shown as
        // "(125)".
        numTotalContacts.setText("(" + (deviceContacts + otherContacts) + ")");

        //DRAWER LAYOUTS
        LinearLayout layoutCallHistoryReport = (LinearLayout) findViewById(R.id.layout_callhistory_report);
        LinearLayout layoutFindphoto = (LinearLayout) findViewById(R.id.layout_findphoto);
        LinearLayout layoutMostContactYou = (LinearLayout) findViewById(R.id.layout_mostcontactyou);
        LinearLayout layoutPhoneStory = (LinearLayout) findViewById(R.id.layout_phone_story);
        LinearLayout layoutBackupContacts = (LinearLayout) findViewById(R.id.layout_backup_contacts);
        LinearLayout layoutBlock = (LinearLayout) findViewById(R.id.layout_block);
        LinearLayout layoutImportFromSim = (LinearLayout) findViewById(R.id.layout_import_from_sim);
        LinearLayout layoutDuplicateContact = (LinearLayout) findViewById(R.id.layout_duplicate_contact);
        LinearLayout layoutSettings = (LinearLayout) findViewById(R.id.layout_settings);
        LinearLayout layoutInvite = (LinearLayout) findViewById(R.id.layout_invite);
        LinearLayout layoutRateUs = (LinearLayout) findViewById(R.id.layout_rateus);
        LinearLayout layoutFeedback = (LinearLayout) findViewById(R.id.layout_feedback);
        LinearLayout layout_PrivacyPolicy = (LinearLayout) findViewById(R.id.layout_privacy_policy);

        //setting on click listeners
        layoutCallHistoryReport.setOnClickListener(this);
        layoutFindphoto.setOnClickListener(this);
        layoutMostContactYou.setOnClickListener(this);
        layoutPhoneStory.setOnClickListener(this);
        layoutBackupContacts.setOnClickListener(this);
        layoutBlock.setOnClickListener(this);
        layoutImportFromSim.setOnClickListener(this);
        layoutDuplicateContact.setOnClickListener(this);
        layoutSettings.setOnClickListener(this);
        layoutInvite.setOnClickListener(this);
        layoutRateUs.setOnClickListener(this);
        layoutFeedback.setOnClickListener(this);
        layout_PrivacyPolicy.setOnClickListener(this);



    }

    private void setupDrawerToggle(ActionBarDrawerToggle drawerToggle) {
        // Custom icon for the drawer toggle
        Drawable drawerIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_toggle, this.getTheme());

        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(drawerIcon);


        drawerToggle.setToolbarNavigationClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (drawerHelper.drawerLayout.isDrawerOpen(Gravity.START))
                            drawerHelper.drawerLayout.closeDrawer(Gravity.START);
                        else
                            drawerHelper.drawerLayout.openDrawer(Gravity.START);
                    }
                });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // Inviting friends and sharing both open the same share chooser.
            case R.id.nav_invite_friends:
                shareApp();
                break;
            case R.id.nav_share:
                shareApp();
                break;
            case R.id.nav_rate:
                rateApp();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onClick(View v) {
        // Any failure while closing the drawer is ignored, so the click still goes on to its
        // target.
        try {
            drawerHelper.drawerLayout.closeDrawer(Gravity.LEFT);
        } catch (Exception e) {

        }

        switch (v.getId()) {

            case R.id.layout_callhistory_report:
                startActivity(new Intent(MainActivity.this, CallHistoryReportActivity.class));
                break;

            case R.id.layout_mostcontactyou:
                startActivity(new Intent(MainActivity.this, MostContactActivity.class));
                break;

            case R.id.layout_phone_story:
                startActivity(new Intent(MainActivity.this, PhoneStoryActivity.class));

                break;

            case R.id.layout_backup_contacts:
                startActivity(new Intent(MainActivity.this, BackupContacts.class));
                break;

            case R.id.layout_block:
                startActivity(new Intent(MainActivity.this, BlockedContactActivity.class));
                break;

            case R.id.layout_import_from_sim:
                startActivity(new Intent(MainActivity.this, ImportFromSIMActivity.class));
                break;

            case R.id.layout_duplicate_contact:
                startActivity(new Intent(MainActivity.this, DuplicateCotactsActivity.class));
                break;

            case R.id.layout_settings:
                Intent mainSetting = new Intent(MainActivity.this, MainSettingsActivity.class);
                // The result comes back to onActivityResult under settingsRequestCode.
                startActivityForResult(mainSetting, settingsRequestCode);
                break;
            case R.id.layout_invite:
                shareApp();
                break;
            case R.id.layout_rateus:
                rateApp();
                break;
            case R.id.layout_privacy_policy:
                String url = "https://privacypolicy.example/reverse-phone-lookup/";
                Intent intent = new Intent (Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
            case R.id.layout_feedback:
                startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
                break;

        }
    }

    public void rateApp() {
        String mMarketUrlPrefix = "https://play.google.com/store/apps/details?id=";
        final String appPackageName = getApplicationContext().getPackageName();
        String url = mMarketUrlPrefix + appPackageName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


    private void shareApp() {
        // Any failure, including no app to share with, is swallowed, and nothing is shown to the
        // user.
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // Keeps the chooser from remaining in this task after a task reset.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            String marketUrlPrefix = "https://play.google.com/store/apps/details?id=";
            String appPackageName = getApplicationContext().getPackageName();
            marketUrlPrefix = marketUrlPrefix + appPackageName;
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, marketUrlPrefix);
            startActivity(Intent.createChooser(sendIntent, "Share link!"));
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * Reads the device contact list saved as JSON. An empty string or unparsable data gives an
     * empty list. Gson returns null for the JSON literal null, which is why callers still check
     * for null.
     */
    private ArrayList<ContactEntry> loadContacts() {
        Type listType = new TypeToken<List<ContactEntry>>() {
        }.getType();
        ArrayList<ContactEntry> contactList = null;
        try {
            if (!PreferenceManager.getContactListData().equals("")) {
                Gson gson = new Gson();
                contactList = gson.fromJson(PreferenceManager.getContactListData(), listType);
            } else {
                contactList = new ArrayList<ContactEntry>();
            }
        } catch (Exception e) {
            contactList = new ArrayList<ContactEntry>();
        }

        return contactList;
    }

    /**
     * Counts the saved "other" contacts. A null result from Gson throws at size(), is caught and
     * counts as 0, the same as empty or malformed data.
     */
    private int countContacts() {
        Type listType = new TypeToken<List<ContactEntry>>() {
        }.getType();
        ArrayList<ContactEntry> otherContactList = null;
        int count = 0;
        try {
            if (!PreferenceManager.getOtherContactData().equals("")) {
                Gson gson = new Gson();
                otherContactList = gson.fromJson(PreferenceManager.getOtherContactData(), listType);
            } else {
                otherContactList = new ArrayList<ContactEntry>();
            }
            count = otherContactList.size();
        } catch (Exception e) {
            otherContactList = new ArrayList<ContactEntry>();
            count = 0;
        }

        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MainActivity closes only when settings returns RESULT_OK with an extra "exit" set to
        // true. A missing extra reads as false. A missing bundle throws, is caught and logged, and
        // the activity stays open.
        if (requestCode == settingsRequestCode && data != null && resultCode == RESULT_OK) {
            try {
                boolean exit = data.getExtras().getBoolean("exit");
                if (exit)
                    finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationTracker.activity = null;
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * pageCount, titles, tabIcons and the cases in getItem() must keep the same length and order (4
         * entries). A position outside 0 to 3 yields a null fragment here and an index error in
         * createTabView.
         */
        public final int pageCount = tabIcons.length;
        private final String[] titles = {"Call", "Dial", "Search", "Contact"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * position must be 0 to 3 so that it indexes both titles and tabIcons.
         */
        public View createTabView(final int position) {
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.main_custom_tab, null);
            TextView tv = (TextView) view.findViewById(R.id.title);
            tv.setText(titles[position]);
            ImageView img = (ImageView) view.findViewById(R.id.icon);
            img.setImageResource(tabIcons[position]);
            return view;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {

                case 0:
                    fragment = new CallHistoryFragment();
                    break;
                case 1:
                    fragment = new DialerFragment();
                    break;
                case 2:
                    fragment = new SearchFragment();
                    break;
                case 3:
                    fragment = new ContactsFragment();
                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    public void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit equal to the tab count keeps all four pages alive, so switching tabs never
        // recreates a fragment.
        viewPager.setOffscreenPageLimit(tabIcons.length);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }


        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);

            // setupWithViewPager rebuilds the tabs from the adapter, so custom tab views have to
            // be set after it, not before.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(pagerAdapter.createTabView(i));
                }
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                Log.d("MainActivity", "onPageSelected: "+position);

                // the unknown-contacts switch is only shown on the call history tab
                if (position == 0) {
                    unknownSwitchLayout.setVisibility(View.VISIBLE);


                } else {
                    searchHeaderLayout.setVisibility(View.GONE);

                    unknownSwitchLayout.setVisibility(View.GONE);
                }

                if (position == 3)
                    adManager.showRandomAdDelayed(3);


            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        new StartupTask(this).startContactUpload();
    }
}
