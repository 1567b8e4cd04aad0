package com.onesignal;

import org.json.JSONObject;

/** Stand-in for OneSignal 3's OSNotificationPayload: the notification's id and its additional data. */
public class OSNotificationPayload {

    public String notificationID;
    public JSONObject additionalData;
}
