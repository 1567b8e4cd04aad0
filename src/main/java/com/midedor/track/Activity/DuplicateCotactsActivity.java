/*
 * Finds and merges duplicate device contacts, starting from three contact lists stored as JSON in
 * preferences. LoadContactsTask combines the lists into allContacts on a background thread and
 * then starts showDuplicates. showDuplicates groups contacts first by equal names and then by
 * shared phone numbers, stores both kinds of group in the static groupedResults map, and shows the
 * phone groups. mergeContacts takes one group or every checked group, deletes each group's raw
 * contacts through ContactsContract batches and inserts one merged raw contact per group. It then
 * edits and saves the stored lists and reloads. The index-based grouping helpers all read
 * allContacts, so that list must not change while groups are built.
 */
package com.midedor.track.Activity;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midedor.track.Model.ContactDetails;
import com.midedor.track.R;
import com.midedor.track.Utils.NetworkChecker;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.adapter.DuplicateContactAdapter;
import com.midedor.track.ads.AdManager;
import com.midedor.track.contacts.ContactEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the loaded lists and the grouping results in fields that both the main thread and the
 * AsyncTask background steps read and write. mergeContacts is the public entry point for merging.
 */
public class DuplicateCotactsActivity extends AppCompatActivity {

    /**
     * Used only as the layout handed to DuplicateContactAdapter.
     */
    private CoordinatorLayout coordinatorLayout;

    /// for Toolbar
    private Toolbar toolbar;

    private TextView contactCountView;
    /// for ReclyerView
    private RecyclerView recyclerView;
    /**
     * Holds the rows bound to the RecyclerView: the phone groups, plus ad placeholder rows when
     * those are added. Each showDuplicates run clears and refills it, and the adapter is given
     * this same list instance.
     */
    private ArrayList<ContactDetails> displayList;
    private DuplicateContactAdapter duplicateAdapter;
    private ProgressBar progressBar;
    private LinearLayout noDataLayout;
    private TextView noDataText;

    private Context context;
    /**
     * Serves as the keys into groupedResults: index 0 holds the name groups and index 1 the phone
     * groups. Index 2 is only read in the merge-all loop, where a key with no list is skipped.
     */
    final String[] tabTitles = {"Duplicate Contacts", "Duplicate Phones","Similar Names"};
    /**
     * Hold the main list, the "other" list and the not-found list, each loaded from its own
     * preference key. Merging removes entries from them, and saveContactLists writes them back to
     * the same keys.
     */
    private ArrayList<ContactEntry> locationContacts, tempContacts, othersContacts;
    /**
     * Holds location, then others, then the not-found entries whose ids are new. The grouping code
     * refers to contacts by their positions in this list.
     */
    public ArrayList<ContactEntry> allContacts;
    /**
     * Being static, it outlives a single activity instance. It is created on the first
     * showDuplicates run, and each run replaces the list stored under each key.
     */
    public static HashMap<String, ArrayList<ContactDetails>> groupedResults;
    /**
     * Both counts are reset to zero at the start of every deleteDuplicates run: deletedCount
     * counts queued delete operations and mergedCount counts processed groups.
     */
    int deletedCount = 0, mergedCount = 0;
    private AdManager adManager;
    private String screenKey = "DuplicateContacts";
    /**
     * Set to the size of allContacts each time the combined list is rebuilt.
     */
    private int totalCount = 0;

