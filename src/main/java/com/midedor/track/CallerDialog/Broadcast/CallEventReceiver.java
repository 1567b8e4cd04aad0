package com.midedor.track.CallerDialog.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.midedor.track.Utils.PreferenceManager;

import java.util.Date;

/**
 * Turns raw outgoing-call and phone-state broadcasts into start, end and missed-call callbacks.
 * Call state is kept in static fields so it survives across receiver instances; countryCode is per
 * instance and is set by resolveNumber from the broadcast's number, so it stays empty for a
 * broadcast without one.
 */
public class CallEventReceiver extends BroadcastReceiver {
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static boolean incomingCall;
    private static Date callDate;
    private static String phoneNumber;
    private String countryCode = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            phoneNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
            Log.d("PhoneCallReceiver", "onReceive: NEW_OUTGOING_CALL :- " + phoneNumber);
            System.out.println(">>> number is::::" + phoneNumber);
            // Service codes containing '*' or '#' are ignored: no callback fires and callDate
            // keeps its old value.
            if (phoneNumber != null && (phoneNumber.contains("*") || phoneNumber.contains("#"))) {

            } else {
                resolveNumber(phoneNumber);

                callDate = new Date();
                // The start fires here, so the OFFHOOK broadcast of this call counts as no change.
                incomingCall = false;
                lastState = TelephonyManager.CALL_STATE_OFFHOOK;

                onOutgoingCallStarted(context, phoneNumber, countryCode, callDate);
                Log.d("PhoneCallReceiver", "onCallStateChanged: Outgoing Call Started " + phoneNumber + " Call time " + callDate + " Date " + new Date());
            }
        } else {
            try {
                // Any exception in this branch, such as a null state, is only printed, so that
                // broadcast is dropped and lastState stays as it was.
                String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                String incoming_number = "";
                try {
                    incoming_number = intent.getExtras().getString("incoming_number");
                } catch (Exception e) {

                }
                Log.d("PhoneCallReceiver", "onReceive: EXTRA_INCOMING_NUMBER :- " + incoming_number);
                System.out.println(">>> number is::::" + incoming_number);
                if (incoming_number != null && (incoming_number.contains("*") || incoming_number.contains("#"))) {

                } else {
                    // A broadcast without the number keeps the stored one. From Android 9 each state
                    // also comes once without it, in either order, so such a broadcast is taken only
                    // for an end or a pickup; a ringing or an outgoing start waits for the number.
                    if (incoming_number != null) resolveNumber(incoming_number);
                    // Maps EXTRA_STATE strings onto the CALL_STATE values that dispatchCallState
                    // switches on; an unknown string falls back to idle.
                    int stateCode = TelephonyManager.CALL_STATE_IDLE;
                    if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) stateCode = TelephonyManager.CALL_STATE_IDLE;
                    else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) stateCode = TelephonyManager.CALL_STATE_OFFHOOK;
                    else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) stateCode = TelephonyManager.CALL_STATE_RINGING;
                    if (incoming_number != null || stateCode == TelephonyManager.CALL_STATE_IDLE || lastState == TelephonyManager.CALL_STATE_RINGING)
                        dispatchCallState(context, stateCode, phoneNumber);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Splits an international number into country code and digits; other numbers keep their digits
    private void resolveNumber(String incomingNumber) {
        if (incomingNumber.startsWith("+")) {
            try {
                // On a parse failure phoneNumber keeps the raw string, '+' included, and
                // countryCode keeps its previous value.
                Phonenumber.PhoneNumber parsedNumber = PhoneNumberUtil.getInstance().parse(incomingNumber.trim(), "");
                countryCode = String.valueOf(parsedNumber.getCountryCode());
                incomingNumber = String.valueOf(parsedNumber.getNationalNumber());
                phoneNumber = incomingNumber.replaceAll("[^0-9]", "");

            } catch (Exception e) {
                phoneNumber = incomingNumber;
            }
        } else {
            // Other numbers are stripped to digits, e.g. "(555) 123-4567" becomes "5551234567".
            phoneNumber = incomingNumber.replaceAll("[^0-9]", "");
            countryCode = PreferenceManager.getDefaultCountryCode();
        }
    }

    /**
     * Hooks for subclasses; the base versions do nothing.
     */
    protected void onIncomingCallStarted(Context ctx, String number, String countryCode, Date start) {

    }

    protected void onOutgoingCallStarted(Context ctx, String number, String countryCode, Date start) {

    }

    protected void onIncomingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {

    }

    protected void onOutgoingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {

    }

    protected void onMissedCall(Context ctx, String number, String countryCode, Date start) {

    }

    //Deals with actual events
    public void dispatchCallState(Context context, int state, String number) {
        // Repeated broadcasts with the same state are ignored, so each transition fires at most
        // one callback.
        if (lastState == state) {
            //No change, debounce extras
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // incomingCall stays true until an outgoing call (NEW_OUTGOING_CALL, or an OFFHOOK
                // that does not follow RINGING) clears it; IDLE reads it to choose between incoming
                // and outgoing end.
                incomingCall = true;
                callDate = new Date();
                phoneNumber = number;
                onIncomingCallStarted(context, number, countryCode, callDate);
                Log.d("PhoneCallReceiver", "onCallStateChanged: Incoming Call Started " + phoneNumber + " Call time " + callDate + " Date " + new Date());
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    incomingCall = false;
                    callDate = new Date();
                    onOutgoingCallStarted(context, phoneNumber, countryCode, callDate);
                    Log.d("PhoneCallReceiver", "onCallStateChanged: Outgoing Call Started " + phoneNumber + " Call time " + callDate + " Date " + new Date());
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    onMissedCall(context, phoneNumber, countryCode, callDate);
                    Log.d("PhoneCallReceiver", "onCallStateChanged: Miss call" + phoneNumber + " Call time " + callDate + " Date " + new Date());
                } else if (incomingCall) {
                    onIncomingCallEnded(context, phoneNumber, countryCode, callDate, new Date());
                    Log.d("PhoneCallReceiver", "onCallStateChanged: Incoming " + phoneNumber + " Call time " + callDate);
                } else {
                    onOutgoingCallEnded(context, phoneNumber, countryCode, callDate, new Date());
                    Log.d("PhoneCallReceiver", "onCallStateChanged: outgoing " + phoneNumber + " Call time " + callDate + " Date " + new Date());
                }
                break;
        }
        // Must come after the switch, because every case compares against the previous state.
        lastState = state;
    }

}
