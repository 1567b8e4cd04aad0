package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the OneSignal 3 client: init keeps the received handler and reaches no server, so
 * no push arrives from outside, and none is opened. NotificationExtenderService hands the received handler each
 * notification its extender leaves unhandled.
 */
public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {

        private NotificationReceivedHandler receivedHandler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            notificationReceivedHandler = receivedHandler;
        }
    }

    static NotificationReceivedHandler notificationReceivedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setSubscription(boolean enable) {
    }
}
