package com.onesignal;

/** Stand-in for OneSignal 3's OSNotificationOpenResult: the notification a user opened. */
public class OSNotificationOpenResult {

    public OSNotification notification;
}
