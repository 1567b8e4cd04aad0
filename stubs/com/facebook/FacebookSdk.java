package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK core (com.facebook.FacebookSdk): initialises nothing, reaches no server. */
public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
