package com.onesignal;

/** Stand-in for OneSignal 3's OSNotificationReceivedResult: what an extender is handed. */
public class OSNotificationReceivedResult {

    public OSNotificationPayload payload;
}
