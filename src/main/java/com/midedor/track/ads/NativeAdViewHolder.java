/*
 * Finds the views of a native ad row with media once, in the constructor, so that each bindAd call
 * only writes into them. bindAd fills the title, body, social context, call to action, media and
 * icon from the given ad. For null it shows placeholder text and hides the media and the button.
 * Because holders are reused, each branch resets the views that the other branch changes.
 */
package com.midedor.track.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.midedor.track.R;

/**
 * View holder for a native ad row with media.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    private MediaView mediaView;
    private TextView titleView;
    private TextView bodyView;
    private TextView socialContextView;
    private Button callToActionButton;
    private ImageView iconView;

    public NativeAdViewHolder(View itemView) {
        super(itemView);

        mediaView = itemView.findViewById(R.id.native_ad_media);
        titleView = itemView.findViewById(R.id.native_ad_title);
        bodyView = itemView.findViewById(R.id.native_ad_body);
        socialContextView = itemView.findViewById(R.id.native_ad_social_context);
        callToActionButton = itemView.findViewById(R.id.native_ad_call_to_action);
        iconView = itemView.findViewById(R.id.native_ad_icon);
    }

    public void bindAd(NativeAd nativeAd) {

        // A null ad sets the title and body, and clears or hides what an earlier ad left in the
        // row: its media, icon, social context and button.
        if(nativeAd == null){
            titleView.setText("No Ad");
            bodyView.setText("Ad is not loaded.");
            socialContextView.setText("");
            iconView.setImageDrawable(null);
            mediaView.setVisibility(View.INVISIBLE);
            callToActionButton.setVisibility(View.INVISIBLE);
        }else {
            titleView.setText(nativeAd.getAdTitle());
            bodyView.setText(nativeAd.getAdBody());
            socialContextView.setText(nativeAd.getAdSocialContext());
            callToActionButton.setText(nativeAd.getAdCallToAction());
            // Both views are made VISIBLE again because a holder last bound to null left them
            // INVISIBLE.
            mediaView.setVisibility(View.VISIBLE);
            callToActionButton.setVisibility(View.VISIBLE);

            // The media view is handed the ad itself to draw, while the icon is downloaded into a
            // plain ImageView.
            mediaView.setNativeAd(nativeAd);

            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
            // Only the button is registered as the ad's clickable view, so the media and text are
            // not.
            nativeAd.registerViewForInteraction(callToActionButton);
        }

    }
}
