/*
 * Answers location requests. requestLocation reads the last known location from a shared
 * LocationProvider, and while there is none it asks again on a static Timer every 500 ms until a
 * fix arrives or 100 ticks pass. A fix is sent back to the requester as an "accept" response
 * carrying latitude and longitude, then saved in AppDatabase, and polling stops. When the provider
 * is not enabled, a LocationHelper is started instead, and its callback calls requestLocation
 * again. showPermissionDialog asks the user on the static activity whether to accept a request,
 * and formatPhoneNumber renders a number in international form for a dialing code.
 */
package com.midedor.track.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.midedor.track.Model.AppSettings;
import com.midedor.track.Model.LabeledValue;
import com.midedor.track.R;
import com.midedor.track.database.AppDatabase;
import com.midedor.track.hbb20.CountryCodePicker;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationTracker {

    /**
     * Created on the first requestLocation call and shared by every later call.
     */
    private static LocationProvider locationProvider;
    /**
     * Non-null only while polling runs; each tick compares it with the timer it was scheduled on
     * to know whether its polling is still current.
     */
    private static Timer timer;
    private final Context context;
    /**
     * Must be set before showPermissionDialog, which builds its dialog on it; requestLocation also
     * prefers it for LocationHelper while it is not finishing.
     */
    public static Activity activity;
    private final PhoneNumberUtil phoneNumberUtil;
    private final CountryCodePicker countryCodePicker;
    /**
     * Ticks counted for the current polling; reset to 0 when a new timer starts and when polling
     * gives up.
     */
    static int retryCount = 0;

    public LocationTracker(Context context) {
        this.context = context;
        phoneNumberUtil = PhoneNumberUtil.getInstance();
        // Used only to look up a two-letter region from a dialing code, or its default region.
        countryCodePicker = new CountryCodePicker(context);
    }

    /**
     * Returns phoneNumber unchanged when the region lookup or parsing fails, for example when
     * countryCode is not all digits, since parseInt's NumberFormatException lands in the empty
     * outer catch. For countryCode "44" the picker selects the region for dialing code 44, and a
     * parsed number without its own "+" prefix comes back in international form beginning "+44".
     */
    public String formatPhoneNumber(String phoneNumber, String countryCode) {
        try {
            String iso="";
            // Without a dialing code the picker's default region is used
            if(countryCode != null && !countryCode.equalsIgnoreCase("")) {
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
                iso= countryCodePicker.getSelectedCountryNameCode();
            } else {
                iso = countryCodePicker.getDefaultCountryNameCode();
            }

            Phonenumber.PhoneNumber phoneWithCode = null;
            try {
                phoneWithCode = phoneNumberUtil.parse(phoneNumber, iso);
                phoneNumber = phoneNumberUtil.format(phoneWithCode, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException e1) {
                e1.printStackTrace();
                // A number libphonenumber cannot parse for that region is returned exactly as
                // given.
                return phoneNumber;
            }

        } catch(Exception e) {
        }
        return phoneNumber;
    }

    /**
     * Static and synchronized on LocationTracker.class, the same lock each tick takes, so a tick's
     * nested call re-enters it and never runs alongside another call.
     */
    public static synchronized void requestLocation(final Context context, final String oneSignalId) {
        if(locationProvider==null) {
            locationProvider=new LocationProvider(context);
        }
        if(locationProvider.isEnabled()) {
            // Read on every call, including each tick, so a fix that shows up between ticks is
            // caught on the next one.
            final Location location=locationProvider.getLastLocation();
            if(timer==null) {
                timer = new Timer();
                final Timer polling = timer;
                // A call made while polling is already running keeps the existing timer and count,
                // so repeated requests don't extend the 100-tick limit.
                retryCount = 0;
                // Poll for a location every 500 ms, giving up after 100 attempts
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Ticks and calls from other threads take turns on the shared timer and
                        // count; a tick that waited while its polling was ended does nothing.
                        synchronized (LocationTracker.class) {
                            if (timer != polling) {
                                return;
                            }
                            retryCount++;
                            // With ticks at 500, 1000, 1500 ms and so on, tick 100 lands at 50,000 ms and
                            // stops polling. The 99 ticks before it each call requestLocation again.
                            if(retryCount < 100) {
                                requestLocation(context, oneSignalId);
                            } else {
                                try {
                                    // Nulling the timer lets the next requestLocation call start a
                                    // new polling with the count back at 0.
                                    timer.cancel();
                                    retryCount = 0;
                                    timer = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, 500, 500);
            }
            // Without a fix the timer keeps running and the next tick asks again.
            if (location != null) {
                Log.d("__Location", "Latitude::" + location.getLatitude() + ":::Longitude:::" + location.getLongitude());

                // Arguments are the response type, "accept", the requester's id, then latitude and
                // longitude as decimal strings.
                new NotificationSender().execute(NotificationTypes.locationReqResponseType, "accept", oneSignalId, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));

                // LabeledValue is filled by position: label holds latitude, value holds longitude
                // and type holds the save time in epoch milliseconds.
                LabeledValue labeledValue = new LabeledValue();
                labeledValue.setLabel(String.valueOf(location.getLatitude()));
                labeledValue.setValue(String.valueOf(location.getLongitude()));
                labeledValue.setType(String.valueOf(System.currentTimeMillis()));
                AppDatabase.getInstance(context).saveLocation(labeledValue);
                // Stops polling once a fix is handled; a tick already waiting on the lock sees
                // that timer changed and returns without calling again.
                try {
                    timer.cancel();
                    timer=null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                Log.d("__Location", "Location is NULL");
            }
        } else {
            // No timer is started on this path; the helper's callback is the only retry.
            Log.d("__Location", "Can not get location");
            LocationHelper locationHelper;
            // A live, not-finishing activity is preferred as the helper's context, otherwise the
            // context passed in is used.
            if(activity!=null && !activity.isFinishing()) {
                locationHelper=new LocationHelper(activity);
                locationHelper.requestLocationUpdates();
            } else {
                locationHelper=new LocationHelper(context);
                locationHelper.requestLocationUpdates();
            }
            locationHelper.setLocationCallback(new LocationHelper.LocationCallback() {
                @Override
                public void onLocationReady() {
                    // Re-enters requestLocation, which checks isEnabled again and may start
                    // polling.
                    requestLocation(context, oneSignalId);
                }
            });
        }
    }

    /**
     * request needs "message", "name" and "oneSignalId"; phone selects the AppSettings row that
     * records the user's answer.
     */
    public static void showPermissionDialog(final JSONObject request, final String phone) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.location_permission);
        // Not cancelable, so back presses and outside touches don't close it; only the two buttons
        // do.
        dialog.setCancelable(false);
        final TextView tvHeader = (TextView)dialog.findViewById(R.id.txtWaiting);
        final TextView tvMsg = (TextView)dialog.findViewById(R.id.txtMessage);
        Button accept = (Button) dialog.findViewById(R.id.btnAccept);
        Button decline = (Button) dialog.findViewById(R.id.btnDecline);
        String msg = null;
        try {
            // Every "{}" in the message is replaced by the requester's name; if either key is
            // missing, the message view keeps its layout text.
            msg = request.getString("message");
            tvMsg.setText(msg.replace("{}", request.getString("name")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final AppDatabase db = AppDatabase.getInstance(activity);
        final AppSettings settings = db.getSettings(phone);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If oneSignalId is missing, getString throws before requestLocation runs, so the
                // location is not sent and the acceptance is not stored.
                try {
                    requestLocation(PreferenceManager.appContext, request.getString("oneSignalId"));
                    // Type 1 marks the stored entry as accepted; decline below uses 3.
                    settings.setType(1);
                    settings.setFirstName("You accepted {} request to track your location.");
                    db.updateNotification(settings);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The decline is stored before the id is read, so it is recorded even when
                // oneSignalId is missing and no response can be sent.
                settings.setType(3);
                settings.setFirstName("You declined {} request to track your location.");
                db.updateNotification(settings);
                try {
                    new NotificationSender().execute(NotificationTypes.locationReqResponseType, "decline", request.getString("oneSignalId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            dialog.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
