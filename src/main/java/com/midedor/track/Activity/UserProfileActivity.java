/*
 * Shows one phone contact's profile: a header with photo or initials tile and name, four action
 * buttons (call, message, email, directions), and a two-page pager with detail and call-log
 * fragments that stays in step with a radio-button tab bar. onCreate resolves the contact id from
 * the launching intent, either passed directly or looked up by phone number, and then builds the
 * views. The last step of setupViews starts ContactLoaderTask, which fills the phone, email and
 * address lists in the background and then redraws the header. Action buttons and menu items read
 * those lists. Blocked numbers and a saved contact list are kept as Gson JSON in
 * PreferenceManager.
 */
package com.midedor.track.Activity;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.midedor.track.CustomViews.CustomTextView;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.Fragments.CallLogFragment;
import com.midedor.track.Fragments.UserProfileFragment;
import com.midedor.track.Model.ContactDetail;
import com.midedor.track.Model.PhoneContact;
import com.midedor.track.R;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.Utils.PermissionHelper;
import com.midedor.track.ads.AdManager;
import com.midedor.track.contacts.ContactEntry;
import com.midedor.track.contacts.ContactsFetcher;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These three lists are null until ContactLoaderTask's background work assigns them, so every
     * reader in showActionDialog checks for null first.
     */
    private ArrayList<ContactDetail> contacts;
    private ArrayList<ContactDetail> emails;
    private ArrayList<ContactDetail> addresses;
    /**
     * The tile fields are set in setupViews and must exist before setActionIcon or setLetterAvatar
     * run; tileColors is recycled in onDestroy.
     */
    private LetterTileProvider tileFactory;
    private int tileSize;
    private TypedArray tileColors;

    private ImageView profileImage;
    private ImageView profileBanner;
    private TextView nameText;
    private LinearLayout callLayout, msgLayout, emailLayout, directionLayout;
    private RadioGroup tabRadios;
    private ViewPager viewPager;
    private RadioButton callLogRadio, detailRadio;
    private View appBarLayout;

    /**
     * Starts as "" and stays "" when the "From" extra is neither "Contact" nor "CallHistory"; it
     * becomes null when a lookup by number finds nothing.
     */
    public String contactId = "";
    public String displayName = "";
    public String photoUri = "";
    /**
     * Holds the raw number from the intent and is the fallback target for call, message and block
     * when the contact has no phone rows.
     */
    public String contactNumber;

    /**
     * Gson needs these TypeTokens to deserialize the stored JSON arrays into typed generic lists,
     * since List<PhoneContact>.class cannot be written.
     */
    Type blockedListType = new com.google.gson.reflect.TypeToken<List<PhoneContact>>() {
    }.getType();
    Type savedListType = new com.google.gson.reflect.TypeToken<List<ContactEntry>>() {
    }.getType();

    private Toolbar toolbar;
    private ImageView callIcon, msgIcon, emailIcon, directionIcon;
    private PermissionHelper permissionChecker;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdetail_activity);
        // Both helpers are created before anything else reads them: lookupContactId needs the
        // permission checker, and the loader started from setupViews needs the repository.
        permissionChecker = new PermissionHelper(this);
        contactRepository = new ContactsFetcher(this);


        // The support action bar must be installed before setupViews and the menu callbacks run,
        // as setupToolbar enables the Up arrow on it.
        setupToolbar();

        adManager = AdManager.getInstance(this);
        adManager.showInterstitialRandomly(5);

        // The intent must carry a "From" extra, because equalsIgnoreCase is called on it directly.
        String from = getIntent().getStringExtra("From");
        if (from.equalsIgnoreCase("Contact")) {
            contactId = getIntent().getStringExtra("contactID");
            contactNumber = getIntent().getStringExtra("contactNumber");
            // When no id is passed, a toast appears and the id is recovered from the number, if
            // one was given, through the PhoneLookup table.
            if (contactId == null || contactId.equalsIgnoreCase("")) {
                Toast.makeText(this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();
                if (contactNumber != null && !contactNumber.equalsIgnoreCase(""))
                    contactId = lookupContactId(contactNumber);
            }

        } else if (from.equalsIgnoreCase("CallHistory")) {
            // Call-history entries carry only a number, so the id always comes from
            // lookupContactId and is null for numbers that match no saved contact.
            contactNumber = getIntent().getStringExtra("contactNumber");
            contactId = lookupContactId(contactNumber);
        }

        // Runs last because it starts ContactLoaderTask, which queries by contactId; the id must
        // already be resolved.
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // The tile colors from setupViews serve the action dialogs until the screen closes.
        tileColors.recycle();
        super.onDestroy();
    }

    /**
     * Resolves a phone number to a contact id. It returns null for an empty number, a missing
     * contacts permission, no match or any exception, and shows a toast only in the permission
     * case.
     */
    private String lookupContactId(String contactNumber) {
        if (TextUtils.isEmpty(contactNumber)) {
            return null;
        }

        try {
            if (permissionChecker.checkContactsPermission())

            {
                // PhoneLookup matches the number the way the contacts provider does, so
                // differently formatted versions of one number can resolve to the same contact;
                // Uri.encode keeps characters such as '+' and '#' intact in the path.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(contactNumber));
                Cursor cursor = getContentResolver().query(
                        uri,
                        new String[]{ContactsContract.Contacts._ID},
                        null, null, null);

                if (cursor != null) {
                    // Only the first matching row is used, so a number stored on several contacts
                    // resolves to whichever one the provider returns first.
                    if (cursor.moveToFirst()) {
                        String contactId = cursor.getString(
                                cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        cursor.close();
                        return contactId;
                    } else {
                        cursor.close();
                    }
                }
            } else

            {
                Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Shared between the background queries in ContactLoaderTask and onPostExecute, which reads
     * contactName and photoUri from it after the three queries have run.
     */
    ContactsFetcher contactRepository;

    /**
     * Builds the whole screen in dependency order: tile resources first, then the pager, then the
     * views, then icons, the header, the two listeners, and last the loader.
     */
    private void setupViews() {
        tileFactory = new LetterTileProvider(UserProfileActivity.this);
        tileSize = UserProfileActivity.this.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // The TypedArray stays open for the activity's lifetime, because setActionIcon reads
        // colors from it again each time an action dialog opens.
        tileColors = UserProfileActivity.this.getResources().obtainTypedArray(R.array.letter_tile_colors);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager owns the two fragments; its page index is the shared state that the two
        // listeners below keep in step with the radio buttons.
        ProfilePagerAdapter adapter =
                new ProfilePagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        profileImage = (ImageView) findViewById(R.id.ivProfile);
        profileBanner = (ImageView) findViewById(R.id.ivProfileBanner);
        nameText = (TextView) findViewById(R.id.txtname);
        callLayout = (LinearLayout) findViewById(R.id.lyt_call);
        msgLayout = (LinearLayout) findViewById(R.id.lyt_msg);
        emailLayout = (LinearLayout) findViewById(R.id.lyt_email);
        directionLayout = (LinearLayout) findViewById(R.id.lyt_direction);

        callLogRadio = (RadioButton) findViewById(R.id.rdoCallLog);
        detailRadio = (RadioButton) findViewById(R.id.rdoDetail);

        callLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        directionLayout.setOnClickListener(this);

        callIcon = (ImageView) findViewById(R.id.img_call);
        msgIcon = (ImageView) findViewById(R.id.img_msg);
        emailIcon = (ImageView) findViewById(R.id.img_email);
        directionIcon = (ImageView) findViewById(R.id.img_direction);
        tabRadios = (RadioGroup) findViewById(R.id.myCustomTabRadios);

        // The four type strings must match the case labels in setActionIcon, or the icon falls
        // back to the default user thumbnail.
        setActionIcon(callIcon, "Call");
        setActionIcon(msgIcon, "Msg");
        setActionIcon(emailIcon, "Email");
        setActionIcon(directionIcon, "Direction");

        // At this point displayName and photoUri are both "", so the initials branch runs with
        // [""]; array[0] is empty, no image is set, and the layout's default image stays until the
        // loader redraws the header.
        loadHeader(displayName, photoUri);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the detail page and any other page is the call log; setChecked fires
                // the radio listener below, which sets the same page again and applies the text
                // styling.
                if (position == 0) {
                    detailRadio.setChecked(true);
                } else {
                    callLogRadio.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Selecting a tab moves the pager and restyles both buttons: blue bold for the chosen one,
        // light black normal for the other.
        tabRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the call-log button, including -1 when the group is
                // cleared, takes the detail branch and moves to page 0.
                int id = group.getCheckedRadioButtonId();
                if (id == R.id.rdoCallLog) {
                    System.out.println(">>>> rdoCallLog selected;;;;;;");

                    viewPager.setCurrentItem(1);

                    callLogRadio.setTextColor(getResources().getColor(R.color.blue));
                    detailRadio.setTextColor(UserProfileActivity.this.getResources().getColor(R.color.light_black));
                    callLogRadio.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    detailRadio.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                } else {
                    System.out.println(">>>> rdoCallLog userDetail selected;;;;;;");

                    viewPager.setCurrentItem(0);

                    detailRadio.setTextColor(getResources().getColor(R.color.blue));
                    callLogRadio.setTextColor(UserProfileActivity.this.getResources().getColor(R.color.light_black));
                    callLogRadio.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    detailRadio.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                }
            }
        });

        // Started after all views and listeners exist, because onPostExecute writes into
        // profileImage and nameText.
        new ContactLoaderTask().execute();
    }

    /**
     * An empty or null photoUri draws an initials tile directly. Otherwise the photo is requested,
     * and the tile is drawn only when the request calls back through onError().
     */
    private void loadHeader(final String name, String photoUri) {
        if (photoUri != null && !photoUri.equals("")) {
            Picasso.with(this)
                    .load(photoUri)
                    .into(profileImage, new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            try {
                                if (name != null) {
                                    String[] array = name.split(" ");
                                    // Tile index 6 is passed through as setLetterAvatar's
                                    // imageNum, the same value used by the immediate branch below.
                                    setLetterAvatar(array, 6, profileImage);
                                } else {
                                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception e) {
                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }


                    });
        } else {
            try {
                if (name != null) {
                    String[] array = name.split(" ");
                    setLetterAvatar(array, 6, profileImage);
                } else {
                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        }


        // The name is set on every path, whether the image comes from the photo, a tile or the
        // default drawable, and before any photo request calls back.
        nameText.setText(name);
    }


    /**
     * An index of -1 marks a placeholder row: title only, with no subtitle and no click handling.
     * Rows after the first (index >= 1) get a 35 px top gap. subtitle must not be null.
     */
    private void addContactRow(LinearLayout parentLayout, int index, String title, String subtitle, final String action, String route) {
        // Each row is a vertical pair: the title, which is also the value passed to the action,
        // and an optional label below it.
        LinearLayout rowLayout = new LinearLayout(this);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contactParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        if (index >= 1) {
            contactParams.setMargins(0, 35, 0, 0);

        }
        rowLayout.setLayoutParams(contactParams);
        final CustomTextView titleView = new CustomTextView(this);
        titleView.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        titleView.setText(title);
        titleView.setTextSize(18);
        // A row with no subtitle gets a 5 px top margin on the title to take the place of the
        // missing second line.
        if (subtitle.equalsIgnoreCase("")) {
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            titleParams.setMargins(0, 5, 0, 0);
            titleView.setLayoutParams(titleParams);
        }
        rowLayout.addView(titleView);
        if (index != -1) {
            CustomTextView subTitleView = new CustomTextView(this);
            subTitleView.setFont(getResources().getString(R.string.font_montserrat_light));
            subTitleView.setText(subtitle);

            // An empty label still adds a subtitle view, but as GONE, so it takes no space.
            if (subtitle.equalsIgnoreCase("")) {
                subTitleView.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                subtitleParams.setMargins(0, -5, 0, 0);
                subTitleView.setLayoutParams(subtitleParams);
            }
            rowLayout.addView(subTitleView);
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title's text is read at click time and passed to the action; an action
                    // string that matches no case, such as the "" used by placeholder rows, does
                    // nothing.
                    switch (action) {
                        case "Call":
                            CallUtils.callNumber(UserProfileActivity.this, titleView.getText().toString());
                            break;
                        case "Msg":
                            CallUtils.sendSms(UserProfileActivity.this, titleView.getText().toString());
                            break;
                        case "Email":
                            CallUtils.sendEmail(UserProfileActivity.this, titleView.getText().toString());
                            break;
                        case "Address":
                            CallUtils.openMap(UserProfileActivity.this, titleView.getText().toString());
                            break;
                        case "Block":
                            blockContact(titleView.getText().toString());
                            break;
                    }
                }
            });
        }
        parentLayout.addView(rowLayout);
    }


    /**
     * Draws an action icon over a colored square tile, with the color chosen from the
     * letter_tile_colors array by type.
     */
    private void setActionIcon(ImageView actionImage, String type) {
        try {
            Bitmap actionIcon;
            Resources res = this.getResources();
            // Index 2 is used only by "Email", the one case that does not overwrite it; Call takes
            // 6, Msg takes 4, and Direction and unknown types take 0.
            int colorPosition = 2;
            switch (type) {
                case "Call":
                    actionIcon = BitmapFactory.decodeResource(res, R.drawable.ic_phone_receiver);
                    colorPosition = 6;
                    break;
                case "Msg":
                    actionIcon = BitmapFactory.decodeResource(res, R.drawable.ic_message);
                    colorPosition = 4;
                    break;
                case "Email":
                    actionIcon = BitmapFactory.decodeResource(res, R.drawable.ic_email);
                    break;
                case "Direction":
                    actionIcon = BitmapFactory.decodeResource(res, R.drawable.ic_direction);
                    colorPosition = 0;
                    break;
                default:
                    actionIcon = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
                    colorPosition = 0;
            }

            // If the array has no color at the chosen index, TypedArray.getColor returns the
            // lightgrey resource instead.
            actionImage.setImageBitmap(tileFactory.drawBitmapTile(tileSize, tileSize, tileColors.getColor(colorPosition, getResources().getColor(R.color.lightgrey)), actionIcon));

        } catch (Exception e) {
            e.printStackTrace();
            // Any decoding or drawing failure leaves the default user image in place of the tile.
            actionImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    private void setupToolbar() {
        appBarLayout = findViewById(R.id.appbarlayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The empty title leaves only the Up arrow and the menu items in the toolbar.
        getSupportActionBar().setTitle("");
    }

    // Numbers get an image tile, names get a tile with their initials.
    private void setLetterAvatar(String[] array, int imageNum, ImageView target) {
        // Works on the words of a name split on single spaces; an empty array shows the default
        // image.
        if (array.length > 0) {
            try {
                if (array[0].length() > 0) {
                    char firstLetter = array[0].charAt(0);
                    // A first character that is a digit or '+' means the header holds a number,
                    // for example "+1 555" gives the image tile numbered by imageNum.
                    if (firstLetter >= '0' && firstLetter <= '9' || firstLetter == '+')
                        try {
                            target.setImageBitmap(tileFactory.drawImageTile("" + imageNum, tileSize, tileSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            target.setImageResource(R.drawable.ic_user_default_white);
                        }
                    else {
                        LetterTileProvider tileProvider = new LetterTileProvider(UserProfileActivity.this);
                        Bitmap letterTile;
                        // Two non-empty leading words give two initials, so "Ada Lovelace" becomes
                        // "AL"; "Ada  Lovelace" with a double space splits to ["Ada", "",
                        // "Lovelace"] and gives only "A".
                        if (array.length >= 2 && array[0].length() > 0 && array[1].length() > 0) {
                            letterTile = tileProvider.drawLetterTile(String.valueOf(array[0].charAt(0)) + String.valueOf(array[1].charAt(0)), imageNum + "", tileSize, tileSize);
                        } else {
                            // array[0] is known to be non-empty here because of the earlier length
                            // check, so a single-word name such as "Ada" always ends in this
                            // branch with "A".
                            if (array[0] != null && array[0].length() > 0) {
                                letterTile = tileProvider.drawLetterTile(String.valueOf(array[0].charAt(0)), imageNum + "", tileSize, tileSize);
                            } else if (array[1] != null && array[1].length() > 0) {
                                array[1].replaceAll(" ", "");
                                letterTile = tileProvider.drawLetterTile(String.valueOf(array[1].charAt(0)), imageNum + "", tileSize, tileSize);
                            } else
                                letterTile = tileProvider.drawLetterTile("##", imageNum + "", tileSize, tileSize);

                        }

                        target.setImageBitmap(letterTile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                target.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            target.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Chooses how to act on one kind of contact data. With more than one entry it shows a picker
     * dialog, with exactly one entry it acts at once, and with none it falls back to contactNumber
     * or shows a toast.
     */
    private void showActionDialog(String type) {
        final Dialog dialog = new Dialog(UserProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_detail_dialog);
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        LinearLayout linearData = (LinearLayout) dialog.findViewById(R.id.linear_data);
        ImageView actionIcon = (ImageView) dialog.findViewById(R.id.imgAction);

        switch (type) {
            case "Call":
                // The dialog is shown before its icon and rows are added, and since the rows are
                // added to live views they appear in the open dialog.
                if (contacts != null && contacts.size() > 1) {
                    dialog.show();
                    setActionIcon(actionIcon, "Call");
                    populateDialogList(linearData, "Call");
                } else if (contacts != null && contacts.size() > 0) {
                    CallUtils.callNumber(UserProfileActivity.this, contacts.get(0).getValue());
                } else if (contactNumber != null) {
                    CallUtils.callNumber(UserProfileActivity.this, contactNumber);
                } else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Msg":
                if (contacts != null && contacts.size() > 1) {
                    dialog.show();
                    setActionIcon(actionIcon, "Msg");
                    populateDialogList(linearData, "Msg");
                } else if (contacts != null && contacts.size() > 0) {
                    CallUtils.sendSms(UserProfileActivity.this, contacts.get(0).getValue());
                } else if (contactNumber != null) {
                    CallUtils.sendSms(UserProfileActivity.this, contactNumber);
                } else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Email":
                // Email and directions have no fallback number, so an empty or still-loading list
                // ends in a toast.
                if (emails != null && emails.size() > 1) {
                    dialog.show();
                    setActionIcon(actionIcon, "Email");
                    populateDialogList(linearData, "Email");
                } else if (emails != null && emails.size() > 0) {
                    CallUtils.sendEmail(UserProfileActivity.this, emails.get(0).getValue());
                } else
                    Toast.makeText(this, "No email address found.", Toast.LENGTH_SHORT).show();

                break;
            case "Direction":
                if (addresses != null && addresses.size() > 1) {
                    dialog.show();
                    setActionIcon(actionIcon, "Direction");
                    // The dialog type is "Address", not "Direction", because populateDialogList
                    // and addContactRow use the "Address" label for map actions.
                    populateDialogList(linearData, "Address");
                } else if (addresses != null && addresses.size() > 0) {
                    CallUtils.openMap(UserProfileActivity.this, addresses.get(0).getValue());
                } else {
                    Toast.makeText(this, "No address found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Block":
                if (contacts != null && contacts.size() > 1) {
                    dialog.show();
                    // Blocking reuses the Call icon, since setActionIcon has no "Block" case.
                    setActionIcon(actionIcon, "Call");
                    populateDialogList(linearData, "Block");
                } else if (contacts != null && contacts.size() > 0) {
                    blockContact(contacts.get(0).getValue());
                } else if (contactNumber != null) {
                    blockContact(contactNumber);
                } else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Asks before deleting; on confirmation it deletes every raw contact row linked to the contact
     * id, then removes the id from the saved list.
     */
    private void confirmDeleteContact(final String contactId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Contact");
        builder.setMessage("Delete this contact ?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
                            // Deleting by RawContacts.CONTACT_ID removes each account's raw
                            // contact merged into this contact, and the aggregate contact then
                            // goes with them.
                            ContentProviderOperation.Builder builderOperation = ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI);
                            String selectionClause = ContactsContract.RawContacts.CONTACT_ID + " = ?";
                            String[] args = new String[]{contactId};
                            builderOperation.withSelection(selectionClause, args);
                            operationList.add(builderOperation.build());
                            try {
                                getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
                                // The saved list is updated only after applyBatch returns without
                                // throwing, so a failed delete leaves it unchanged.
                                removeSavedContact(contactId);
                                Toast.makeText(UserProfileActivity.this, "Contact deleted successfully.", Toast.LENGTH_LONG).show();
                            } catch (RemoteException e) {
                                Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (OperationApplicationException e) {
                                Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        // Reached on success and on every failure path, so the dialog always
                        // closes after the Delete press.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Shares the contact as a vCard. The contact's LOOKUP_KEY is read by _ID and appended to
     * CONTENT_VCARD_URI; the display name becomes the share subject.
     */
    private void shareContact(String contactId) {
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(contactId)}, null);
        // With no matching row, for example a null or deleted id, nothing is shared and the cursor
        // is just closed.
        if (cursor.moveToFirst()) {
            String lookupKey = cursor.getString(0);
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/x-vcard");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, displayName);

            startActivity(shareIntent);
        }
        cursor.close();
    }

    private void editContact(String contactId) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setData(Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactId));
        // Opens the system contact editor for this id under request code 1001.
        startActivityForResult(intent, 1001);
    }

    /**
     * Reads the saved contact list from preferences; an empty stored string or any parse failure
     * gives an empty list instead of an exception.
     */
    private ArrayList<ContactEntry> loadSavedContacts() {
        ArrayList<ContactEntry> savedContacts = new ArrayList<>();
        try {
            if (!PreferenceManager.getContactListData().equals("")) {
                savedContacts = new com.google.gson.Gson().fromJson(PreferenceManager.getContactListData(), savedListType);
            } else {
                savedContacts = new ArrayList<>();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            savedContacts = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            savedContacts = new ArrayList<>();
        }

        return savedContacts;
    }

    /**
     * Removes the first saved entry whose id matches without regard to case, then writes the whole
     * list back even when nothing matched.
     */
    private void removeSavedContact(String contactId) {
        ArrayList<ContactEntry> list = loadSavedContacts();

        for (int i = 0; i < list.size(); i++) {
            if (contactId.equalsIgnoreCase(list.get(i).getContactId())) {
                list.remove(i);
                break;
            }
        }
        // The full list is serialized again, so this write replaces the whole stored value, not
        // just one entry.
        String value = new com.google.gson.Gson().toJson(list);
        PreferenceManager.setContactListData(value);
    }

    /**
     * Blocked entries reuse PhoneContact fields: address holds only the digits, last name the raw
     * number, first name the contact id, phone number the photo URI, and email the display name.
     * If the stored list is empty or cannot be read, a new list is started and written over it.
     */
    private void blockContact(String number) {
        // Read, append and write back: the stored JSON list is parsed, the new entry is added
        // unless already there, and the whole list is saved again.
        ArrayList<PhoneContact> toBlockList = new ArrayList<>();
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                toBlockList = new com.google.gson.Gson().fromJson(PreferenceManager.getBlockedContacts(), blockedListType);
            } else {
                toBlockList = new ArrayList<>();
            }
        } catch (Exception e) {
            toBlockList = new ArrayList<>();
        }

        // Keeps digits only, so "(555) 010-2000" is stored as "5550102000". An international number
        // keeps its national digits, as calls reach the block check without the country code.
        String address = PhoneContact.national(number);

        PhoneContact phoneContact = new PhoneContact();
        phoneContact.setAddress(address);
        // contactId, photoUri and displayName come from this screen's fields, so they describe the
        // open profile whichever of its numbers is being blocked.
        phoneContact.setLastName(number);
        phoneContact.setFirstName(contactId);
        phoneContact.setPhoneNumber(photoUri);
        phoneContact.setEmail(displayName);

        // The duplicate check uses PhoneContact's equals, so what counts as already blocked
        // depends on which fields that method compares.
        if (!toBlockList.contains(phoneContact)) {
            toBlockList.add(phoneContact);
            Toast.makeText(UserProfileActivity.this, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(UserProfileActivity.this, "Contact already blocked.", Toast.LENGTH_SHORT).show();


        for (PhoneContact c : toBlockList) {
            Log.d("UserProfile", "blockContact: " + c);
        }

        // The list is written back in both cases, so a stored value that could not be read is
        // replaced even when the number was already blocked.
        String value = new com.google.gson.Gson().toJson(toBlockList);

        PreferenceManager.setBlockedContacts(value);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the four action layouts set up in setupViews to showActionDialog by type
        // name.
        switch (v.getId()) {
            case R.id.lyt_call:
                showActionDialog("Call");
                break;
            case R.id.lyt_msg:
                showActionDialog("Msg");
                break;
            case R.id.lyt_email:
                showActionDialog("Email");
                break;
            case R.id.lyt_direction:
                showActionDialog("Direction");
                break;
        }
    }

    /**
     * Fills the picker with one row per entry, whose value is the row title and whose label is the
     * subtitle, each bound to the given action.
     */
    private void populateDialogList(LinearLayout container, String type) {
        switch (type) {
            case "Call":
                if (contacts.size() > 0) {
                    for (int i = 0; i < contacts.size(); i++) {
                        // The loop index goes to addContactRow as the row index, so row 0 gets no
                        // top gap and each later row gets 35 px.
                        addContactRow(container, i, contacts.get(i).getValue(), contacts.get(i).getLabel(), "Call", "Dialog");

                    }
                } else
                    addContactRow(container, -1, "No Contact Found.", "", "", "Dialog");

                break;
            case "Msg":
                if (contacts.size() > 0) {
                    for (int i = 0; i < contacts.size(); i++) {
                        addContactRow(container, i, contacts.get(i).getValue(), contacts.get(i).getLabel(), "Msg", "Dialog");

                    }
                } else
                    addContactRow(container, -1, "No Contact Found.", "", "", "Dialog");
                break;
            case "Email":
                if (emails.size() > 0) {
                    for (int i = 0; i < emails.size(); i++) {
                        addContactRow(container, i, emails.get(i).getValue(), emails.get(i).getLabel(), "Email", "Dialog");

                    }
                } else
                    addContactRow(container, -1, "No Email Found.", "", "", "Dialog");
                break;
            case "Address":
                if (addresses.size() > 0) {
                    for (int i = 0; i < addresses.size(); i++) {
                        addContactRow(container, i, addresses.get(i).getValue(), addresses.get(i).getLabel(), "Address", "Dialog");

                    }
                } else
                    addContactRow(container, -1, "No Address Found.", "", "", "Dialog");
                break;
            case "Block":
                if (contacts.size() > 0) {
                    for (int i = 0; i < contacts.size(); i++) {
                        addContactRow(container, i, contacts.get(i).getValue(), contacts.get(i).getLabel(), "Block", "Dialog");

                    }
                } else
                    addContactRow(container, -1, "No Contact Found.", "", "", "Dialog");

                break;
        }
    }

    /**
     * Two fixed pages, with no connection to the activity's data beyond the fragments the pager
     * creates.
     */
    public class ProfilePagerAdapter extends FragmentPagerAdapter {

        private Context context;

        public ProfilePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
            // for that position yet, so each page is usually built once.
            return (position == 0) ? new UserProfileFragment() : new CallLogFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 and 1 leave the title null.
            String title = null;
            switch (position) {
                case 0:
                    title = "title 1";
                    break;
                case 1:
                    title = "title 2";
                    break;

            }
            return title;
        }
    }

    /**
     * Loads the contact's phones, emails and postal addresses off the main thread, then updates
     * the header on the main thread.
     */
    public class ContactLoaderTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // All three queries use contactId, which may be "" or null when onCreate could not
            // resolve a contact.
            contacts = contactRepository.getPhones(contactId);
            emails = contactRepository.getEmails(contactId);
            addresses = contactRepository.getPostalAddresses(contactId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // displayName and photoUri are updated before loadHeader, and blockContact and
            // shareContact later read these same fields.
            displayName = contactRepository.contactName;
            photoUri = contactRepository.photoUri;
            loadHeader(displayName, photoUri);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen; the other items act on the current contactId or open the block
        // picker.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_block:
                showActionDialog("Block");
                break;
            case R.id.menu_delete:
                // Delete, edit and share pass contactId as it stands, which may be "" or null when
                // onCreate found no contact.
                confirmDeleteContact(contactId);
                break;
            case R.id.menu_edit:
                editContact(contactId);
                break;
            case R.id.menu_share:
                shareContact(contactId);
                break;
        }
        // Every item, including Up after finish(), also goes through the superclass handler, and
        // its result is returned.
        return super.onOptionsItemSelected(item);
    }


}
