/*
 * Builds a contact detail screen from the number, contact id, name and photo URI that the hosting
 * UserProfileActivity holds. onCreateView copies those values, then initViews finds the views,
 * draws the action icons, shows the section for the com.whatsapp package only when the contact has
 * a voice-call data row there, and starts loadContactDetails. With a contact id, LoadContactsTask
 * reads phones, emails and addresses off the main thread and onPostExecute renders them; without
 * one, a single phone row is built from the number. Each detail row gets a click handler that
 * dispatches on its action type to CallUtils or to blockContact, which keeps a JSON list of
 * blocked contacts in PreferenceManager.
 */
package com.midedor.track.Fragments;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midedor.track.Activity.UserProfileActivity;
import com.midedor.track.CustomViews.CustomTextView;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.Model.ContactDetail;
import com.midedor.track.Model.PhoneContact;
import com.midedor.track.R;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.Utils.PermissionHelper;
import com.midedor.track.contacts.ContactsFetcher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to show user detail page.
 */
public class UserProfileFragment extends Fragment {

    /**
     * Created in onCreateView. LoadContactsTask reads the three detail lists from it and then its
     * contactName and photoUri fields.
     */
    private ContactsFetcher contactRepository;
    /**
     * Copied from the activity. It feeds the three com.whatsapp actions and the single-row
     * fallback when there is no contact id.
     */
    private String phoneNumber = "";
    private UserProfileActivity activity;
    /**
     * The three detail lists are filled either by LoadContactsTask or by the fallback in
     * loadContactDetails. showContactDetails calls size() on each, so all three must be set before
     * it runs.
     */
    private ArrayList<ContactDetail> phoneDetails;
    private ArrayList<ContactDetail> emailDetails;
    private ArrayList<ContactDetail> addressDetails;
    private LinearLayout phoneContainer, emailContainer, addressContainer;
    private RelativeLayout emailRow, addressRow, whatsAppContainer, whatsAppTextRow, whatsAppVoiceRow, whatsAppVideoRow;
    private ImageView callIcon, emailIcon, addressIcon;
    /**
     * The tile drawer, tile size and colour array are only read by setActionIcon to draw the round
     * action icons.
     */
    private LetterTileProvider letterTileDrawer;
    private int letterTileSize;
    private TypedArray letterTileColors;
    private PermissionHelper permissionChecker;
    /**
     * Gson type token for List<PhoneContact>. blockContact uses it to parse the stored
     * blocked-contacts JSON back into a list.
     */
    Type blockedListType = new TypeToken<List<PhoneContact>>(){}.getType();
    /**
     * A null contactId is what makes loadContactDetails skip the background fetch and build rows
     * from the number alone.
     */
    private String contactId = "";
    private String displayName = "";
    private String photoUri = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.user_profile_detail_fragment, container, false);
        contactRepository = new ContactsFetcher(getActivity());
        // The cast ties this fragment to UserProfileActivity; any other host throws
        // ClassCastException here.
        activity = (UserProfileActivity) getActivity();
        phoneNumber = activity.contactNumber;
        contactId = activity.contactId;
        displayName = activity.displayName;
        photoUri = activity.photoUri;
        permissionChecker = new PermissionHelper(getContext());

        // Runs after the activity values are copied, because initViews uses contactId both for the
        // lookup and for loadContactDetails.
        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        letterTileDrawer = new LetterTileProvider(getContext());
        // The same pixel size is used for both width and height, so each action tile is square.
        letterTileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        letterTileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);
        emailContainer = (LinearLayout) rootView.findViewById(R.id.linear_email);
        emailRow = (RelativeLayout) rootView.findViewById(R.id.rel_email);
        addressContainer = (LinearLayout) rootView.findViewById(R.id.linear_address);
        whatsAppContainer = (RelativeLayout) rootView.findViewById(R.id.rel_whatsApp);
        addressRow = (RelativeLayout) rootView.findViewById(R.id.rel_address);
        phoneContainer = (LinearLayout) rootView.findViewById(R.id.linear_phone);
        callIcon = (ImageView) rootView.findViewById(R.id.img_call1);
        emailIcon = (ImageView) rootView.findViewById(R.id.img_email1);
        whatsAppTextRow = (RelativeLayout) rootView.findViewById(R.id.rel_whatsAppTextMessage);
        whatsAppVoiceRow = (RelativeLayout) rootView.findViewById(R.id.rel_whatsAppVoiceCall);
        whatsAppVideoRow = (RelativeLayout) rootView.findViewById(R.id.rel_whatsAppVideoCall);
        addressIcon = (ImageView) rootView.findViewById(R.id.img_address);
        phoneContainer = (LinearLayout) rootView.findViewById(R.id.linear_phone);

        // check if contact exist in whatsApp
        String contactExistInWhatsApp = findWhatsAppDataId(contactId, "vnd.android.cursor.item/vnd.com.whatsapp.voip.call");
        // findWhatsAppDataId returns null when no data row matches or when the query fails, so
        // either case hides the whole section.
        if(contactExistInWhatsApp == null){
            whatsAppContainer.setVisibility(View.GONE);
        }else {
            whatsAppContainer.setVisibility(View.VISIBLE);
        }

        // setActionIcon reads letterTileColors, so these three calls must come before the recycle
        // below.
        setActionIcon(callIcon, "Call");
        setActionIcon(emailIcon, "Email");
        setActionIcon(addressIcon, "Direction");
        // After recycle the TypedArray must not be read again, so any new icon must be drawn above
        // this line.
        letterTileColors.recycle();
        // Called only after every container is found, because the detail rows are added into those
        // containers.
        loadContactDetails();

        // open WhatsApp for a voice call
        whatsAppVoiceRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                System.out.println(">>> open whatsApp voice call:::"+phoneNumber);
                // Voice and video calls share openWhatsAppCall. Only the mime type passed in tells
                // them apart.
                openWhatsAppCall("vnd.android.cursor.item/vnd.com.whatsapp.voip.call");
            }
        });

        // open WhatsApp for a message
        whatsAppTextRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                System.out.println(">>> open whatsApp chat:::"+phoneNumber);
                openWhatsAppChat(phoneNumber);
            }
        });

        // open WhatsApp for a video call
        whatsAppVideoRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                System.out.println(">>> open whatsApp video call:::"+phoneNumber);
                openWhatsAppCall("vnd.android.cursor.item/vnd.com.whatsapp.video.call");
            }
        });
    }

    /**
     * Only a null contactId takes the fallback. An empty string is not null, so it still starts
     * the background task.
     */
    private void loadContactDetails() {
        if(contactId != null){
            new LoadContactsTask().execute();
        }else {
            // Fallback example: with number 5551234 and no id, the phone list holds one entry for
            // 5551234, and the email and address lists stay empty, so those sections show their
            // placeholders.
            phoneDetails = new ArrayList<ContactDetail>();
            phoneDetails.add(new ContactDetail(phoneNumber, 0, ""));
            emailDetails = new ArrayList<ContactDetail>();
            addressDetails = new ArrayList<ContactDetail>();
            showContactDetails(phoneNumber, phoneNumber);
        }

        if(phoneNumber != null){
        }
    }

    /**
     * Open WhatsApp for conversation
     *
     * @param mobileNumber given mobile number
     */
    private void openWhatsAppChat(String mobileNumber) {
        // An ACTION_SENDTO intent on an smsto: URI opens a conversation with the number.
        // setPackage limits the handler to com.whatsapp.
        String url = "smsto:" + mobileNumber;
        Uri uri = Uri.parse(url);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra("sms_body", "");
        sendIntent.setPackage("com.whatsapp");
        startActivity(sendIntent);
    }


    /**
     * Open WhatsApp for call and video call
     */
    private void openWhatsAppCall(String contactAction) {
        // The contact id is found again from the number through PhoneLookup, so this path does not
        // read the contactId field.
        String whatsAppContactId = findContactIdByPhone(phoneNumber);
        String dataId = findWhatsAppDataId(whatsAppContactId, contactAction);
        if (dataId != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_VIEW);
            sendIntent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + dataId), contactAction);
            sendIntent.setPackage("com.whatsapp");
            activity.startActivity(sendIntent);
        } else {
            Toast.makeText(getContext(), "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null for an empty number, for missing contacts permission (after a toast), or when
     * nothing matches. Otherwise it returns the _ID of the first match.
     */
    private String findContactIdByPhone(String number) {
        String contactId = null;

        if (!TextUtils.isEmpty(number)) {
            if(permissionChecker.checkContactsPermission()) {
                // Uri.encode escapes characters such as '+' and spaces so the number survives as
                // one path segment of the filter URI.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                ContentResolver contentResolver = getContext().getContentResolver();
                String[] projection = {ContactsContract.PhoneLookup._ID};

                Cursor cursor = contentResolver.query(uri, projection, null, null, null);
                if (cursor != null){
                    if(cursor.moveToFirst()){
                        contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        cursor.close();
                    } else {
                        cursor.close();
                    }
                }
            }else {
                Toast.makeText(getContext(), "Please give contact read permission.", Toast.LENGTH_SHORT).show();
            }
        }

        return contactId;
    }

    /**
     * Each list adds one row per entry, indexed from 0. An empty list adds a single placeholder
     * row with index -1. Empty email and address lists also hide their header rows; an empty phone
     * list does not.
     */
    private void showContactDetails(String displayName, String photoUri) {

        if(phoneDetails.size() > 0){
            for (int i=0; i<phoneDetails.size(); i++){
                // The action type "Call" selects the click behaviour that addDetailRow attaches to
                // this row.
                addDetailRow(phoneContainer, i, phoneDetails.get(i).getValue(), phoneDetails.get(i).getLabel(), "Call", "UserProfile");
            }
        }else {
            addDetailRow(phoneContainer, -1, "No Contact Found.", "", "", "UserProfile");
        }

        if(emailDetails.size() > 0){
            for (int i=0; i<emailDetails.size(); i++){
                addDetailRow(emailContainer, i, emailDetails.get(i).getValue(), emailDetails.get(i).getLabel(), "Email", "UserProfile");
            }
        }else {
            emailRow.setVisibility(View.GONE);
            addDetailRow(emailContainer, -1, "No Email Found.", "", "", "UserProfile");
        }

        if(addressDetails.size() > 0){
            for (int i=0; i<addressDetails.size(); i++){
                addDetailRow(addressContainer, i, addressDetails.get(i).getValue(), addressDetails.get(i).getLabel(), "Address", "UserProfile");
            }
        }else {
            addressRow.setVisibility(View.GONE);
            addDetailRow(addressContainer, -1, "No Address Found.", "", "", "UserProfile");
        }
    }

    /**
     * viewNum -1 marks a placeholder with no label and no click handler. Index 0 gets no top
     * margin, and each index of 1 or more gets a 35px top margin. When the fragment has no
     * context, nothing is added.
     */
    private void addDetailRow(LinearLayout container, int viewNum, String actionText, String label, final String actionType, final String fromPage) {
        if(getContext() != null){
            LinearLayout mainViewProp = new LinearLayout(getContext());
            mainViewProp.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams mainPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(viewNum >= 1){
                mainPrams.setMargins(0,35, 0, 0);
            }
            mainViewProp.setLayoutParams(mainPrams);

            final CustomTextView textView = new CustomTextView(getContext());
            textView.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
            textView.setText(actionText);
            textView.setTextSize(18);
            // A value with no label gets a 5px top margin, since no label line follows it.
            if(label.equalsIgnoreCase("")){
                LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsText.setMargins(0, 5, 0 ,0);
                textView.setLayoutParams(layoutParamsText);
            }

            mainViewProp.addView(textView);

            // label text and click action
            if (viewNum != -1){
                CustomTextView labelText = new CustomTextView(getContext());
                labelText.setFont(getResources().getString(R.string.font_montserrat_light));
                labelText.setText(label);

                // An empty label is still added, but set to GONE so it takes no space.
                if(label.equalsIgnoreCase("")){
                    labelText.setVisibility(View.GONE);
                }else {
                    LinearLayout.LayoutParams layoutParamsLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The -5px top margin pulls the label up toward the value text above it.
                    layoutParamsLabel.setMargins(0, -5, 0 ,0);
                    labelText.setLayoutParams(layoutParamsLabel);
                }

                mainViewProp.addView(labelText);

                // click action listeners
                mainViewProp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shown value text is passed as the argument. An action type that
                        // matches no case does nothing on click.
                        switch (actionType){
                            case "Call":
                                CallUtils.callNumber(getContext(), textView.getText().toString());
                                break;

                            case "Msg":
                                CallUtils.sendSms(getContext(), textView.getText().toString());
                                break;

                            case "Block":
                                blockContact(textView.getText().toString());
                                break;

                            case "Email":
                                CallUtils.sendEmail(getContext(), textView.getText().toString());
                                break;

                            case "Address":
                                CallUtils.openMap(getContext(), textView.getText().toString());
                                break;
                        }

                    }
                });
            }

            container.addView(mainViewProp);
        }
    }

    /**
     * Set action icon for call, message, email and address row
     *
     * @param view      action imageView.
     * @param iconName  icon name.
     */
    private void setActionIcon(ImageView view, String iconName) {
        // Each icon name picks one entry of the colour array, falling back to light grey when that
        // index has no colour, and one drawable. The two are composed into a tile. Any exception,
        // including a read after the array is recycled, falls back to a default image.
        int color;
        Bitmap bm;

        try {
            Resources res = getResources();
            switch (iconName){
                case "Call":
                    color = letterTileColors.getColor(6, getResources().getColor(R.color.lightgrey));
                    bm = BitmapFactory.decodeResource(res, R.drawable.ic_phone_receiver);
                    break;

                case "Msg":
                    color = letterTileColors.getColor(4, getResources().getColor(R.color.lightgrey));
                    bm = BitmapFactory.decodeResource(res, R.drawable.ic_message);
                    break;

                case "Email":
                    color = letterTileColors.getColor(2, getResources().getColor(R.color.lightgrey));
                    bm = BitmapFactory.decodeResource(res, R.drawable.ic_email);
                    break;

                case "Direction":
                    color = letterTileColors.getColor(0, getResources().getColor(R.color.lightgrey));
                    bm = BitmapFactory.decodeResource(res, R.drawable.ic_direction);
                    break;

                default:
                    color = letterTileColors.getColor(0, getResources().getColor(R.color.lightgrey));
                    bm = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
            }

            // The decoded drawable is drawn into a letterTileSize by letterTileSize tile filled
            // with the chosen colour.
            view.setImageBitmap(letterTileDrawer.drawBitmapTile(letterTileSize, letterTileSize, color, bm));

        } catch (Exception e) {
            e.printStackTrace();
            view.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Loads the stored list, adds this contact unless an equal one is already there, and writes
     * the whole list back. An empty stored string starts a new list. A null or unparsable value
     * also ends with an empty list, because the catch covers it.
     */
    private void blockContact(String phoneNumber) {
        ArrayList<PhoneContact> blockedList;

        try {
            if(!PreferenceManager.getBlockedContacts().equals("")){
                blockedList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), blockedListType);
            }else {
                blockedList = new ArrayList<>();
            }
        }
        catch (Exception e) {
            blockedList = new ArrayList<>();
        }

        // Keeps digits only. For example, "+1 (555) 010-2000" becomes "15550102000".
        String number = phoneNumber.replaceAll("[^0-9]", "");
        PhoneContact blockedContact= new PhoneContact();
        // The stored fields follow this mapping: address holds the digits, lastName the raw number
        // text, firstName the contact id, phoneNumber the photo URI, and email the display name.
        // Any code reading the list must use the same mapping.
        blockedContact.setAddress(number);
        blockedContact.setLastName(phoneNumber);
        blockedContact.setFirstName(contactId);
        blockedContact.setPhoneNumber(photoUri);
        blockedContact.setEmail(displayName);

        // ArrayList.contains compares with PhoneContact.equals, so what counts as a duplicate
        // depends on that method.
        if(!blockedList.contains(blockedContact)){
            blockedList.add(blockedContact);
            Toast.makeText(getContext(), "Contact blocked.", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(getContext(), "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }

        // Written back in both branches, so an already-blocked contact leaves the stored JSON with
        // the same content.
        PreferenceManager.setBlockedContacts(new Gson().toJson(blockedList));
    }

    /**
     * Queries Data rows whose mime type, account type com.whatsapp and contact id all match, and
     * returns a row _ID. The result is null when nothing matches or the query throws. A null
     * contactId is turned into the text "null" by the concatenation.
     */
    private String findWhatsAppDataId(String contactId, String action) {
        String dataId = null;
        try {
            String[] projection = new String[]{
                    ContactsContract.Data.CONTACT_ID,//contact id
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data._ID,//data row id
                    ContactsContract.RawContacts.ACCOUNT_TYPE,
                    ContactsContract.Data.DATA3
            };
            String selectionQueryString = ContactsContract.Data.MIMETYPE + " =? and " +
                    ContactsContract.RawContacts.ACCOUNT_TYPE + "=? and "+
                    ContactsContract.Data.CONTACT_ID + "=?";
            String[] selctionQueryParam = new String[]{action, "com.whatsapp", ""+contactId};
            Cursor cursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selectionQueryString, selctionQueryParam, null);
            if (cursor.getCount() > 0) {
                // dataId is overwritten on each row, so with several matches the last row read
                // wins.
                while (cursor.moveToNext()) {
                    String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    //contact id
                    dataId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));//data row id
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));

                    String whereName = ContactsContract.Contacts._ID + " =?";
                    String[] whereNameParams = new String[] { contactID };
                    Cursor nameCursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                            new String[]{ContactsContract.Contacts.DISPLAY_NAME},whereName,whereNameParams,null);

                    while (nameCursor.moveToNext()) {
                    }
                    nameCursor.close();
                }
                cursor.close();
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            // lookup failures leave the data id as found so far
        }
        return dataId;
    }

    /**
     * Runs the three contact queries on a background thread. AsyncTask makes the fields set in
     * doInBackground visible to onPostExecute on the main thread.
     */
    public class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        /**
         * All three queries use the contactId copied from the activity. This runs off the main
         * thread, so it must not touch views.
         */
        @Override protected Void doInBackground(Void... voids) {
            // get contact phone details
            phoneDetails = contactRepository.getPhones(contactId);
            // get contact email details
            emailDetails = contactRepository.getEmails(contactId);
            // get contact postal address details
            addressDetails = contactRepository.getPostalAddresses(contactId);
            return null;
        }

        /**
         * Runs on the main thread after doInBackground completes, which is why it is the step that
         * adds the rows to the view hierarchy.
         */
        @Override protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fragment's displayName and photoUri are replaced here from the fetcher.
            // blockContact reads those fields, so a block made after this point stores the fetched
            // values rather than the ones taken from the activity.
            displayName = contactRepository.contactName;
            photoUri = contactRepository.photoUri;

            // show all the contact details
            showContactDetails(displayName, photoUri);
        }
    }
}
