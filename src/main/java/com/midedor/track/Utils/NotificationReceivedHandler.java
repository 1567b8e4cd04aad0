package com.midedor.track.Utils;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

/**
 * Told of each push message that NotificationExtenderBareBonesExample leaves to the push SDK to show.
 */
public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        Log.d("Notification", "Received: " + notification.payload.additionalData);
    }
}