    private NetworkChecker networkChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context must be set before AdManager.getInstance uses it, and views are looked up only
        // after setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicatecontacts);
        context = DuplicateCotactsActivity.this;
        adManager = AdManager.getInstance(context);
        adManager.showRandomAdDelayed(3);
        networkChecker = new NetworkChecker(this);
        setupToolbar();
        initViews();
    }

    /**
     * Clears the title and makes the up arrow return RESULT_OK before finishing, so a caller
     * waiting for a result sees success.
     */
    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    /**
     * Looks up the views and attaches a vertical layout manager. Loading starts only when the
     * stored main contact list text is non-empty; otherwise no task runs and the list stays empty.
     */
    private void initViews() {

        noDataLayout = findViewById(R.id.noDataLinear);
        noDataText = findViewById(R.id.txtNoData);
        noDataText.setText("Your contact list is up to date, no duplicate contacts found.");
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        contactCountView = findViewById(R.id.txt_duplicatecontact_count);
        progressBar = findViewById(R.id.progUpdating);

        recyclerView = findViewById(R.id.recyclerview_duplicatecontact);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DuplicateCotactsActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        displayList = new ArrayList<ContactDetails>();
        if (!PreferenceManager.getContactListData().equals("")) {
            new LoadContactsTask().execute();
        } else {
            System.out.println("THREADING.....NO DATA AVAILABLE");
        }
    }

    /**
     * Parses the three stored lists in the same way. A missing value, a null parse result or any
     * parse exception each gives an empty list, so later code can call size and iterate without
     * null checks. It then drops entries with null ids, because the id comparisons elsewhere call
     * equals on each stored id.
     */
    private void loadContactsFromPrefs() {
        Gson gson = new Gson();
        // The TypeToken captures the generic List<ContactEntry> type for Gson, and all three
        // parses share it.
        final Type type = new TypeToken<List<ContactEntry>>() {
        }.getType();
        if (!PreferenceManager.getContactListData().equals("")) {
            try {
                locationContacts = gson.fromJson(PreferenceManager.getContactListData(), type);
                if (locationContacts == null) locationContacts = new ArrayList<>();
            } catch (Exception e) {
                locationContacts = new ArrayList<>();
            }
        } else {
            locationContacts = new ArrayList<>();
        }
        if (!PreferenceManager.getOtherContactData().equals("")) {
            try {
                othersContacts = gson.fromJson(PreferenceManager.getOtherContactData(), type);
                if (othersContacts == null) othersContacts = new ArrayList<>();
            } catch (Exception e) {
                othersContacts = new ArrayList<>();
            }
        } else {
            othersContacts = new ArrayList<>();
        }
        if (!PreferenceManager.getNotFoundContactListData().equals("")) {
            try {
                tempContacts = gson.fromJson(PreferenceManager.getNotFoundContactListData(), type);
                if (tempContacts == null) tempContacts = new ArrayList<>();
            } catch (Exception e) {
                tempContacts = new ArrayList<>();
            }
        } else {
            tempContacts = new ArrayList<>();
        }
        // Logs each list's size before and after the null-id filtering.
        System.out.println(">>>> contact list 1111:::" + locationContacts.size());
        System.out.println(">>>> contact list 2222:::" + othersContacts.size());
        System.out.println(">>>> contact list 3333:::" + tempContacts.size());
        removeEmptyIds(locationContacts);
        removeEmptyIds(othersContacts);
        removeEmptyIds(tempContacts);
        System.out.println(">>>> contact list 1111:::" + locationContacts.size());
        System.out.println(">>>> contact list 2222:::" + othersContacts.size());
        System.out.println(">>>> contact list 3333:::" + tempContacts.size());
    }

    /**
     * Walks backward so that a removal never shifts an entry not yet visited. For example, ids
     * [null, "7", null] lose index 2 first, then keep index 1, then lose index 0, leaving ["7"].
     */
    public void removeEmptyIds(ArrayList<ContactEntry> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getContactId() == null) {
                list.remove(i);
            }
        }
    }

    /**
     * Rebuilds allContacts from freshly loaded lists. Not-found entries are added only when their
     * id is absent from the location and others entries. For example, with location ids [A] and
     * temp ids [A, B], only B is appended.
     */
    private void buildCombinedList() {
        loadContactsFromPrefs();
        allContacts = new ArrayList<>();
        allContacts.addAll(locationContacts);
        if (othersContacts != null) {
            allContacts.addAll(othersContacts);
        }
        // Collected separately and appended only after the loop, so containsContactId checks only
        // location and others. Two temp entries sharing a new id are therefore both kept.
        ArrayList<ContactEntry> notFoundContacts = new ArrayList<>();
        for (int i = 0; i < tempContacts.size(); i++) {
            if (!containsContactId(tempContacts.get(i).getContactId())) {
                notFoundContacts.add(tempContacts.get(i));
                System.out.println("NotFound ::: " + tempContacts.get(i).getDisplayName() + " " + tempContacts.get(i).getNationalNumber());
            }
        }
        if (notFoundContacts.size() > 0) {
            allContacts.addAll(notFoundContacts);
        }
        totalCount = allContacts.size();
    }

    /**
     * Does a linear scan, so buildCombinedList costs one full pass over allContacts per temp
     * entry. It relies on removeEmptyIds having removed null ids.
     */
    private boolean containsContactId(String contactId) {
        boolean isAvailable = false;
        for (int i = 0; i < allContacts.size(); i++) {
            if (allContacts.get(i).getContactId().equals(contactId)) {
                isAvailable = true;
                break;
            }
        }
        return isAvailable;
    }

    /**
     * onPreExecute runs on the main thread and creates the map on first use. The background step
     * must run the name grouping before the phone grouping, because findDuplicatePhones reads the
     * name groups. onPostExecute then updates the views on the main thread.
     */
    private void showDuplicates() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (groupedResults == null)
                    groupedResults = new HashMap<>();
            }

            @Override
            protected Void doInBackground(Void... params) {
                findDuplicateContacts();
                findDuplicatePhones();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The count and the empty-state view reflect only the phone groups. Name groups
                // are still computed and can be merged through their checked flag.
                if(groupedResults.get(tabTitles[1]).size() > 0)
                {
                    contactCountView.setText(" ("+groupedResults.get(tabTitles[1]).size()+")");
                    noDataLayout.setVisibility(View.GONE);
                }
                else {
                    contactCountView.setText("");
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                System.out.println(">>>> all duplicate data:::::"+ groupedResults.get(tabTitles[1]).size() +"::"+ groupedResults.get(tabTitles[0]).size());
                // Rows hold the same ContactDetails objects as groupedResults. A checked flag on a
                // displayed group is therefore what mergeContacts reads when merging all.
                displayList.clear();
                displayList.addAll(groupedResults.get(tabTitles[1]));
                // Placeholder rows are added only when online and when there are more than three
                // groups.
                if(networkChecker.isOnline() && displayList.size() > 3)
                {
                    ContactDetails contactDetails = new ContactDetails();
                    contactDetails.setNativeAd(true);
                    // The placeholder ad rows exist only in displayList, not in
                    // groupedResults, so they are neither counted nor merged. For example, 9
                    // groups become 10 rows after the insert at position 3, which reaches 10, so
                    // the same placeholder is appended again for 11 rows.
                    displayList.add(3, contactDetails);
                    if(displayList.size() >= 10)
                        displayList.add(contactDetails);
                }
                // A new adapter is created on every run instead of updating the previous one.
                duplicateAdapter = new DuplicateContactAdapter(context, coordinatorLayout, displayList);
                recyclerView.setAdapter(duplicateAdapter);
            }
        }.execute();
    }

    /**
     * Pairs are compared by name, ignoring case. For example, "Ann", "ann" and "ANN" form one
     * group of three holding all three entries.
     */
    private void findDuplicateContacts() {
        // Compares every pair i < j, which is quadratic in the contact count. The group lookup
        // uses j's name and checks only j for membership. For example, with three equal names at
        // 0, 1 and 2: pair (0,1) creates [0,1], pair (0,2) appends 2, and pair (1,2) is skipped
        // because 2 is already a member.
        Log.d("DUPLICATE CONTACT::", "STARTING OF DUPLICATE CONTACTS");
        ArrayList<ContactDetails> groupedContacts = new ArrayList<>();
        for (int i = 0; i < allContacts.size(); i++) {
            for (int j = i + 1; j < allContacts.size(); j++) {
                // A null name at i skips the pair, and a null name at j makes equalsIgnoreCase
                // return false.
                if (allContacts.get(i).getDisplayName() != null && allContacts.get(i).getDisplayName().equalsIgnoreCase(allContacts.get(j).getDisplayName())) {
                    int index = indexOfName(groupedContacts, allContacts.get(j).getDisplayName());
                    if(index != -1) {
                        if (!listContainsId(groupedContacts.get(index).getContacts(), allContacts.get(j).getContactId())) {
                            addOrUpdateGroup(groupedContacts, index, i, j);
                        }
                    }
                    else {
                        addOrUpdateGroup(groupedContacts, index, i, j);
                    }
                }
            }
        }
        // Sorts by the representative's name and replaces whatever was stored under the name key.
        sortByName(groupedContacts);
        groupedResults.put(tabTitles[0], groupedContacts);
    }

    /**
     * Linear search on ids; each stored id must be non-null.
     */
    private boolean listContainsId(ArrayList<ContactEntry> list, String contactId) {
        boolean isAvailable = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getContactId().equals(contactId)) {
                isAvailable = true;
                break;
            }
        }
        return isAvailable;
    }

    /**
     * Only the first contact of a pair is checked against the name groups and its own number. A
     * contact whose name already has a name group is never used as i, but it can still be added as
     * j. A pair is skipped when i's national number is in the dismissed list.
     */
    private void findDuplicatePhones() {
        Log.d("DUPLICATE NAMES::", "STARTING OF DUPLICATE NUMBERS");
        // This read needs findDuplicateContacts to have run first; without a stored name list,
        // indexOfName would be handed null.
        ArrayList<ContactDetails> duplicateList = groupedResults.get(tabTitles[0]);
        ArrayList<ContactDetails> groupedContacts = new ArrayList<>();
        ArrayList<String> dismissedContacts = PreferenceManager.getDismissedContacts();
        // For example, if A and B share one number and B and C share another: pair (A,B) creates
        // [A,B], pair (A,C) does not match, and pair (B,C) finds B in group 0 and appends C,
        // giving [A,B,C] with count 3.
        for (int i = 0; i < allContacts.size(); i++) {
            if(allContacts.get(i).getNationalNumber() != null && indexOfName(duplicateList, allContacts.get(i).getDisplayName()) == -1) {
                for (int j = i + 1; j < allContacts.size(); j++) {
                    if (i != j && hasSameNumber(i, j)) {
                        if(!dismissedContacts.contains(allContacts.get(i).getNationalNumber())) {
                            int groupIndex = indexOfContactId(groupedContacts, allContacts.get(i).getContactId());
                            // If i is already a member of an earlier group, j joins that group
                            // unless it is in it already, so no contact appears twice.
                            if (groupIndex == -1 || !listContainsId(groupedContacts.get(groupIndex).getContacts(), allContacts.get(j).getContactId()))
                                addOrUpdateGroup(groupedContacts, groupIndex, i, j);
                        }
                    }
                }
            }
        }
        sortByName(groupedContacts);
        groupedResults.put(tabTitles[1], groupedContacts);
    }

    /**
     * Finds the group that holds this contact id among its members, the representative included.
     */
    private int indexOfContactId(ArrayList<ContactDetails> contactList, String contactId) {
        // Returns the first group holding the id, or -1 when no group does.
        int index = -1;
        for (int i = 0; i < contactList.size(); i++) {
            if (listContainsId(contactList.get(i).getContacts(), contactId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Matches first on equal national numbers; the caller ensures index1's number is non-null.
     * Otherwise, when both phone maps are non-null, any string in any of index1's lists equal to
     * any string in any of index2's lists is a match, across all type keys. Strings must be
     * exactly equal.
     */
    private boolean hasSameNumber(int index1, int index2) {

        boolean isAvailable = false;
        if(allContacts.get(index1).getNationalNumber().equals(allContacts.get(index2).getNationalNumber()))
        {
            isAvailable = true;
        }
        else if(allContacts.get(index1).getPhoneNumbers() != null && allContacts.get(index2).getPhoneNumbers() != null)
        {
            for(Integer key1 : allContacts.get(index1).getPhoneNumbers().keySet())
            {
                for(Integer key2 : allContacts.get(index2).getPhoneNumbers().keySet())
                {
                    ArrayList<String> data1 = allContacts.get(index1).getPhoneNumbers().get(key1);
                    if(data1 != null && data1.size() > 0)
                    {
                        ArrayList<String> data2 = allContacts.get(index2).getPhoneNumbers().get(key2);
                        for(int i = 0; data2 != null && i < data2.size(); i++)
                        {
                            if(data1.contains(data2.get(i)))
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return isAvailable;
    }

    /**
     * Compares against each group's representative name, ignoring case. A null name never matches
     * because equalsIgnoreCase(null) is false, so it returns -1.
     */
    private int indexOfName(ArrayList<ContactDetails> contactList, String name) {
        int index = -1;
        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getDisplayName().equalsIgnoreCase(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Passing -1 starts a new group of two holding index1 and index2; any other value is an
     * existing group's position, and only index2 is appended while its count grows by one. The
     * index1 entry becomes the group's representative, and its id, the group's contactId, is what
     * the delete and insert steps compare against.
     */
    private void addOrUpdateGroup(ArrayList<ContactDetails> contactList, int groupIndex, int index1, int index2) {
        if (groupIndex != -1) {
            int count = contactList.get(groupIndex).getCount() + 1;
            contactList.get(groupIndex).setCount(count);
            contactList.get(groupIndex).getContacts().add(allContacts.get(index2));
        } else {
            ContactDetails contactDetails = new ContactDetails();
            // Starts at 2 for the two entries added. Each update adds 1, so the count tracks the
            // member list as long as members are added only here.
            contactDetails.setCount(2);
            ArrayList<ContactEntry> contacts = new ArrayList<>();
            contacts.add(allContacts.get(index1));
            contacts.add(allContacts.get(index2));

            contactDetails.setContacts(contacts);
            contactDetails.setContactId(allContacts.get(index1).getContactId());
            contactDetails.setPhoneNumber(allContacts.get(index1).getNationalNumber());
            contactDetails.setDisplayName(allContacts.get(index1).getDisplayName()); // Name
            contactDetails.setCity(allContacts.get(index1).getCity());
            contactDetails.setCountry(allContacts.get(index1).getCountry());
            contactDetails.setPhoneNumbers(allContacts.get(index1).getPhoneNumbers());
            // The photo starts from getPhoto and is replaced by the parsed photoUri string when
            // that string is non-empty.
            contactDetails.setPhotoUri(allContacts.get(index1).getPhoto());
            if (allContacts.get(index1).getPhotoUri() != null && !allContacts.get(index1).getPhotoUri().equals(""))
                contactDetails.setNickname(allContacts.get(index1).getPhotoUri());
            if (allContacts.get(index1).getPhotoUri() != null && !allContacts.get(index1).getPhotoUri().equals(""))
                contactDetails.setPhotoUri(Uri.parse(allContacts.get(index1).getPhotoUri()));
            contactList.add(contactDetails);
        }
    }

    private void sortByName(ArrayList<ContactDetails> contactDetailsArrayList) {
        // Sorts in place; Collections.sort is stable, so groups with equal names keep the order in
        // which they were found.
        Collections.sort(contactDetailsArrayList, new Comparator<ContactDetails>() {
            @Override
            public int compare(final ContactDetails o1, final ContactDetails o2) {
                return compareNames(o1, o2);
            }

            // Names compare alphabetically, ignoring case, and a null name sorts before any name.
            public int compareNames(ContactDetails contactDetails1, ContactDetails contactDetails2) {
                if (contactDetails1.getDisplayName() != null && contactDetails2.getDisplayName() != null) {
                    return contactDetails1.getDisplayName().compareToIgnoreCase(contactDetails2.getDisplayName());
                } else {
                    return contactDetails1.getDisplayName() != null ? 1 : contactDetails2.getDisplayName() != null ? -1 : 0;
                }
            }
        });
    }

    /**
     * With mergeAll, it collects every checked group under every key that has a list; otherwise it
     * collects only the given group. The final list is captured by the delayed task below.
     */
    public void mergeContacts(ContactDetails contactDetails, boolean mergeAll) {
        final ArrayList<ContactDetails> selected = new ArrayList<>();
        if (mergeAll) // merge every checked group
        {
            for (int i = 0; i < tabTitles.length; i++) {
                if(groupedResults != null && groupedResults.size() > 0 && groupedResults.get(tabTitles[i]) != null) {
                    for (int j = 0; j < groupedResults.get(tabTitles[i]).size(); j++) {
                        if (groupedResults.get(tabTitles[i]).get(j).isChecked()) {
                            selected.add(groupedResults.get(tabTitles[i]).get(j));
                            Log.d("Merge Contacts::", "::::GOT CHECKED ITEM:::" + groupedResults.get(tabTitles[i]).get(j).getContactId());
                        }
                    }
                }
            }
        } else // merge only the given group
        {
            selected.add(contactDetails);
        }
        // The delete task is posted 500 ms later to a Handler on the calling thread's Looper, so
        // this method must be called on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // start AsyncTask for delete operation
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        deleteDuplicates(selected);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Counts finished merge runs in a stored integer. On the fifth run ads are
                        // refreshed and the counter goes back to 0.
                        PreferenceManager.putIntPref(getClass().getSimpleName(), PreferenceManager.getIntPref(getClass().getSimpleName()) + 1);
                        if (PreferenceManager.getIntPref(getClass().getSimpleName()) == 5) {
                            adManager.refreshAds();
                            PreferenceManager.putIntPref(getClass().getSimpleName(), 0);
                        }
                    }
                }.execute();
            }
        }, 500);
    }

    /**
     * Goes through groups last to first and members last to first, queuing one delete for all raw
     * contacts with each member's contact id. The representative is deleted too, but its stored
     * entry is kept for the merged contact. For a group of 3, count goes 1, 2, 3 and the batch is
     * sent at k == 0, so each group's deletes are applied before its insert.
     */
    private void deleteDuplicates(final ArrayList<ContactDetails> list) {
        deletedCount = 0; mergedCount = 0;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int size = list.size();
        int rawId = 0;
        int count = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            ContactDetails group = list.get(i);
            for (int k = group.getContacts().size() - 1; k >= 0; k--) {
                Log.d("Contact Ids::", ":::" + group.getContactId() + "::" + group.getContacts().get(k).getContactId());
                operations.add(ContentProviderOperation
                        .newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{group.getContacts().get(k).getContactId()})
                        .build());
                deletedCount++;
                // Only non-representative members are dropped from the stored lists. The
                // representative's entry is reused and later receives the new contact id.
                if (!group.getContactId().equals(group.getContacts().get(k).getContactId())) {
                    removeContactById(group, group.getContacts().get(k).getContactId());
                }
                count++;
                // Deletes are sent in batches of up to 100 operations, and a group's last member
                // (k == 0) sends the rest of its deletes; count restarts at 0 after every attempt,
                // whether it succeeded or failed.
                if (count % 100 == 0 || k == 0) {
                    try {
                        ContentProviderResult[] result = getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                        operations = new ArrayList<>(100);
                        if (result != null) {
                            rawId += result.length;
                            Log.d("Insert Result::", ":::SUCCESS TO DELETE " + result.length);
                        } else {
                            Log.d("Insert Result::", ":::FAILED TO DELETE ");
                        }
                        count = 0;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        Log.d("Insert Result::", ":::FAILED TO DELETE");
                        operations = new ArrayList<>(100);
                        count = 0;
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                        Log.d("Insert Result::", ":::FAILED TO DELETE");
                        operations = new ArrayList<>(100);
                        count = 0;
                    }
                }
            }
            // The merged contact is inserted only after this group's deletes were sent, so a new
            // raw contact that the provider joins to an old contact is not deleted with it.
            insertMergedContact(group);
            mergedCount++;
        }
        if (count != 0) {
            try {
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            } catch (Exception e) {

            }

        }
        // Runs on the background thread and persists the edited lists, which also triggers the
        // reload.
        saveContactLists();
    }

    /**
     * Scans backward and removes at most one matching entry from location and one from others. The
     * temp list is searched only when neither held the id, matching buildCombinedList, which took
     * temp entries only for ids missing from the other two.
     */
    private void removeContactById(ContactDetails contactDetails, String contactId) {
        boolean isremoved = false;
        for (int i = locationContacts.size() - 1; i >= 0; i--) {
            if (locationContacts.get(i).getContactId().equals(contactId)) {
                locationContacts.remove(i);
                System.out.println("got contact Id....." + contactDetails.getContactId());
                Log.d("Merge Contact::", ":::::DATA REMOVED FROM MAIN NUMBERS");
                isremoved = true;
                break;
            }
        }
        for (int i = othersContacts.size() - 1; i >= 0; i--) {
            if (othersContacts.get(i).getContactId().equals(contactId)) {
                othersContacts.remove(i);
                Log.d("Merge Contact::", ":::::DATA REMOVED FROM WITHOUT NUMBERS");
                isremoved = true;
                break;
            }
        }
        if (!isremoved) {
            for (int i = tempContacts.size() - 1; i >= 0; i--) {
                if (tempContacts.get(i).getContactId().equals(contactId)) {
                    tempContacts.remove(i);
                    Log.d("Merge Contact::", ":::::DATA REMOVED FROM TEMP NUMBERS");
                    isremoved = true;
                    break;
                }
            }
        }
    }

    /**
     * Builds a single batch in which operation 0 inserts a raw contact with no account. Every data
     * row uses a back reference to operation 0 for its raw contact id. The numbers list records
     * the strings already written so that no later number is added twice.
     */
    private boolean insertMergedContact(ContactDetails group) {
        String phone = group.getPhoneNumber();
        HashMap<Integer, ArrayList<String>> data = group.getPhoneNumbers();
        ArrayList<String> numbers = new ArrayList<>();
        String address = group.getState();
        String city = group.getCity();
        String country = group.getCountry();
        boolean isInserted = false;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        operationList.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        if (group.getDisplayName() != null) {
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, group.getDisplayName())
                    .build());
        }
        // Writes the representative's phone map with each map key as the phone type. For example,
        // with map {2:["555"]} and national number "555", plus a member with national "777" and
        // map {1:["777","888"]}, the rows written are 555 (type 2), 777 (mobile) and 888 (type 1).
        // The representative's own 555 and the member's second 777 are skipped.
        if (data != null && data.size() > 0) {
            for (Integer key : data.keySet()) {
                ArrayList<String> value = data.get(key);
                for (int k = 0; k < value.size(); k++) {
                    if (value.get(k) != null) {
                        operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                                .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, value.get(k))
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, key)
                                .build());
                    }
                    numbers.add(value.get(k));
                }
            }
        }
        // The representative's own number, which its phone map may not hold.
        if (phone != null && !numbers.contains(phone)) {
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
            numbers.add(phone);
        }
        if (address != null) {
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.CommonDataKinds.Email.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, address)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        // The representative is skipped here because its numbers were already written from
        // getPhoneNumbers and its own number above.
        for (int k = 0; k < group.getContacts().size(); k++) {  // copy the numbers of the other entries into the merged contact

            ContactEntry contacts = group.getContacts().get(k);
            Log.d("both IDs>>>>", group.getContactId() + ":::" + contacts.getContactId());
            if (!group.getContactId().equals(contacts.getContactId())) {
                // Another member's primary number is written as a mobile number unless the merged
                // contact already holds it.
                if (contacts.getNationalNumber() != null && !numbers.contains(contacts.getNationalNumber())) {
                    Log.d("Phone number:::", ":::" + contacts.getNationalNumber());
                    operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contacts.getNationalNumber())
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                            .build());
                    numbers.add(contacts.getNationalNumber());
                }

                if (contacts.getPhoneNumbers() != null && contacts.getPhoneNumbers().size() > 0) // add remaining phone numbers to merge contact
                {
                    for (Integer key : contacts.getPhoneNumbers().keySet()) {
                        if (contacts.getPhoneNumbers().get(key) != null) {
                            for (int l = 0; l < contacts.getPhoneNumbers().get(key).size(); l++) {
                                // This check stops a number already taken from the representative
                                // or an earlier member from being written again.
                                if (!numbers.contains(contacts.getPhoneNumbers().get(key).get(l))) {
                                    String number = contacts.getPhoneNumbers().get(key).get(l);
                                    operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                                            .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, key)
                                            .build());
                                    numbers.add(number);
                                }
                            }
                        }
                    }
                }
            }
        }
        try {
            ContentProviderResult[] results = getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
            Log.d("Insert Result::", ":::SUCCESS TO INSERT");
            isInserted = true;
            // The representative, first of the group, stays in the stored lists for the merged contact.
            Cursor cursor = getContentResolver().query(results[0].uri, new String[]{ContactsContract.RawContacts.CONTACT_ID}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    group.getContacts().get(0).setContactId(cursor.getString(0));
                cursor.close();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d("Insert Result::", ":::FAILED TO INSERT");
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            Log.d("Insert Result::", ":::FAILED TO INSERT");
        }
        return isInserted;
    }

    /**
     * Serializes the three lists back to the keys they were loaded from, then reloads only if the
     * main list text is non-empty. The reload rebuilds allContacts and both group kinds from the
     * saved data, so the screen reflects the merge.
     */
    private void saveContactLists() {
        Gson gson = new Gson();
        final Type type = new TypeToken<List<ContactEntry>>() {
        }.getType();
        String locationData = gson.toJson(locationContacts, type);
        String otherData = gson.toJson(othersContacts, type);       // CONTACT JSON WITH OUT ANY NUMBER
        String tempData = gson.toJson(tempContacts, type);
        PreferenceManager.setContactListData(locationData);
        PreferenceManager.setOtherContactData(otherData);
        PreferenceManager.setNotFoundContactListData(tempData);
        for (ContactEntry contactEntry : locationContacts) {
            System.out.println("Location data :::  " + contactEntry.getDisplayName() + contactEntry.getNationalNumber());
        }
        for (ContactEntry contactEntry : othersContacts) {
            System.out.println("Others data :::  " + contactEntry.getDisplayName() + contactEntry.getNationalNumber());
        }
        if (!PreferenceManager.getContactListData().equals("")) {
            new LoadContactsTask().execute();
        } else {
            System.out.println("THREADING.....NO DATA AVAILABLE");
        }
    }

    /**
     * The background step rebuilds allContacts. The main-thread step then starts showDuplicates,
     * which runs the grouping in a second task.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            buildCombinedList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showDuplicates();
        }
    }


}
