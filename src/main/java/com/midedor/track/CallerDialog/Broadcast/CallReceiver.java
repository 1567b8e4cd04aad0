/*
 * Turns CallEventReceiver's call callbacks into UI actions. A started incoming or outgoing call
 * shows the caller dialog shared through PreferenceManager, and an ended call of either kind sends
 * the "emojiCallBroadcast" intent. Missed calls do nothing.
 */
package com.midedor.track.CallerDialog.Broadcast;

import android.content.Context;
import android.content.Intent;

import com.midedor.track.Utils.PreferenceManager;

import java.util.Date;

public class CallReceiver extends CallEventReceiver {

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, String countryCode, Date start) {

        showCallerDialog(number, countryCode, start);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, String countryCode, Date start) {

        showCallerDialog(number, countryCode, start);
    }


    /**
     * Dismisses whatever the shared dialog shows, then calls showIncomingCall on that same object,
     * outgoing calls included, with the number, its country code and the start time.
     */
    private void showCallerDialog(String number, String countryCode, Date start) {

        if (PreferenceManager.callerDialog != null) {
            PreferenceManager.callerDialog.dismiss();
        }
        PreferenceManager.callerDialog.showIncomingCall(number, countryCode, start);
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {

        // The intent carries only an action and no extras, so a listener learns that a call ended,
        // not which call.
        Intent quickBroadcast = new Intent("emojiCallBroadcast");
        ctx.sendBroadcast(quickBroadcast);
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {

        Intent quickBroadcast = new Intent("emojiCallBroadcast");
        ctx.sendBroadcast(quickBroadcast);
    }

    @Override
    protected void onMissedCall(Context ctx, String number, String countryCode, Date start) {
    }

}
