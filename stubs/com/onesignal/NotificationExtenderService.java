package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for OneSignal 3's NotificationExtenderService. Started (action
 * com.onesignal.NotificationExtender) with the extras "notificationID" and "additionalData" (JSON
 * text), it hands the notification to onNotificationProcessing; one that is left unhandled goes on
 * to the app's NotificationReceivedHandler. No push reaches it from a server.
 */
public abstract class NotificationExtenderService extends Service {

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            OSNotificationPayload payload = new OSNotificationPayload();
            payload.notificationID = intent.getStringExtra("notificationID");
            String data = intent.getStringExtra("additionalData");
            try {
                payload.additionalData = data == null ? null : new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OSNotificationReceivedResult result = new OSNotificationReceivedResult();
            result.payload = payload;
            if (!onNotificationProcessing(result) && OneSignal.notificationReceivedHandler != null) {
                OSNotification notification = new OSNotification();
                notification.payload = payload;
                OneSignal.notificationReceivedHandler.notificationReceived(notification);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
