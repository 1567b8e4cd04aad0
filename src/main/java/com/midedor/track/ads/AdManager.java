package com.midedor.track.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.midedor.track.R;
import com.midedor.track.Utils.RateDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Each getInstance call gives a manager on its caller's Context, so the dialog and the ads show on
 * that caller's screen and go with it. The native ads come from the one process-wide instance,
 * built on the application context.
 */
public class AdManager {
    private Context context;
    private boolean interstitialShown = false;
    private final RateDialog rateDialog;
    private static AdManager instance;
    private NativeAdsManager nativeAdsManager;


    private AdManager(Context context){
        this.context = context;
        rateDialog = new RateDialog(this.context);

        // Managers made after the process-wide instance share its native ads.
        if (instance != null) {
            nativeAdsManager = instance.nativeAdsManager;
            return;
        }

        //Facebook

        nativeAdsManager = new NativeAdsManager(context, context.getResources().getString(R.string.facebook_native_id), 5);
        nativeAdsManager.setListener(new NativeAdsManager.Listener(){


            @Override
            public void onAdsLoaded() {
                System.out.println(">>>> nativeAdsLoaded::::");
            }

            @Override
            public void onAdError(AdError error) {
                System.out.println(">>>> nativeAdsLoadingFailed::::" + error.getErrorMessage());
            }
        });

        nativeAdsManager.loadAds();

    }

    /**
     * The first call also makes the process-wide instance, on the application context, that loads
     * the native ads; every call returns a new manager on the given Context.
     */
    public static AdManager getInstance(Context context){
        if(instance == null)
            instance = new AdManager(context.getApplicationContext());

        return new AdManager(context);
    }


    /**
     * odds must be at least 1, or nextInt throws IllegalArgumentException. The draw is
     * 0..odds-1, so a 1 comes up with chance 1/odds (odds 4 gives 25%), and odds 1 never
     * shows.
     */
    public void showRandomAdDelayed(int odds) {

        Random r = new Random();
        int actualRandom = r.nextInt(odds);

        if (actualRandom == 1) {

            // This Handler binds to the calling thread's Looper, so call from the main thread or
            // another Looper thread. The dialog runs 4000 ms later.
            Handler m_handler = new Handler();
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Exceptions from show() are printed and swallowed so the delayed callback
                    // cannot crash.
                    try {

                        rateDialog.show();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                }
            }, 4000);
        }
    }

    public void refreshAds() {
        rateDialog.show();
    }

    public void showInterstitial(){
        // A new instance is built on every call, and nothing is kept between calls.
        final InterstitialAd interstitialAd = new InterstitialAd(this.context);
        interstitialAd.setAdUnitId(this.context.getResources().getString(R.string.intersial_id));

        interstitialAd.loadAd(new AdRequest.Builder().build());


        InterstitialAdListener listener = new InterstitialAdListener(context) {

            @Override
            public void onAdLoaded() {
                // Runs the base handler first, which is empty, then calls show() only when
                // isLoaded() returns true.
                super.onAdLoaded();

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }
        };

        interstitialAd.setAdListener(listener);
    }

    /**
     * Uses the same draw as showRandomAdDelayed, but odds 1 always shows. Odds 0 or less still
     * throws before the check.
     */
    public void showInterstitialRandomly(int odds){
        Random r = new Random();
        int actualRandom = r.nextInt(odds);

        Log.d("Advert random", "Ads num :- " + actualRandom);
        if(odds == 1){
            showInterstitial();
        }else{
            if(actualRandom == 1){
                showInterstitial();
            }
        }


    }

    public void loadBannerAd(final AdView adView) {
        // Stays hidden until the listener's onAdLoaded() fires. If it never fires, the banner stays gone.
        adView.setVisibility(View.GONE);
        final AdRequest request = new AdRequest.Builder()
                // Add a test device to show Test Ads
                .addTestDevice("B7E4AB8930F7BA901E0AEFBDCE66D852")
                .build();


        adView.loadAd(request);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

        });

    }

    public NativeAd getNativeAd(){
        return nativeAdsManager.nextNativeAd();
    }

    public void populateNativeAd(final LinearLayout parent){
        // Each call builds and loads its own separate ad.
        final NativeAd nativeAd = new NativeAd(context, context.getResources().getString(R.string.facebook_native_id));

        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // parent is made visible only on this path. The error callback leaves its
                // visibility unchanged.
                parent.setVisibility(View.VISIBLE);

                // Inflated with attachToRoot false and then added explicitly, so every successful
                // load appends another ad view to parent.
                LinearLayout adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.native_ad_layout, parent, false);
                parent.addView(adView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                // Display the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                // Display the ad media.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add adChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);


                // Register the title and button as the clickable views.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(parent, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });


        nativeAd.loadAd();

    }
    

}
