package com.facebook.ads;

/** Stand-in for Facebook Audience Network's Ad: an ad that can be loaded. */
public interface Ad {

    void loadAd();
}
