/*
 * Drives a phone dialer screen. Keypad taps append characters to the shared static dialedNumber,
 * and updateNumberDisplay copies that number into a read-only input field. An empty number shows a
 * favorites grid, and a non-empty one shows a contact search list filtered by it. Two background
 * tasks fill those lists: ContactLoadTask builds the search adapter from a contact list cached as
 * JSON in preferences, and FavoritesLoadTask rebuilds the favorites grid from frequent contacts,
 * grouped under section header rows. The call button either reveals the dialpad or, when the
 * dialpad shows and a number is entered, places the call through CallUtils, and scrolling either
 * list hides the dialpad.
 */
package com.midedor.track.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.midedor.track.MainActivity;
import com.midedor.track.R;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.Utils.NetworkChecker;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.adapter.FavoritesListAdapter;
import com.midedor.track.adapter.SearchResultAdapter;
import com.midedor.track.calllog.CallLogItem;
import com.midedor.track.contacts.ContactEntry;
import com.midedor.track.contacts.ContactsFetcher;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Must be hosted by MainActivity: onAttach and onCreateView cast the context to it, so any other
 * host throws ClassCastException.
 */
public class DialerFragment extends Fragment {

    /**
     * Static, so it is shared by every instance of this fragment and outlives its views; it holds
     * the number, and the input field only displays it.
     */
    public static String dialedNumber = "";
    /**
     * Keypad keys looked up in bindViews; setupKeypad gives each one a listener that appends its
     * own character.
     */
    RelativeLayout dialKey1;
    RelativeLayout dialKey2;
    RelativeLayout dialKey3;
    RelativeLayout dialKey4;
    RelativeLayout dialKey5;
    RelativeLayout dialKey6;
    RelativeLayout dialKey7;
    RelativeLayout dialKey8;
    RelativeLayout dialKey9;
    RelativeLayout dialKey0;
    RelativeLayout dialKeyStar;
    RelativeLayout dialKeyHash;
    /**
     * Has two roles, chosen by dialpadHidden: it reveals the dialpad, or it dials the entered
     * number.
     */
    RelativeLayout callButton;
    private RelativeLayout cancelButton;
    private EditText numberInput;
    private ImageView dialerIcon;
    private LinearLayout addContactLayout;
    private Context context;
    private TextView addContactText;
    public static String apiVersion = "API_C2L/1";
    private NetworkChecker networkChecker;
    /**
     * The most recently started favorites load; UI-thread runnables compare against it so rows
     * posted by a replaced task are dropped.
     */
    private FavoritesLoadTask favoritesTask;

    /**
     * Passed to the favorites adapter through setSelectedPosition; with no assignment here it
     * stays 0.
     */
    private int layoutMode;
    /**
     * Passed to the favorites adapter through setMultiSelect; with no assignment here it stays
     * false.
     */
    private boolean showNames;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView favoritesList;
    /**
     * Written by ContactLoadTask on a background thread from the cached JSON, or set to an empty
     * list when nothing is cached.
     */
    private ArrayList<ContactEntry> contacts;
    private ImageView cancelIcon;
    private SearchResultAdapter searchAdapter;
    private RecyclerView searchResults;
    /**
     * Backing list of the favorites adapter; each FavoritesLoadTask swaps in a new list in
     * onPreExecute and appends to it only on the UI thread.
     */
    private ArrayList<ContactEntry> favorites;
    private FavoritesListAdapter favoritesAdapter;
    /**
     * The TypeToken keeps the generic element type, so Gson builds ContactEntry objects instead of
     * generic maps.
     */
    Type contactListType = new TypeToken<ArrayList<ContactEntry>>() {
    }.getType();
    private LinearLayout dialpadLayout;


    private MainActivity mainActivity;
    /**
     * Read by the call button to choose between revealing the dialpad and dialing; bindViews sets
     * it to false because the dialpad starts visible.
     */
    private boolean dialpadHidden = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host activity is not MainActivity.
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root layout's layout_ attributes are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.dialerfragment, null);
        networkChecker = new NetworkChecker(getContext());
        context = getActivity();
        mainActivity = (MainActivity) context;

