package com.midedor.track.helper;

import android.content.Context;

/**
 * Held by ContactsFetcher, made with the context it reads contacts with; nothing is called on it.
 */
public class ContactDataHelper {
    public ContactDataHelper(Context context) {
    }
}
