package com.midedor.track.helper;

import android.content.Context;

/**
 * Held by ContactsFetcher for the context it reads contacts with.
 */
public class ContactDataHelper {
    private final Context context;

    public ContactDataHelper(Context context) {
        this.context = context;
    }
}
