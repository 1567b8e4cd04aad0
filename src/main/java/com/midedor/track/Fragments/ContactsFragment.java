/*
 * Shows contacts in a RecyclerView with a fast scroller and an index sidebar, backed by the static
 * list allContacts, which outlives any one fragment. While ContactUploadService is uploading, or
 * no contact data is saved, the fragment registers as its listener: entries arrive one at a time
 * through onContactLoaded, and onUploadComplete then puts starred contacts in front and shows the
 * scroller. Otherwise loadContacts parses the saved JSON with Gson and puts starred contacts in
 * front right away. Starred entries are inserted again at the top rather than moved, so each also
 * stays at its usual place.
 */
package com.midedor.track.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.midedor.track.CustomViews.IndexLayoutManager;
import com.midedor.track.MainActivity;
import com.midedor.track.R;
import com.midedor.track.ads.AdManager;
import com.midedor.track.adapter.ContactAdapter;
import com.midedor.track.contacts.ContactEntry;
import com.midedor.track.contacts.ContactsFetcher;
import com.midedor.track.Utils.ContactUploadService;
import com.midedor.track.Utils.PermissionHelper;
import com.midedor.track.Utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ContactsFragment extends Fragment implements ContactUploadService.UploadListener {

    /**
     * Static, so it is shared by all instances; setupViews creates it only when it is null.
     */
    public static ArrayList<ContactEntry> allContacts;
    private ContactAdapter contactsAdapter;
    private ContactsFetcher contactStore;

    private PermissionHelper permissionHelper;
    private MainActivity activity;

    private RecyclerView contactsRecyclerView;
    private IndexLayoutManager indexLayout;

    private FastScroller fastScroller;
    private AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        // Throws ClassCastException if the host activity is not a MainActivity.
        activity = (MainActivity) getActivity();
        contactStore = new ContactsFetcher(getContext());
        permissionHelper = new PermissionHelper(getContext());
        adManager = AdManager.getInstance(getContext());
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        fastScroller = (FastScroller) view.findViewById(R.id.fastscroll);
        contactsRecyclerView = (RecyclerView) view.findViewById(R.id.contactsRecyclerView);
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (allContacts == null) {
            allContacts = new ArrayList<>();
        }

        contactsAdapter = new ContactAdapter(getContext(), allContacts);
        contactsRecyclerView.setAdapter(contactsAdapter);

        fastScroller.setRecyclerView(contactsRecyclerView);

        // Upload path, taken when an upload is running or the saved contact data equals "": the
        // scroller stays hidden until onUploadComplete shows it.
        if (ContactUploadService.uploading || PreferenceManager.getContactListData().equals("")) {
            fastScroller.setVisibility(View.GONE);
            ContactUploadService.setUploadListener(this);

        } else {
            // loadContacts replaces allContacts with a new list, so the adapter, built on the old
            // list, is handed the new one.
            loadContacts();
            contactsAdapter.setContacts(allContacts);
            contactsAdapter.rebuildSections();
            // onCreateView already runs on the UI thread, so runOnUiThread runs this at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contactsAdapter.notifyDataSetChanged();
                }
            });
        }

        fastScroller.setBubbleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setHandleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);

        indexLayout = (IndexLayoutManager) view.findViewById(R.id.index_layout);
        indexLayout.setRecyclerView(contactsRecyclerView, true);
    }

    private void loadContacts() {
        Type listType = new TypeToken<ArrayList<ContactEntry>>() {
        }.getType();
        try {
            if(!PreferenceManager.getContactListData().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;");
                // Gson returns null for JSON that holds null; the check below turns that into an
                // empty list.
                allContacts = new Gson().fromJson(PreferenceManager.getContactListData(), listType);
                //// arrange favorite contacts in front
                ArrayList<ContactEntry> starredContacts = contactStore.getStarredContacts();
                System.out.println(">>>> contact data size;;;;;;;;;;;;;"+allContacts.size());
                // Reversing first and then inserting each entry at index 0 keeps the starred
                // order: [A,B,C] becomes [C,B,A], and the inserts give C, then B C, then A B C.
                Collections.reverse(starredContacts);
                for(int i=0; i < starredContacts.size();i++){
                    ContactEntry contactEntry = findContactByNumber(starredContacts.get(i).getNationalNumber());
                    // Starred contacts whose number is not in the saved list are skipped.
                    if(contactEntry!=null) {
                        contactEntry.setStarred(true);
                        allContacts.add(0, contactEntry);
                    }

                }
                System.out.println(">>>> contact data size with fav;;;;;;;;;;;;;"+allContacts.size());
            }else{
                allContacts = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");
            if (allContacts == null) {
                allContacts = new ArrayList<>();
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear scan for equal getNationalNumber() values; returns the first match, or null.
     */
    private ContactEntry findContactByNumber(String nationalNumber) {
        // Entries with a null national number never match, and a null argument matches nothing.
        for(int i=0; i < allContacts.size();i++){
            if(allContacts.get(i).getNationalNumber()!=null && allContacts.get(i).getNationalNumber().equals(nationalNumber))
                return allContacts.get(i);
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Loaded contacts go back into allContacts instead of this fragment's views.
        ContactUploadService.setUploadListener(null);
    }

    @Override
    public void onContactLoaded(ContactEntry contactEntry, int position, int total) {
        // The list and sections are updated on the calling thread; only the insert notice is
        // posted to the UI thread.
        allContacts.add(contactEntry);
        contactsAdapter.rebuildSections();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactsAdapter.notifyItemInserted(allContacts.size()-1);
            }
        });
    }

    @Override
    public void onUploadComplete() {
        // Same reverse-then-insert-at-0 ordering as loadContacts, but each insert is announced on
        // its own before the full refresh.
        ArrayList<ContactEntry> starredContacts = contactStore.getStarredContacts();
        System.out.println(">>>> fav contact data size 111;;;;;;;;;;;;;"+starredContacts.size());
        Collections.reverse(starredContacts);
        for(int i=0; i < starredContacts.size();i++){
            ContactEntry contactEntry = findContactByNumber(starredContacts.get(i).getNationalNumber());
            if(contactEntry!=null) {
                contactEntry.setStarred(true);
                allContacts.add(0, contactEntry);
                contactsAdapter.rebuildSections();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactsAdapter.notifyItemInserted(0);
                    }
                });
            }

        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactsAdapter.notifyDataSetChanged();
                // Undoes the hiding done on the upload path in setupViews.
                fastScroller.setVisibility(View.VISIBLE);
            }
        });
    }
}
