package com.midedor.track.Utils;

import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

/**
 * Told when the user opens a push notification; the push SDK itself brings the app up.
 */
public class NotificationActionHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        Log.d("Notification", "Opened: " + result.notification.payload.additionalData);
    }
}