        bindViews(view);
        return view;

    }

    /**
     * Looks up the views, then wires listeners in a fixed order. numberInput and cancelButton must
     * be found before setupKeypad, and setupFavorites must create swipeRefresh before the refresh
     * listener, loadFavorites and updateNumberDisplay use it. Both background loads start from
     * here.
     */
    public void bindViews(View view) {
        dialKey1 = view.findViewById(R.id.num_1);
        dialKey2 = view.findViewById(R.id.num_2);
        dialKey3 = view.findViewById(R.id.num_3);
        dialKey4 = view.findViewById(R.id.num_4);
        dialKey5 = view.findViewById(R.id.num_5);
        dialKey6 = view.findViewById(R.id.num_6);
        dialKey7 = view.findViewById(R.id.num_7);
        dialKey8 = view.findViewById(R.id.num_8);
        dialKey9 = view.findViewById(R.id.num_9);

        dialKey0 = view.findViewById(R.id.num_0);
        dialKeyStar = view.findViewById(R.id.num_star);
        dialKeyHash = view.findViewById(R.id.num_hash);
        callButton = view.findViewById(R.id.call);
        dialerIcon = view.findViewById(R.id.img_dialer);
        dialpadLayout = view.findViewById(R.id.lout_dialpad);
        addContactLayout = view.findViewById(R.id.addContactLayout);
        addContactText = view.findViewById(R.id.txtAddContact);

        // The add-contact row stays hidden until a search with digits finds no match.
        addContactLayout.setVisibility(View.GONE);
        dialpadHidden = false;
        dialpadLayout.setVisibility(View.VISIBLE);

        dialerIcon.setImageResource(R.drawable.ic_header_dialer);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden dialpad: slide it back in, with the contacts icon if digits are already
                // entered and the dialer icon if not.
                if (dialpadHidden) {
                    if (numberInput.getText().toString().trim().length() > 0) {
                        dialpadHidden = false;
                        showDialpad();
                        dialerIcon.setImageResource(R.drawable.ic_header_contacts);
                    } else {
                        dialpadHidden = false;
                        showDialpad();
                        dialerIcon.setImageResource(R.drawable.ic_header_dialer);
                    }

                } else {
                    // Tests dialedNumber but dials the text of numberInput; updateNumberDisplay
                    // keeps the two equal. Errors thrown while placing the call are only printed.
                    if (dialedNumber.trim().length() > 0) {
                        String nr = numberInput.getText().toString();
                        if ((nr != null) || (!nr.equals("")) || (nr.length() > 0)) {

                            try {
                                CallUtils.callNumber(mainActivity, nr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // With the dialpad showing and no number entered, the button slides the
                        // dialpad away instead of dialing.
                        dialpadHidden = true;
                        hideDialpad();
                        dialerIcon.setImageResource(R.drawable.ic_header_dialer);
                    }
                }


            }
        });

        numberInput = view.findViewById(R.id.etNumber);
        // TYPE_NULL keeps the soft keyboard from opening, so characters reach the field only
        // through the keypad keys.
        numberInput.setInputType(InputType.TYPE_NULL);
        cancelButton = view.findViewById(R.id.rel_cancel);
        cancelIcon = view.findViewById(R.id.ivCancel);
        setupSearch(view);
        setupKeypad();
        setupFavorites(view);

        // Pull-to-refresh starts a new favorites load; that task replaces favoritesTask, so an
        // unfinished older load stops adding rows.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFavorites();
            }
        });
        loadFavorites();

        // Any text makes the dialpad visible at once, without animation, and shows the contacts
        // icon; empty text only restores the dialer icon.
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() != 0) {
                    dialpadHidden = false;
                    dialpadLayout.setVisibility(View.VISIBLE);
                    dialerIcon.setImageResource(R.drawable.ic_header_contacts);
                } else {
                    dialpadHidden = false;
                    dialerIcon.setImageResource(R.drawable.ic_header_dialer);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A rebuilt view shows the digits that dialedNumber kept.
        updateNumberDisplay();

        // Opens the system screen for inserting a contact, with the dialed number prefilled as the
        // phone; if no activity handles it, the exception is printed.
        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, dialedNumber);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Slides the dialpad up from 600 pixels below its place over 300 ms; it is made visible first
     * so it is drawn during the slide.
     */
    private void showDialpad() {
        TranslateAnimation slide = new TranslateAnimation(0, 0, 600, 0);
        slide.setDuration(300);
        dialpadLayout.setVisibility(View.VISIBLE);
        dialpadLayout.startAnimation(slide);
    }


    /**
     * Slides the dialpad down 600 pixels over 300 ms. It stays visible during the slide and
     * becomes GONE only when the animation ends, together with the add-contact row.
     */
    private void hideDialpad() {

        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, 600);
        slide.setDuration(300);
        dialpadLayout.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialpadLayout.setVisibility(View.GONE);
                addContactLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Sets up a 4-column grid where header rows span all four columns and contacts take one cell
     * each. For example, a header followed by 5 contacts lays out as the header row, a row of 4
     * contacts, then a row of 1.
     */
    private void setupFavorites(View view) {
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);
        favoritesList = view.findViewById(R.id.favoritesRecyclerView);
        new LinearLayoutManager(context);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions past the end of favorites, or any exception while reading it, fall
                // back to a single column.
                try {
                    // header rows take the full width of the grid
                    if (position < favorites.size() && favorites.get(position).sectionHeader) {
                        return 4;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }
        });
        favoritesList.setLayoutManager(gridLayoutManager);
        // The span lookup reads this field rather than a captured list, so it keeps working after
        // FavoritesLoadTask swaps in a new list.
        favorites = new ArrayList<ContactEntry>();
        favoritesAdapter = new FavoritesListAdapter(context, favorites);
        favoritesAdapter.setMultiSelect(showNames);
        favoritesAdapter.setSelectedPosition(layoutMode);
        favoritesList.setAdapter(favoritesAdapter);
        // Any drag or fling hides the dialpad at once, without animation, so the list gets the
        // space.
        favoritesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    dialpadHidden = true;
                    dialpadLayout.setVisibility(View.GONE);
                    dialerIcon.setImageResource(R.drawable.ic_header_dialer);

                }
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Each call starts a new task on the thread pool, so loads can overlap. Storing the new task
     * in favoritesTask first makes UI posts from earlier tasks add nothing.
     */
    private void loadFavorites() {
        favoritesTask = new FavoritesLoadTask();
        if (favoritesTask != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                favoritesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                favoritesTask.execute();
            }
        }
    }


    /**
     * Sets up the search list with the same hide-on-scroll rule, then starts ContactLoadTask with
     * execute. Until that task finishes, searchAdapter is null and updateNumberDisplay skips
     * filtering.
     */
    private void setupSearch(View view) {
        searchResults = view.findViewById(R.id.search_contact_recyclerview);
        searchResults.setLayoutManager(new LinearLayoutManager(mainActivity));
        searchResults.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    dialpadHidden = true;
                    dialpadLayout.setVisibility(View.GONE);
                    dialerIcon.setImageResource(R.drawable.ic_header_dialer);

                }
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        System.out.println(">>>> loading start....");
        ContactLoadTask task = new ContactLoadTask();
        task.execute();
    }


    /**
     * Each key appends one character and refreshes the display; for example, tapping 5, 5 and #
     * gives "55#". The cancel key removes the last character on a tap and clears the whole number
     * on a long press.
     */
    public void setupKeypad() {

        dialKey0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber += "0";
                updateNumberDisplay();
            }
        });
        dialKey1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber += "1";
                updateNumberDisplay();
            }
        });
        dialKey2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber += "2";
                updateNumberDisplay();
            }
        });
        dialKey3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber += "3";
                updateNumberDisplay();
            }
        });
        dialKey4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber += "4";
                updateNumberDisplay();
            }
        });
        dialKey5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber += "5";
                updateNumberDisplay();
            }
        });
        dialKey6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber += "6";
                updateNumberDisplay();
            }
        });
        dialKey7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber += "7";
                updateNumberDisplay();
            }
        });
        dialKey8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber += "8";
                updateNumberDisplay();
            }
        });
        dialKey9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialedNumber += "9";
                updateNumberDisplay();
            }
        });
        dialKeyStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber += "*";
                updateNumberDisplay();
            }
        });
        dialKeyHash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber += "#";
                updateNumberDisplay();
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDigit();
            }
        });

        // Returning true consumes the long press, so the click listener does not also run
        // deleteDigit after the number is cleared.
        cancelButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dialedNumber = "";
                numberInput.setText("");
                if (dialedNumber.length() != 0) {
                    dialedNumber = dialedNumber.substring(0, dialedNumber.length() - 1);
                    updateNumberDisplay();
                }
                updateNumberDisplay();
                return true;
            }
        });
    }

    /**
     * Shows the number and chooses the visible list. It then posts the filtering to the main
     * looper, and shows the add-contact row when the filtered list is empty. For example, "123"
     * with no matching contact leaves the search list visible but empty, with the add-contact row
     * shown under it.
     */
    public void updateNumberDisplay() {

        Log.d("DialerFragment", "setEditText: " + dialedNumber);
        numberInput.setText(dialedNumber);
        // Putting the caret at the end keeps the latest characters in view.
        numberInput.setSelection(dialedNumber.length());

        // An empty or whitespace-only number brings back the favorites grid.
        if (dialedNumber.trim().length() == 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            searchResults.setVisibility(View.GONE);
        } else {

            swipeRefresh.setVisibility(View.GONE);
            searchResults.setVisibility(View.VISIBLE);

        }

        // The posted runnable runs on the main thread after the current event finishes, so the row
        // count it checks comes after filter has run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (searchAdapter != null) {
                    searchAdapter.filter(dialedNumber.trim());
                }
                // A null adapter, meaning contacts are still loading, always hides the add-contact
                // row.
                if (searchAdapter != null && searchAdapter.getItemCount() == 0 && dialedNumber.trim().length() > 0) {
                    addContactLayout.setVisibility(View.VISIBLE);

                } else {
                    addContactLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Removes the last character; a number made only of spaces is reset to "" instead. For
     * example, "12" becomes "1", then "", and further taps keep it at "".
     */
    public void deleteDigit() {

        if (dialedNumber.trim().length() == 0) {
            dialedNumber = "";
        } else {
            dialedNumber = dialedNumber.substring(0, dialedNumber.length() - 1);
        }
        updateNumberDisplay();

    }


    /**
     * Rebuilds the favorites from the frequent contacts: onPreExecute clears the list on the UI
     * thread, and doInBackground fills it through runnables posted to the UI thread.
     */
    public class FavoritesLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created on the UI thread in onPreExecute with the activity, then read on the background
         * thread in doInBackground.
         */
        private ContactsFetcher repository;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner runs until the first row is posted or the task finishes.
            swipeRefresh.setRefreshing(true);
            repository = new ContactsFetcher(mainActivity);
            try {
                // Giving the adapter a fresh list makes rows from an earlier load disappear before
                // the new rows arrive.
                favorites = null;
                favorites = new ArrayList<ContactEntry>();
                favoritesAdapter.setItems(favorites);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            final ArrayList<ContactEntry> items = repository.getFrequentContacts(null);
            if (items != null) {


                if (items.size() > 0) {
                    // Only the first 20 frequent contacts are shown; 35 contacts give 20, and 7
                    // give 7.
                    int total = items.size() > 20 ? 20 : items.size();
                    // Starts as null, so contacts without a section key get no header.
                    String previousKey = null;
                    ContactEntry lastEntry;
                    // Flips between 0 and 1 at each new section, starting from -1, so the first
                    // section gets 0 and neighboring sections get different colorIndex values.
                    int colorKey = -1;
                    int pos = 0;
                    int topPos = 0;
                    int i = 0;
                    while (i < total) {
                        ContactEntry entry = items.get(i);
                        String key = entry.getSectionKey();
                        // A header is added whenever the key differs from the previous contact's
                        // key, so only adjacent contacts with equal keys share a header. Keys A,
                        // B, A give three headers.
                        if (!TextUtils.equals(previousKey, key)) {
                            colorKey = (colorKey + 1) % 2;
                            // The list position this header will take: contact i has i contact
                            // rows and pos headers before it. For keys A, A, B, the A header sits
                            // at 0, its contacts at 1 and 2, and the B header at 1 + 2 = 3.
                            topPos = pos + i;
                            pos++;
                            try {
                                // The header is a clone of the section's first contact, relabeled
                                // with the section key.
                                lastEntry = (ContactEntry) entry.clone();
                                lastEntry.setLabel(key);
                                lastEntry.sectionHeader = true;
                                lastEntry.colorIndex = colorKey;
                                lastEntry.sectionPosition = topPos;
                                final ContactEntry header = lastEntry;

                                // Rows are added, and the adapter and refresh indicator told, on
                                // the UI thread; a load that a newer one replaced adds nothing.
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (favoritesTask == FavoritesLoadTask.this) {
                                            favorites.add(header);
                                            favoritesAdapter.notifyItemInserted(favorites.size() - 1);
                                        }
                                        swipeRefresh.setRefreshing(false);
                                    }
                                });
                                previousKey = key;
                            } catch (Exception e) {
                                // Moving previousKey on even when cloning fails means the header
                                // is not retried for each later contact of that section; the
                                // section then has no header.
                                previousKey = key;
                            }

                        }

                        try {
                            // Each contact row is a clone labeled with its display name, and it
                            // carries its section's color and header position.
                            ContactEntry clonedEntry = (ContactEntry) entry.clone();
                            clonedEntry.setLabel(entry.getDisplayName());
                            clonedEntry.sectionHeader = false;
                            clonedEntry.colorIndex = colorKey;
                            clonedEntry.sectionPosition = topPos;

                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (favoritesTask == FavoritesLoadTask.this) {
                                        favorites.add(clonedEntry);
                                        favoritesAdapter.notifyItemInserted(favorites.size() - 1);
                                    }
                                    swipeRefresh.setRefreshing(false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        i++;

                    }
                } else {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            } else {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            return null;
        }

        /**
         * Runs on the UI thread after all rows are added; a full refresh covers every row posted
         * from the background.
         */
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            swipeRefresh.setRefreshing(false);
            favoritesAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds the search adapter from the contact list cached as JSON. The CallLogItem result is
     * always null and is not used.
     */
    public class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<CallLogItem>> {
        protected void onPreExecute() {
            super.onPreExecute();

            System.out.println(">>>> loading started onPreExecute>>>>>>>");
        }

        /**
         * Gson parsing and adapter construction run on the background thread, keeping the UI
         * thread free of the JSON work.
         */
        protected ArrayList<CallLogItem> doInBackground(Void... params) {
            System.out.println(">>>> loading started>>>>>>>");
            try {
                if (!PreferenceManager.getContactListData().equals("")) {

                    System.out.println(">>>> loading got data;;;;;;;;;;;;;");
                    contacts = new Gson().fromJson(PreferenceManager.getContactListData(), contactListType);
                    // If parsing yields null, the task ends without building an adapter, so search
                    // results never appear.
                    if (contacts == null) {
                        return null;
                    }

                } else {
                    contacts = new ArrayList<ContactEntry>();
                    System.out.println(">>>> loading no data;;;;;;;;;;;;;");
                }


                System.out.println(">>>> loading started got contacts>>>>>>>");
                if (contacts == null) {
                    contacts = new ArrayList<ContactEntry>();
                }
                // Created on the background thread and stored in the field; onPostExecute and the
                // filter runnables posted by updateNumberDisplay read it on the UI thread.
                searchAdapter = new SearchResultAdapter(context, contacts);

            } catch (JsonSyntaxException e2) {
                e2.printStackTrace();
            }


            return null;
        }

        protected void onPostExecute(ArrayList<CallLogItem> arrayList) {
            showContacts(arrayList);
        }

        /**
         * Attaches the adapter to the search list; nothing changes if the load produced no
         * adapter.
         */
        protected void showContacts(ArrayList<CallLogItem> arrayList) {
            super.onPostExecute(arrayList);
            System.out.println(">>>> loading finished got contacts>>>>>>>");
            try {
                if (searchAdapter != null) {
                    searchResults.setAdapter(searchAdapter);
                    searchAdapter.notifyDataSetChanged();
                    // Digits typed before the list loaded, or kept from an earlier view, filter it.
                    if (dialedNumber.trim().length() > 0)
                        updateNumberDisplay();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
