/*
 * Finds the views of a compact native ad row once, in the constructor, so that each bindAd call
 * only writes into them. bindAd fills the title, social context, call to action and icon from the
 * given ad, or shows placeholder text for null. Because a RecyclerView reuses holders, each branch
 * resets the views that the other branch changes.
 */
package com.midedor.track.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.midedor.track.R;

/**
 * View holder for a compact native ad row.
 */
public class CompactNativeAdViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView socialContextView;
    private Button callToActionButton;
    private ImageView iconView;
    private LinearLayout adUnitLayout;

    public CompactNativeAdViewHolder(View itemView) {
        super(itemView);

        // If an id is missing from the row layout, findViewById leaves that field null, and bindAd
        // then throws when it uses it.
        adUnitLayout = itemView.findViewById(R.id.native_ad_unit);
        titleView = itemView.findViewById(R.id.native_ad_title);
        socialContextView = itemView.findViewById(R.id.native_ad_social_context);
        callToActionButton = itemView.findViewById(R.id.native_ad_call_to_action);
        iconView = itemView.findViewById(R.id.native_ad_icon);
    }

    public void bindAd(NativeAd nativeAd) {

        // A null ad sets the title, and clears or hides what an earlier ad left in the row: its
        // social context, icon and button.
        if(nativeAd == null){
            titleView.setText("No Ad");
            socialContextView.setText("");
            iconView.setImageDrawable(null);
            callToActionButton.setVisibility(View.INVISIBLE);
        }else {
            titleView.setText(nativeAd.getAdTitle());
            socialContextView.setText(nativeAd.getAdSocialContext());
            callToActionButton.setText(nativeAd.getAdCallToAction());
            // The button is set VISIBLE again because a holder last bound to null left it
            // INVISIBLE.
            callToActionButton.setVisibility(View.VISIBLE);

            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
            // Only the button is registered as the ad's clickable view.
            nativeAd.registerViewForInteraction(callToActionButton);
        }

    }
}
