/*
 * Shows a floating caller card over other apps during a call, filling it from the phonebook, a
 * number-location lookup and a remote name lookup, and ends calls from blocked numbers.
 * showIncomingCall and showCall check the overlay permission, inflate the card through
 * OverlayWindow, bind its views and start the ripple, then run updateCallerInfo and
 * loadLocationInfo. updateCallerInfo hands over to lookupCallerName when the phonebook has no
 * name. The dismissed flag is cleared on each show and set by the OverlayWindow dismiss callback,
 * and it keeps late lookup results out of the name view of a card that is gone. The blocked-number
 * check runs after the card is shown and removes it again.
 */
package com.midedor.track.CallerDialog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.midedor.track.Activity.BlockedContactActivity;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.R;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.Utils.ContactLookup;
import com.midedor.track.Utils.LocationTracker;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.shaperipplelibrary.ShapeRipple;
import com.midedor.track.shaperipplelibrary.shape.RippleShape;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CallerDialogController {


    private final Context context;
    private final OverlayWindow overlay;
    private final LetterTileProvider letterTileProvider;
    private final int tileSize;
    /**
     * Used here only to format numbers for display, for both the card and the fallback name.
     */
    private final LocationTracker numberFormatter;
    private ViewGroup rootView;
    private ShapeRipple rippleView;
    private ImageView closeButton;
    private ImageView profileImage;
    TextView nameView;
    TextView locationView;
    TextView numberView;
    TextView simNameView;
    TextView lastCallView;


    /**
     * Read by the lookup callbacks before they write the name; true from removal until the next
     * show.
     */
    private boolean dismissed = false;
    private Date callDate;
    private LookupApi lookupApi;
    /**
     * Static and never changed, so together with the fixed tag each blocked-call notification
     * replaces the previous one.
     */
    private static int notificationId = 237;
    /**
     * Carries the once-per-second call-time updates, so onDismiss can drop them all with one call.
     */
    private final Handler lastCallTimeHandler = new Handler();


    /**
     * Built once; every card shown later reuses this overlay, tile provider, tile size and
     * formatter.
     */
    public CallerDialogController(final Context context) {
        this.context = context;
        overlay = new OverlayWindow(context);
        letterTileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        numberFormatter = new LocationTracker(context);
        // CallReceiver broadcasts "emojiCallBroadcast" when a call ends; the card goes with it.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismiss();
            }
        }, new IntentFilter("emojiCallBroadcast"));
        // However the card goes (close, call end, a blocked or hidden caller, a swipe), late
        // lookup results and the call-time refresh leave it alone.
        overlay.setOnDismiss(new Runnable() {
            @Override
            public void run() {
                dismissed = true;
                lastCallTimeHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * Returns true below API 23, or when context is null, without checking anything. On API 23 and
     * later without the permission, it opens the system overlay settings screen and returns false,
     * so no card is shown for this call; the card appears on a later call once the user grants it.
     * NEW_TASK is set because the context here need not be an Activity.
     */
    public boolean checkOverlayPermission(){
        boolean rem = true;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(context != null) {
                if (!Settings.canDrawOverlays(context)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    rem = false;
                }
            }
        }
        return rem;
    }

    /**
     * Only this entry point records the call date and turns on the running call-time line.
     */
    public void showIncomingCall(String number, String countryIso, Date date) {
        if(checkOverlayPermission()) {
            overlay.showLayout(R.layout.incoming_dialog_layout);
            rootView = overlay.getRootView();
            callDate = date;

            // Reset before binding, so lookups started for this card may write to it even after an
            // earlier card was dismissed.
            dismissed = false;
            bindViews(true);
            setupRipple();

            updateCallerInfo(number, countryIso);
            loadLocationInfo(number, countryIso);
        }

        System.out.println(">>>> calling number is::::" + number);
        // Runs whether or not the card was shown. If it was not, overlay.dismiss still runs the
        // onDismiss callback.
        if(CallUtils.isBlockedNumber(number)){
            System.out.println(">>>> calling number is blocked::::");
            try {

                CallUtils.endCall(context);
                // The card goes before the notification is built, but nameView still holds the
                // formatted number or phonebook name that updateCallerInfo set, and
                // showBlockedNotification uses it for the title.
                overlay.dismiss();

                if(PreferenceManager.isSendBlockedCallNotifications())
                    showBlockedNotification(context,number);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shown even when ending the call or building the notification threw.
            Toast.makeText(context, "Blocked", Toast.LENGTH_SHORT).show();

        }else{
            System.out.println(">>>> calling number is not blocked::::");
        }
    }

    /**
     * Same flow as showIncomingCall, except callDate is left as it was and the call-time line is
     * hidden, so no timer is started.
     */
    public void showCall(String number, String countryIso) {

        if(checkOverlayPermission()) {
            overlay.showLayout(R.layout.incoming_dialog_layout);
            rootView = overlay.getRootView();

            dismissed = false;
            bindViews(false);
            setupRipple();
            updateCallerInfo(number, countryIso);
            loadLocationInfo(number, countryIso);
        }

        if(CallUtils.isBlockedNumber(number)){
            try {
                CallUtils.endCall(context);
                overlay.dismiss();
                if(PreferenceManager.isSendBlockedCallNotifications())
                    showBlockedNotification(context,number);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(context, "Blocked", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Must run after showLayout, because it looks up views in the newly inflated rootView; the
     * view fields are replaced for each card.
     */
    private void bindViews(boolean showLastCallTime){

        closeButton=(ImageView) rootView.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        profileImage = (ImageView) rootView.findViewById(R.id.ivProfile);
        nameView = (TextView) rootView.findViewById(R.id.tvName);
        locationView = (TextView) rootView.findViewById(R.id.tvLocation);
        numberView = (TextView) rootView.findViewById(R.id.tvNumber);
        simNameView = (TextView) rootView.findViewById(R.id.tvSimName);
        lastCallView = (TextView) rootView.findViewById(R.id.tvLastCall);

        if(showLastCallTime){
            lastCallView.setVisibility(View.VISIBLE);
            refreshLastCallTime();

        }else{
            lastCallView.setVisibility(View.GONE);

        }
    }

    // Updates the elapsed call time once per second.
    protected void refreshLastCallTime() {
        // The Handler binds to the looper of the thread that built the controller. Each run posts
        // the next one 1000 ms later and keeps reading callDate and lastCallView, until the card
        // is removed.
        lastCallTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // callDate is set only by showIncomingCall, the only caller that passes true to
                // bindViews.
                String lastCallTime = CallUtils.timeAgo(callDate.getTime());
                lastCallView.setText(lastCallTime);

                // Reschedules itself without end; the chain stops only when onDismiss clears the
                // handler's queue.
                refreshLastCallTime();
            }
        },1000);
    }


    /**
     * Each ripple takes one of the two resource colours at random. It runs until a name is found,
     * at which point updateCallerInfo or the lookup callbacks stop it.
     */
    protected void setupRipple() {
        rippleView = (ShapeRipple) rootView.findViewById(R.id.ripple);
        rippleView.setRippleShape(new RippleShape());

        rippleView.setEnableRandomColor(true);
        List<Integer> color = new ArrayList<>();
        color.add(ContextCompat.getColor(context, R.color.swipe_color1));
        color.add(ContextCompat.getColor(context, R.color.swipe_color2));
        rippleView.setRippleRandomColors(color);
        rippleView.startRipple();

    }

    /**
     * Puts the formatted number in both the number and name views first, so the card shows
     * something while the phonebook and remote lookups run.
     */
    protected void updateCallerInfo(String number, String countryIso) {
        try{
            // An empty number removes the card, but the method still goes on with the steps below.
            if(TextUtils.isEmpty(number))
                dismiss();

        }catch (Exception e){}

        numberView.setText(numberFormatter.formatPhoneNumber(number, countryIso));
        if(number !=null && !number.equalsIgnoreCase("")) nameView.setText(numberFormatter.formatPhoneNumber(number, countryIso));
        try {
            String lookedUpName = ContactLookup.getContactName(context, number);
            if (lookedUpName != null) {
                // A phonebook match takes the card away entirely when showing phonebook contacts
                // is turned off.
                if(PreferenceManager.isShowPhonebookContacts()) {
                    nameView.setText(lookedUpName);


                    // Stopping the ripple marks the caller as identified; a missing or empty photo
                    // URI leaves the layout's default image.
                    rippleView.stopRipple();

                    String photoUri = ContactLookup.getContactPhotoUri(context, number);
                    if(photoUri!=null && !photoUri.equalsIgnoreCase("")) {
                        Glide.with(context).load(photoUri).into(profileImage);
                    }
                }else
                    overlay.dismiss();

            }else{
                // When the unknown-caller setting is off, the card stays open and shows only the
                // formatted number.
                if(PreferenceManager.isShowUnknownCaller())
                    lookupCallerName(number, countryIso);
            }
        } catch (Exception e) {
            // A failing phonebook query is handled like an unknown caller, except that here the
            // card is removed when the setting is off.
            if(PreferenceManager.isShowUnknownCaller())
                lookupCallerName(number, countryIso);
            else
                overlay.dismiss();
        }

    }

    protected void loadLocationInfo(final String number, final String countryIso) {
        LocationFinder finder = new LocationFinder(context);
        finder.find(number, countryIso, new LocationFinder.LocationListener() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSimNameFound(String simName) {
                // An empty SIM name hides the line, so the card does not show a blank row.
                if(!simName.equalsIgnoreCase(""))
                    simNameView.setText(simName);
                else
                    simNameView.setVisibility(View.GONE);
            }

            @Override
            public void onLocationFound(String city) {

                // An empty city hides the location line and clears old text.
                if(!city.equalsIgnoreCase("")) {
                    locationView.setVisibility(View.VISIBLE);
                    locationView.setText(city);
                }else{
                    locationView.setVisibility(View.GONE);
                    locationView.setText("");
                }


            }

            @Override
            public void onStateFound(String state) {

            }

            @Override
            public void onCountryFound(String country) {

            }
        });
    }

    /**
     * Sends one remote lookup and stores its LookupApi in a field, because the callback compares
     * the responding apiName with that instance's listingApiName and profileApiName to choose a
     * parser.
     */
    protected void lookupCallerName(final String phoneNumber, final String countryIso) {
        System.out.println(">> callNumberFindApi::::"+phoneNumber);

        lookupApi = new LookupApi();
        lookupApi.setCallback(new LookupApi.LookupCallback() {
            public void onLookupFinished(int statusCode, String number, String apiName) {

                System.out.println(">> callNumberFindApi finished::::");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String number, String result, int jsonLength, String apiName) {
                String response = new String(responseBody);
                System.out.println(">> callNumberFindApi found data::::"+response+":::"+apiName);
                // Listing format: status.code "0" means a hit, the name is the title of the first
                // data entry, and no image is given. Any other code or parse error shows the
                // number.
                if(apiName.equalsIgnoreCase(lookupApi.listingApiName)){

                    try {
                        JSONObject jobj = new JSONObject(response);
                        String code = jobj.getJSONObject("status").getString("code");
                        if(code.equalsIgnoreCase("0")){
                            String name=jobj.getJSONArray("data").getJSONObject(0).getString("title");
                            String image="";
                            showCallerResult(result, name, image);
                            rippleView.stopRipple();
                            onLookupFinished(0,number,result);
                        }else
                            showFallbackName();

                    } catch (Exception e) {
                        showFallbackName();

                    }
                }
                else if(apiName.equalsIgnoreCase(lookupApi.profileApiName)){

                    try{

                        JSONObject jobj = new JSONObject(response);
                        String name = jobj.getString("name");
                        String image = jobj.getString("image");

                        showCallerResult(result, name, image);
                        rippleView.stopRipple();
                        onLookupFinished(0,number,result);
                    }catch (Exception e){
                        showFallbackName();
                    }

                }else{
                    // Default format: status_code "1" is a hit with info.name and info.image; "2"
                    // and any other value fall back to the number.
                    try {
                        JSONObject jobj = new JSONObject(response);
                        String success = jobj.getString("status_code");

                        if(success.equalsIgnoreCase("1")){
                            JSONObject jsonObject=jobj.getJSONObject("info");
                            String name = jsonObject.getString("name");
                            String image = jsonObject.getString("image");
                            Log.d("APIRESPONCE","CALL OUR API RESPONCE "+" Number :- "+result+" Found Name :- "+name);
                            // An empty name becomes "null", which showCallerResult treats as no
                            // name and replaces with the formatted number.
                            showCallerResult(result, name.equalsIgnoreCase("")?"null":name, image);
                            rippleView.stopRipple();
                        }else if(success.equalsIgnoreCase("2")){
                            showFallbackName();
                        }else{
                            showFallbackName();
                        }

                    } catch (Exception e) {
                        showFallbackName();
                    }
                }

            }

            // Only the name view write checks dismissed. The avatar load and the saved search
            // entry happen even after the card is gone.
            private void showCallerResult(String foundNumber, final String name, String image){

                if(!dismissed && !name.equalsIgnoreCase("null")) {
                    nameView.setText(name);
                    rippleView.stopRipple();
                }else if(!dismissed)
                    nameView.setText(numberFormatter.formatPhoneNumber(phoneNumber, countryIso));


                JSONObject jsonObj=new JSONObject();
                try {
                    jsonObj.put("name",name);

                    // A failed image download falls back to a letter tile built from the name, the
                    // same as when no image is given.
                    if (!TextUtils.isEmpty(image)) {
                        Picasso.with(context).load(image).into(profileImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                try {
                                    if(name!=null) {
                                        String[] nameLabels = name.split(" ");
                                        setPlaceholderAvatar(nameLabels, 1, profileImage);
                                    }else
                                        profileImage.setImageResource(R.drawable.ic_user_default_white);

                                } catch (Exception e) {
                                    profileImage.setImageResource(R.drawable.ic_user_default_white);

                                }
                            }
                        });
                        // The saved entry gets an image key only when an image URL exists; it
                        // always has name, even when that is "null".
                        jsonObj.put("image", image);
                    } else {

                        try {
                            if(name!=null) {
                                String[] nameLabels = name.split(" ");
                                setPlaceholderAvatar(nameLabels, 1, profileImage);
                            }else
                                profileImage.setImageResource(R.drawable.ic_user_default_white);

                        } catch (Exception e) {
                            profileImage.setImageResource(R.drawable.ic_user_default_white);

                        }
                    }
                    // Keyed by the number the lookup callback returned, not by the number as
                    // dialled.
                    PreferenceManager.saveSearchedContact(jsonObj,foundNumber);


                }catch (Exception e){}



            }

            // Guarded so a late failure does not write to a removed card.
            private void showFallbackName(){
                if(!dismissed) {
                    nameView.setText(numberFormatter.formatPhoneNumber(phoneNumber, countryIso));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int jsonLength, String number, String result) {
                System.out.println(">> callNumberFindApi failed::::");

            }
        });
        lookupApi.findNumber(context,countryIso,phoneNumber,0);



    }

    /**
     * Draws a tile avatar from the first letters of up to two words, using colour key colorPos.
     * For example, "Red Fox" splits into ["Red","Fox"] and draws "RF", "Red" draws "R", and "+44
     * 20" starts with '+', so an image tile without letters is drawn. When the first word is
     * empty, as in "" or a name that starts with a space, nothing is set. An empty array or any
     * exception leaves the default user icon.
     */
    private void setPlaceholderAvatar(String[] nameLabels,int colorPos,ImageView imageView) {
        if(nameLabels.length>0){

            try{
                if(nameLabels[0].length()>0){
                    char firstChar=nameLabels[0].charAt(0);
                    if(('0' <= firstChar && firstChar <= '9') || firstChar=='+'){
                        try{
                            imageView.setImageBitmap(letterTileProvider.drawImageTile(""+colorPos, tileSize, tileSize));
                        }catch (Exception e){
                            e.printStackTrace();
                            imageView.setImageResource(R.drawable.ic_user_default_white);

                        }
                    }else {

                        LetterTileProvider provider=new LetterTileProvider(context);

                        Bitmap tileBitmap=null;
                        // Both words need a first character before two letters can be taken.
                        if(nameLabels.length>=2 && nameLabels[0].length()>0 && nameLabels[1].length()>0){
                            tileBitmap = provider.drawLetterTile(String.valueOf(nameLabels[0].charAt(0)) + String.valueOf(nameLabels[1].charAt(0)), colorPos+"", tileSize, tileSize);
                        }else if(nameLabels[0]!=null && nameLabels[0].length()>0){
                            tileBitmap = provider.drawLetterTile(String.valueOf(nameLabels[0].charAt(0)), colorPos+"", tileSize, tileSize);
                        }else if(nameLabels[1]!=null && nameLabels[1].length()>0){
                            nameLabels[1].replaceAll(" ","");
                            tileBitmap = provider.drawLetterTile(String.valueOf(nameLabels[1].charAt(0)), colorPos+"", tileSize, tileSize);
                        }

                        else
                            tileBitmap = provider.drawLetterTile("##", colorPos+"", tileSize, tileSize);


                        imageView.setImageBitmap(tileBitmap);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                imageView.setImageResource(R.drawable.ic_user_default_white);

            }

        }else{
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }
    }



    /**
     * Runs the overlay's onDismiss too, which marks the card dismissed and stops the call-time
     * updates.
     */
    public void dismiss() {
        overlay.dismiss();
    }


    /**
     * Shown after a blocked call has been ended, when the user's setting allows it. Tapping it
     * opens BlockedContactActivity.
     */
    private void showBlockedNotification(Context context, String number) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a notification is only shown on a channel.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("blocked_calls", "Blocked calls", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "blocked_calls");


        Intent notificationIntent = new Intent(context, BlockedContactActivity.class);
        // CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the tap uses
        // this intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context,0,notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_stat_onesignal_default);


        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setColor(Color.RED);

        String title;

        // The title adds the name only when it is not just the number. For example, name "Red Fox"
        // and number "5550100" give "Red Fox(5550100)", while a name view holding "555 0100"
        // contains the number once spaces are removed, so the title is just "5550100".
        if(nameView!=null && nameView.getText().toString().length()>0 && !nameView.getText().toString().replaceAll(" ","").contains(number))
            title = nameView.getText().toString()+"("+number+")";
        else
            title= number;

        Notification notification = notificationBuilder
                .setContentTitle("Call blocked by "+context.getResources().getString(R.string.app_name))
                .setContentText(title)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_menu_callblock)
                .setAutoCancel(true)
                .setLargeIcon(icon)
                .setContentIntent(contentIntent)
                .build();

        // Reusing the same tag and id each time keeps at most one blocked-call notification
        // showing.
        notificationManager.notify("DateTinder", notificationId, notification);

    }



}
