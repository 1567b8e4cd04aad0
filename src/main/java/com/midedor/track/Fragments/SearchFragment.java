/*
 * Looks up a phone number typed in the search bar and shows a profile card with name, carrier,
 * location and avatar. A search action clears the per-search state and calls searchNumber, which
 * first tries a contact list stored as JSON in preferences. When no entry matches, lookupNumber
 * sends an online request whose reply reaches the NumberLookupClient listener; the listener picks
 * a JSON parser by apiName and passes name and carrier to setSearchData. Every search also asks
 * SimDataReader for a location and writes it to the history row keyed by searchId. Response
 * handlers set hasProfileImage, profileImageUrl and hasLocation before setSearchData reads them,
 * so that order matters.
 */
package com.midedor.track.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.midedor.track.Activity.SearchHistoryActivity;
import com.midedor.track.CustomViews.EditTextBackEvent;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.CustomViews.ZoomTouchListener;
import com.midedor.track.Model.AppSettings;
import com.midedor.track.R;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.Utils.NetworkChecker;
import com.midedor.track.Utils.NumberLookupClient;
import com.midedor.track.Utils.PermissionHelper;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.Utils.SimDataReader;
import com.midedor.track.ads.AdManager;
import com.midedor.track.contacts.ContactEntry;
import com.midedor.track.database.AppDatabase;
import com.midedor.track.hbb20.CountryCodePicker;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {
    /**
     * Public and static, so code holding no reference to this fragment can post to it. Each
     * onCreateView replaces it, so messages reach the handler of the most recently created view.
     */
    public static Handler handler;
    private final String shareText = "Check out the number 1 caller Id app which gives all correct information of contact including Name and Photo. \\n https://play.google.com/store/apps/details?id=com.midedor.track";
    private EditTextBackEvent searchBar;
    private TextView nameText, noDataText, locationText, simCardText, phoneNumberText;
    private Context context;
    private CircleImageView profileImage;
    private CardView profileLayout, fullImageLayout;
    private LinearLayout profileCard;
    /**
     * lookupAllowed holds the latest connectivity check. hasLocation and hasProfileImage are set
     * by the response and location callbacks and then read by setSearchData. searchDataSet turns
     * true once any result reaches setSearchData.
     */
    private boolean lookupAllowed = false, hasLocation = false, hasProfileImage = false, searchDataSet = false;
    private NetworkChecker networkChecker;
    private ImageView clearButton, fullProfileImage, closeImage;
    private ProgressBar searchProgress, photoLoadProgress;
    /**
     * profileImageUrl is filled from a response before setSearchData loads it and is cleared at
     * the start of every search. searchId links the history row written for a search to the later
     * location update.
     */
    private String lastCarrier = "", lastName = "", searchId = "", profileImageUrl = "";
    private boolean nameResolved = false, imageResolved = false;
    private NumberLookupClient lookupApi;
    private CountryCodePicker countryPicker;
    private SimDataReader locationLookup;
    private AppDatabase searchHistoryDb;
    private AdManager adHelper;
    private PermissionHelper permissionHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaced by getActivity() in onCreateView. The handler and the onError toast use
        // whichever value is current.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.searchfragment, null);
        networkChecker = new NetworkChecker(getContext());

        locationLookup = new SimDataReader(getContext());
        lookupApi = new NumberLookupClient();
        adHelper = AdManager.getInstance(getContext());
        searchHistoryDb = AppDatabase.getInstance(getContext());
        permissionHelper = new PermissionHelper(getContext());
        // Set before any lookup can start, so no response arrives without a listener. Every branch
        // of onResult ends either in setSearchData or in the no-data state: card hidden, message
        // shown, progress hidden.
        lookupApi.setListener(new NumberLookupClient.LookupListener() {
            public void onComplete(int code, String message, String extra) {

            }

            @Override
            public void onResult(int statusCode, Header[] headers, byte[] response, String number, String extra, int type, String apiName) {
                // Decoded with the platform default charset.
                String resp = new String(response);
                try {
                    System.out.println(">>> response from ::::" + apiName);
                    Log.d("Responce", "Data Responce :- " + resp);
                    JSONObject responce = new JSONObject(resp);
                    // Accepted only when status.code is 0. It takes the first element of the data
                    // array, and a missing field throws into the outer catch, which shows the
                    // no-data state.
                    if (apiName.equalsIgnoreCase("whosthat") && responce.getJSONObject("status").getInt("code") == 0) {
                        JSONObject info = null;
                        info = responce.getJSONArray("data").getJSONObject(0);
                        String name = info.getString("title");
                        String carrier = info.getString("carrier");
                        setSearchData(name, carrier);
                    } else if (apiName.equalsIgnoreCase("our_api_responce") && responce.getString("status_code").equalsIgnoreCase("1")) {

                        // status_code is compared as the string "1". A non-empty image URL sets
                        // hasProfileImage before setSearchData runs, so the photo is loaded
                        // instead of an initials tile; an image value of "" gives initials.
                        JSONObject info = responce.getJSONObject("info");
                        String fetchedName = info.getString("name");
                        String imageUrl = info.getString("image");
                        String carrier = info.getString("carrier");
                        profileImageUrl = imageUrl;
                        hasProfileImage = imageUrl.length() > 0;
                        setSearchData(fetchedName, carrier);
                    } else if (apiName.equalsIgnoreCase("showcaller_api_responce")) {
                        try {
                            // This branch has no status check. Carrier is always empty here, so
                            // setSearchData hides the SIM card line.
                            String name = responce.getString("name");
                            String profileLink = responce.getString("image");
                            String carrier = "";
                            profileImageUrl = profileLink;
                            hasProfileImage = profileLink.length() > 0;
                            setSearchData(name, carrier);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            profileLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();

                            searchProgress.setVisibility(View.GONE);
                        }
                    } else if (apiName.equalsIgnoreCase(lookupApi.primaryApiName)) {
                        try {
                            JSONObject respObj = new JSONObject(resp);
                            String name = respObj.getString("name");
                            String carrier = "";
                            String address = respObj.getString("address");
                            // getString turns a JSON null into the text "null", which is why that
                            // text counts as no address.
                            if (address != null && !address.equalsIgnoreCase("null")) {
                                locationText.setText(address);
                                hasLocation = true;
                            }
                            // The address text and hasLocation are set first, so setSearchData's
                            // hasLocation check shows the location row.
                            setSearchData(name, carrier);
                            // This calls the listener's own onComplete, whose body is empty.
                            onComplete(0, number, extra);
                        } catch (Exception e) {
                            profileLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();

                            searchProgress.setVisibility(View.GONE);
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "No data found", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Reached for an unknown apiName, and also for a known one whose status
                        // check failed.
                        profileLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();

                        searchProgress.setVisibility(View.GONE);
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "No data found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    // Catches body parse failures and exceptions thrown inside setSearchData.
                    e.printStackTrace();
                    profileLayout.setVisibility(View.GONE);
                    searchProgress.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "No data found", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(String message, int type, String number, String extra) {
                // A failed request ends the search in the same no-data state.
                profileLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                Toast.makeText(context, "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
                searchProgress.setVisibility(View.GONE);
            }
        });
        initViews(view);
        // Overwrites the context saved in onAttach with the activity, which the handler's map and
        // toast calls use.
        context = getActivity();
        // Location responses (what 1010, obj the message's JSON) come from the push extender: an
        // accept opens the sent coordinates on the map, a decline is told.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Other message codes are ignored.
                if (msg.what == 1010) {
                    try {
                        JSONObject response = new JSONObject((String) msg.obj);
                        if (response.getBoolean("flag")) {
                            // Latitude and longitude are joined with a comma, for example "12.9"
                            // and "77.6" become "12.9,77.6".
                            CallUtils.openMap(context, response.getString("latitude") + "," + response.getString("longitude"));
                        } else {
                            Toast.makeText(context, response.getString("name") + " declined your request to track location.", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A malformed message is only logged, and nothing is shown.
                        e.printStackTrace();
                    }
                }
            }
        };
        return view;
    }

    private void initViews(View view) {
        clearButton = (ImageView) view.findViewById(R.id.clear_btn);
        searchBar = (EditTextBackEvent) view.findViewById(R.id.search_bar_text);
        profileLayout = (CardView) view.findViewById(R.id.profileLayout);
        searchProgress = (ProgressBar) view.findViewById(R.id.searchProgress);
        fullProfileImage = (ImageView) view.findViewById(R.id.imgFullProfilePic);
        closeImage = (ImageView) view.findViewById(R.id.imgClose);
        fullImageLayout = (CardView) view.findViewById(R.id.fullImageLayout);

        // Set up with enabled false and scale bounds of 1.0 to 2.0 before it is attached to the
        // full-size image.
        ZoomTouchListener touchListener = new ZoomTouchListener();
        touchListener.enabled = false;
        touchListener.minScale = 1.0f;
        touchListener.maxScale = 2.0f;
        fullProfileImage.setOnTouchListener(touchListener);
        photoLoadProgress = (ProgressBar) view.findViewById(R.id.photoLoadProgress);
        noDataText = (TextView) view.findViewById(R.id.txtNoData);
        profileImage = (CircleImageView) view.findViewById(R.id.imgProfile);
        nameText = (TextView) view.findViewById(R.id.txtName);
        profileCard = (LinearLayout) view.findViewById(R.id.profileCard);
        locationText = (TextView) view.findViewById(R.id.txtLocation);
        phoneNumberText = (TextView) view.findViewById(R.id.txtPhoneNumber);
        simCardText = (TextView) view.findViewById(R.id.txtSimCardName);
        countryPicker = (CountryCodePicker) view.findViewById(R.id.spCountryPicker);
        // The picker is disabled, so the country always comes from the stored default and not from
        // the user.
        countryPicker.setEnabled(false);
        // When no default is stored, "91" is saved and used from then on.
        if (PreferenceManager.getDefaultCountryCode() == null
                || PreferenceManager.getDefaultCountryCode().equalsIgnoreCase("")) {
            PreferenceManager.setDefaultCountryCode("91");
        }
        try {
            // A stored value that is not an integer is only logged, and the picker keeps its
            // current country.
            countryPicker.setCountryForPhoneCode(Integer.parseInt(PreferenceManager.getDefaultCountryCode()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The cast needs the avatar's parent to be a RelativeLayout. Both sides are set on the
        // existing params object to 110 dp converted to pixels.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) profileImage.getLayoutParams();
        lp.width = lp.height = PreferenceManager.dpToPx(110);
        searchBar.setOnEditTextImeBackListener(new EditTextBackEvent.OnEditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent view, String text) {
                // Pressing back while the keyboard is open hides the profile area.
                profileLayout.setVisibility(View.GONE);
            }
        });
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                // Only the search action is handled and returns true, which stops the editor's
                // default action. Any other action returns false.
                boolean handled = false;
                switch (i) {
                    case EditorInfo.IME_ACTION_SEARCH: {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(profileLayout.getWindowToken(), 0);
                        profileImage.setImageResource(0);
                        noDataText.setVisibility(View.GONE);
                        searchProgress.setVisibility(View.VISIBLE);
                        // Clearing per-search fields before the lookup keeps old values out of the
                        // new result; a stale profileImageUrl with hasProfileImage true, for
                        // example, would make setSearchData load the previous photo.
                        lastName = "";
                        profileImageUrl = "";
                        hasProfileImage = false;
                        searchId = "";
                        nameResolved = false;
                        imageResolved = false;

                        // The typed text is trimmed, and the country code comes from the picker.
                        searchNumber(searchBar.getText().toString().trim(), countryPicker.getSelectedCountryCode());

                        handled = true;
                        break;
                    }
                }

                return handled;
            }
        });
        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // When the finger lifts, the previous result is cleared and the empty profile
                    // area is shown. Returning false leaves the touch to the EditText, so focus
                    // and cursor still work.
                    case MotionEvent.ACTION_UP: {
                        profileCard.setVisibility(View.GONE);
                        noDataText.setVisibility(View.GONE);
                        searchProgress.setVisibility(View.GONE);
                        profileLayout.setVisibility(View.VISIBLE);
                        nameText.setText("");
                        break;
                    }
                }
                return false;
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button has two roles: the clear icon while there is text, the history
                // icon when the bar is empty. Its click listener checks the same condition.
                if (charSequence.length() > 0) {
                    System.out.println(">>> onTextChanged 000::::" + charSequence);
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.setImageResource(R.drawable.ic_clear_black_24dp);
                } else {
                    System.out.println(">>> onTextChanged 111::::" + charSequence);
                    clearButton.setImageResource(R.drawable.ic_callhistory_select);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With text, it clears the bar and resets the result area. With an empty bar, it
                // opens the search history.
                if (searchBar.getText().toString().length() > 0) {
                    searchBar.setText("");
                    clearButton.setImageResource(R.drawable.ic_callhistory_select);
                    searchProgress.setVisibility(View.GONE);
                    profileCard.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    profileLayout.setVisibility(View.VISIBLE);
                    nameText.setText("");
                } else {
                    Intent intent = new Intent(getContext(), SearchHistoryActivity.class);
                    startActivity(intent);
                }
            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only when a response supplied a non-empty image URL.
                if (hasProfileImage) {
                    fullImageLayout.setVisibility(View.VISIBLE);
                    // Scale and translation return to identity each time the viewer opens, so an
                    // earlier zoom does not carry over.
                    fullProfileImage.setScaleX(1.0f);
                    fullProfileImage.setScaleY(1.0f);
                    fullProfileImage.setTranslationX(0);
                    fullProfileImage.setTranslationY(0);

                    Glide.with(getContext()).load(profileImageUrl).into(fullProfileImage);
                }
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullImageLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Renders a lookup result. It first shows the searched number, then either fills the card when
     * the name is usable or falls back to the no-data state. With country name code "AB", code
     * "12" and typed "345678", the number line reads "(AB) +12 345678".
     */
    private void setSearchData(String name, String carrier) {
        System.out.println(">>> setting search data:::::" + name);
        searchDataSet = true;
        String number = searchBar.getText().toString();
        if (number != null && number.length() > 0) {
            String countryCode = countryPicker.getSelectedCountryCode();
            String countryNumberCode = countryPicker.getSelectedCountryNameCode();

            phoneNumberText.setText("(" + countryNumberCode + ") +" + countryCode + " " + number);
            phoneNumberText.setVisibility(View.VISIBLE);
        } else {
            phoneNumberText.setVisibility(View.GONE);
        }
        // A name is usable when it is non-null, non-empty and not the text "null" that JSON nulls
        // become.
        if (name != null && name.length() > 0 && !name.equalsIgnoreCase("null")) {
            nameText.setText(name);
            // The initials tile is drawn only when there is no profile image to show.
            if (!hasProfileImage) {
                // Initials come from splitting on single spaces, so "Red Fox" gives "RF".
                String[] initialsToBeSet = name.split(" ");
                setInitialsAvatar(profileImage, initialsToBeSet);
            } else {
                Glide.with(getContext()).load(profileImageUrl).into(profileImage);
            }
            if (carrier != null && carrier.length() > 0) {
                simCardText.setText(carrier);
                simCardText.setVisibility(View.VISIBLE);
            } else {
                simCardText.setVisibility(View.GONE);
            }
            if (hasLocation) {
                locationText.setVisibility(View.VISIBLE);
            } else {
                locationText.setVisibility(View.GONE);
            }

            if (name == null || name.length() == 0 || name.equalsIgnoreCase("null")) {
                profileLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();

                searchProgress.setVisibility(View.GONE);
                if (getContext() != null) {
                    Toast.makeText(getContext(), "No data found.", Toast.LENGTH_LONG).show();
                }
            } else {
                noDataText.setVisibility(View.GONE);
                searchProgress.setVisibility(View.GONE);
                profileLayout.setVisibility(View.VISIBLE);
            }
            searchProgress.setVisibility(View.GONE);
            System.out.println(">>> set search data:::::" + name);
            profileCard.setVisibility(View.VISIBLE);
            // Count successful searches; the ad manager reacts on the second one
            PreferenceManager.putIntPref(getClass().getSimpleName(), PreferenceManager.getIntPref(getClass().getSimpleName()) + 1);

            // The check is for equality with 2, so refreshAds runs once, when the counter reaches
            // 2. The counter key is the class's simple name and is shared with the local-match
            // path in searchNumber.
            if (PreferenceManager.getIntPref(getClass().getSimpleName()) == 2) {
                adHelper.refreshAds();
            }
            if (profileLayout.getVisibility() == View.VISIBLE) {
                System.out.println(">>> Profile data visible");
            } else {
                System.out.println(">>> Profile data not visible");
            }
        } else {
            // An unusable name gets the gray default avatar and no card.
            nameText.setText(name);
            profileImage.setImageResource(R.drawable.ic_user_default_gray);
            profileCard.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
            searchProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a square tile 350 dp wide, in pixels, from up to two initials. Nothing is drawn, and
     * the progress stays as it is, when the first word is empty, as with a name that starts with a
     * space.
     */
    private void setInitialsAvatar(ImageView imgAvatar, String[] contactName) {
        Bitmap tempBitmap;
        int desiredSize = PreferenceManager.dpToPx(350);
        try {
            if (contactName[0].length() > 0) {
                LetterTileProvider tileProvider = new LetterTileProvider(getContext());
                if (contactName.length >= 2 && contactName[0].length() > 0 && contactName[1].length() > 0) {
                    try {
                        ArrayList<String> nameList = new ArrayList<>();
                        // Takes the first letter or digit of the first two words that start with
                        // one. For "Red -" the list holds only "R", so get(1) throws and the catch
                        // uses the raw first characters, giving "R-".
                        for (int i = 0; i < contactName.length && nameList.size() < 2; i++) {
                            if (!contactName[i].trim().equalsIgnoreCase("") && Character.isLetterOrDigit(contactName[i].trim().charAt(0))) {
                                nameList.add(String.valueOf(contactName[i].trim().charAt(0)));
                            }
                        }
                        tempBitmap = tileProvider.drawLetterTile(nameList.get(0) + nameList.get(1), "0", desiredSize, desiredSize);
                    } catch (Exception ex) {
                        tempBitmap = tileProvider.drawLetterTile(String.valueOf(contactName[0].charAt(0)) + String.valueOf(contactName[1].charAt(0)), "0", desiredSize, desiredSize);
                    }
                } else {
                    if (contactName[0] != null && contactName[0].length() > 0) {
                        // A single-word name gets a one-letter tile.
                        tempBitmap = tileProvider.drawLetterTile(String.valueOf(contactName[0].charAt(0)), "0", desiredSize, desiredSize);
                    } else {
                        if (contactName[1] != null && contactName[1].length() > 0) {
                            contactName[1].replaceAll(" ", "");
                            tempBitmap = tileProvider.drawLetterTile(String.valueOf(contactName[1].charAt(0)), "0", desiredSize, desiredSize);
                        } else {
                            tempBitmap = tileProvider.drawLetterTile("##", "0", desiredSize, desiredSize);
                        }
                    }
                }
                imgAvatar.setImageBitmap(tempBitmap);
                // The photo progress is hidden only when a tile was actually drawn.
                photoLoadProgress.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any failure falls back to the white default. A name of only spaces, for example,
            // splits into an empty array, and reading its first element throws.
            ex.printStackTrace();
            imgAvatar.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    public void searchNumber(String number, String countryCode) {
        // Each search gets a fresh id. The location callback below updates the history row with
        // this id, and on this path only a local match inserts such a row.
        searchId = UUID.randomUUID().toString();
        ArrayList<ContactEntry> contactEntries;
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Type type = new com.google.gson.reflect.TypeToken<ArrayList<ContactEntry>>() {
        }.getType();
        // Look in the locally saved contacts first, otherwise query the lookup API
        if (!PreferenceManager.getContactListData().equals("")) {
            // Gson returns null for a stored JSON null, and the null check below sends that case
            // to the online lookup.
            contactEntries = gson.fromJson(PreferenceManager.getContactListData(), type);
        } else {
            contactEntries = new ArrayList<>();
        }
        if (contactEntries != null) {
            if (contactEntries.size() > 0) {
                ContactEntry contactToFind = null;
                // An exception while matching falls back to the API lookup.
                try {
                    contactToFind = new ContactEntry();
                    contactToFind.setNationalNumber(number);
                    contactToFind.setCountryCode(countryCode);
                    for (int i = 0; i < contactEntries.size(); i++) {
                        System.out.println(">>>> checking numbers;;;;;");
                    }
                    // Matching relies on ContactEntry's equals, applied to a probe that carries
                    // only the national number and country code.
                    if (contactEntries.contains(contactToFind)) {
                        if (contactEntries.indexOf(contactToFind) != -1) {
                            System.out.println(">>> found number from phone::::;");
                            int index = contactEntries.indexOf(contactToFind);
                            String name = contactEntries.get(index).getDisplayName();
                            String carrier = contactEntries.get(index).getCarrier();
                            String city = contactEntries.get(index).getCity();
                            String state = contactEntries.get(index).getState();
                            String lastName = contactEntries.get(index).getLastName();

                            nameText.setText(name);
                            // This path formats the number as "(+12) - 345678", unlike the "(AB)
                            // +12 345678" form used in setSearchData.
                            phoneNumberText.setText("(+" + countryCode + ") - " + number);
                            // A missing city or state shows as the text "null", because
                            // concatenating a null string does that.
                            locationText.setText(city + "," + state);
                            simCardText.setText(carrier);
                            String[] initialsToBeSet = name.split(" ");
                            setInitialsAvatar(profileImage, initialsToBeSet);
                            profileCard.setVisibility(View.VISIBLE);
                            searchProgress.setVisibility(View.GONE);
                            // The history row takes the displayed location and carrier. Status 1
                            // and type 4 are stored as given.
                            AppSettings callHistoryItem = new AppSettings();
                            callHistoryItem.setId(searchId);
                            callHistoryItem.setName(name);
                            callHistoryItem.setLastName(lastName);
                            callHistoryItem.setImageUrl("");
                            callHistoryItem.setLocation(locationText.getText().toString());
                            callHistoryItem.setNumber(number);
                            callHistoryItem.setCarrier(simCardText.getText().toString());
                            callHistoryItem.setCountryCode(countryCode);
                            callHistoryItem.setStatus(1);
                            callHistoryItem.setTimestamp(String.valueOf(System.currentTimeMillis()));
                            callHistoryItem.setType(4);
                            searchHistoryDb.insertHistory(callHistoryItem);
                            // This counter is shared with setSearchData. Ads refresh only when it
                            // reaches 2, and an interstitial is requested at every multiple of 3,
                            // such as 3, 6 and 9.
                            PreferenceManager.putIntPref(getClass().getSimpleName(), PreferenceManager.getIntPref(getClass().getSimpleName()) + 1);

                            if (PreferenceManager.getIntPref(getClass().getSimpleName()) == 2) {
                                adHelper.refreshAds();
                            }
                            if (PreferenceManager.getIntPref(getClass().getSimpleName()) % 3 == 0) {
                                adHelper.showInterstitialRandomly(1);
                            }
                        }
                    } else {
                        lookupNumber(number);
                    }
                } catch (Exception ex) {
                    // Any exception while reading or matching the contacts falls back to the
                    // online lookup.
                    lookupNumber(number);
                }
            } else {
                System.out.println(">>>> checking numbers 1111;;;;;");
                lookupNumber(number);
            }
        } else {
            lookupNumber(number);
            System.out.println(">>>> checking numbers 2222;;;;;");
        }
        // Runs for every search, whichever path found the name, using the picker's current code.
        locationLookup.loadNumberData(number, countryPicker.getSelectedCountryCode().toString(), new SimDataReader.DataCallback() {
            @Override
            public void onName(String name) {

            }

            @Override
            public void onLocation(String location) {
                System.out.println(">>> location detail:::" + location);
                // A non-empty location is shown and saved to the history row for this searchId. An
                // empty one hides the row and clears hasLocation, so setSearchData keeps it
                // hidden.
                if (!location.equalsIgnoreCase("")) {
                    locationText.setText(location);
                    locationText.setVisibility(View.VISIBLE);
                    searchHistoryDb.updateLocation(searchId, location);
                    hasLocation = true;
                } else {
                    locationText.setText("");
                    locationText.setVisibility(View.GONE);
                    hasLocation = false;
                }

            }

            @Override
            public void onCity(String city) {

            }

            @Override
            public void onState(String state) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void lookupNumber(String number) {
        // The lookup runs only when the device is connected; otherwise no request is sent and the
        // search ends in the no-data state.
        lookupAllowed = networkChecker.isOnline();
        if (lookupAllowed) {
            try {
                // The final argument is passed unchanged. Results and failures arrive through the
                // listener set in onCreateView, and an exception thrown while starting the request
                // is only logged.
                lookupApi.lookup(getContext(), countryPicker.getSelectedCountryCode().toString(), number, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            profileLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
            searchProgress.setVisibility(View.GONE);
        }
    }
}
