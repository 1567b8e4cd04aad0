/*
 * Gives AdListener empty interstitial handlers, so a subclass overrides only what it needs.
 */
package com.midedor.track.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class InterstitialAdListener extends AdListener {

    private Context context;

    public InterstitialAdListener(Context context){
        this.context = context;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Every error code falls to the default branch, so a failed load does nothing here.
        switch (errorCode) {
            default:
                break;
        }
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdOpened() {

    }

}
