package com.onesignal;

/** Stand-in for OneSignal 3's OSNotification: a received notification. */
public class OSNotification {

    public OSNotificationPayload payload;
}
