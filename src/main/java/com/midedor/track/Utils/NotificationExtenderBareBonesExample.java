/*
 * Handles incoming OneSignal pushes for location sharing. The additionalData payload becomes an
 * AppSettings row in AppDatabase. A location request is stored as type 2, and if LocationTracker
 * has an activity, a permission dialog is posted to the main thread. A request response is
 * forwarded to SearchFragment's handler and stored as type 4. The return value follows OneSignal's
 * contract, where true means the notification was handled here and the SDK does not display it.
 */
package com.midedor.track.Utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.midedor.track.Fragments.SearchFragment;
import com.midedor.track.Model.AppSettings;
import com.midedor.track.database.AppDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationExtenderBareBonesExample extends NotificationExtenderService
{
        @Override
        protected boolean onNotificationProcessing (OSNotificationReceivedResult notification)
        {
            boolean handled=false;

            // No database can be opened before the Application has set appContext, so the push is
            // then reported as handled without processing.
            if (PreferenceManager.appContext != null) {
                final JSONObject data = notification.payload.additionalData;
                if (data != null) {
                    Log.d("DATA::::", data.toString());
                    try {
                        final AppDatabase db = AppDatabase.getInstance(PreferenceManager.appContext);

                        AppSettings appSettings = new AppSettings();
                        // The sender name comes from "UserName", or else from "name". A missing
                        // key, like a missing "type", "oneSignalId" or "flag", throws
                        // JSONException, which leaves handled false.
                        if (data.has("UserName"))
                            appSettings.setName(data.getString("UserName"));
                        else
                            appSettings.setName(data.getString("name"));

                        appSettings.setLastName("");
                        // The countryCode field holds the receipt time in epoch milliseconds as
                        // text, and the id is the OneSignal notification ID.
                        appSettings.setCountryCode(String.valueOf(System.currentTimeMillis()));
                        appSettings.setId(notification.payload.notificationID);

                        if (data.getString("type").equals(NotificationTypes.locReqType)) {
                            System.out.println(">>>>> location request");
                            appSettings.setType(2);
                            appSettings.setFirstName("{} is waiting for your confirmation to get your location.");
                            appSettings.setStatus(0);
                            // The requester's OneSignal id is kept in the phone field.
                            appSettings.setPhone(data.getString("oneSignalId"));
                            db.insertHistory(appSettings);

                            // Without an open LocationTracker activity the request is only stored,
                            // and handled stays false.
                            if (LocationTracker.activity != null) {
                                handled = true;
                                // The dialog goes through the main looper because views may only
                                // be touched on the main thread, and this method runs off it.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            LocationTracker.showPermissionDialog(data, notification.payload.notificationID);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                mainHandler.post(myRunnable);
                            }

                        } else {
                            if (data.getString("type").equals(NotificationTypes.locationReqResponseType)) {

                                // A response is stored with type 4 only while
                                // SearchFragment.handler exists, but handled becomes true
                                // either way.
                                if (SearchFragment.handler != null) {
                                    Message msgObj = new Message();
                                    msgObj.obj = data.toString();
                                    // SearchFragment.handler receives code 1010 with the payload
                                    // as a JSON string. "flag" then picks the accepted or declined
                                    // text.
                                    msgObj.what = 1010;
                                    SearchFragment.handler.sendMessage(msgObj);
                                    if (data.getBoolean("flag")) {
                                        appSettings.setType(4);
                                        appSettings.setFirstName("{} accepted your request to track location.");
                                    } else {
                                        appSettings.setType(4);
                                        appSettings.setFirstName("{} declined your request to track location.");
                                    }

                                    appSettings.setStatus(0);
                                    db.insertHistory(appSettings);

                                }
                                handled = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return handled;
            }else {
                return true;
            }

        }
}
