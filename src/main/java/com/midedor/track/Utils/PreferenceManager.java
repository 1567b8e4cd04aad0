/*
 * An Application subclass that sets up process-wide static state in onCreate. It opens the
 * "callerId" SharedPreferences with one shared editor and starts Crashlytics and the Facebook SDK,
 * ignoring their failures. It also stores the application context, builds a
 * CallerDialogController, starts OneSignal with open and receive handlers, and loads two fonts
 * from assets. The static getters and setters are thin wrappers over named preference keys, and
 * each needs onCreate to have run first, since prefs and editor are null until then. Writes go
 * through commit, so they happen synchronously on the calling thread.
 */
package com.midedor.track.Utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.onesignal.OneSignal;
import com.midedor.track.CallerDialog.CallerDialogController;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends Application {
    /**
     * These stay 0 until assigned from outside this class, and until then every scale method
     * returns 0.
     */
    public static int screenWidth;
    public static int screenHeight;
    static SharedPreferences prefs;
    /**
     * A single editor is shared by all setters, and each setter commits right after its put.
     */
    static SharedPreferences.Editor editor;
    static com.google.gson.Gson gson = new com.google.gson.Gson();
    public static Typeface fontLight, fontRegular;
    public static Context appContext;
    public static CallerDialogController callerDialog;

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getSharedPreferences("callerId", Context.MODE_PRIVATE);
        editor = prefs.edit();

        try {
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) {

        }

        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (Exception e) {

        }
        // appContext is set before CallerDialogController receives it and before OneSignal starts
        // delivering pushes, which the notification extender checks for.
        appContext = this;
        callerDialog = new CallerDialogController(appContext);
        OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationActionHandler()).
                setNotificationReceivedHandler(new NotificationReceivedHandler()).
                init();
        OneSignal.setSubscription(true);

        // Fonts are loaded from assets/fonts. createFromAsset throws if a file is missing, which
        // would stop onCreate.
        fontLight = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", "montserrat_light.otf"));
        fontRegular = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", "montserrat_regular.otf"));

    }

    /**
     * The division is done in float, so the fraction is kept. Width 3 with screenWidth 1080 gives
     * 3240 / 1280 = 2.53125.
     */
    public static float scaleWidthAsFloat(int width) {
        return width * screenWidth / 1280f;
    }

    /**
     * Integer division truncates, so width 3 with screenWidth 1080 gives 3240 / 1280 = 2. The
     * product is an int, so very large inputs overflow.
     */
    public static int scaleWidth(int width) {
        return width * screenWidth / 1280;
    }

    /**
     * Scales against a 720-pixel base height, so height 100 with screenHeight 1920 gives 192000 /
     * 720 = 266.
     */
    public static int scaleHeight(int height) {
        return height * screenHeight / 720;
    }

    /**
     * Converts density-independent pixels to pixels on this screen.
     */
    public static int dpToPx(int dp) {
        // The result is rounded to the nearest pixel, so 10 dp at density 2.75 is 27.5, which
        // rounds to 28.
        return Math.round(dp * appContext.getResources().getDisplayMetrics().density);
    }


    public static String getDisplayName() {
        // String getters return an empty string when the key was never written.
        return prefs.getString("param_displayname", "");
    }

    public static String getParamUserId() {
        return prefs.getString("param_userid", "");
    }

    public static void setUserNumber(String userNumber) {
        editor.putString("param_usernumber", userNumber).commit();
    }

    public static String getOneSignalUid() {
        return prefs.getString("oneSignalUid", "");

    }

    public static void setDefaultCountryCode(String countryCode) {
        editor.putString("default_countryCode", countryCode).commit();
    }

    public static String getDefaultCountryCode() {
        return prefs.getString("default_countryCode", "");
    }

    public static void setContactSynced(Boolean contactSynced) {
        editor.putBoolean("check_contactsynced", contactSynced).commit();
    }

    public static boolean isLoggedIn() {
        return prefs.getBoolean("isLoggedIn", false);
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean("isLoggedIn", isLoggedIn).commit();
    }

    public static String getBlockedContacts() {
        return prefs.getString("blocked_contacts", "");
    }

    public static void setBlockedContacts(String blockedContacts) {
        editor.putString("blocked_contacts", blockedContacts).commit();
    }

    public static String getContactListData() {
        return prefs.getString("pref_contact_list_data", "");
    }

    public static void setContactListData(String contactListData) {
        editor.putString("pref_contact_list_data", contactListData).commit();
    }

    public static String getNotFoundContactListData() {
        return prefs.getString("pref_notfound_contact_list_data", "");
    }

    public static void setNotFoundContactListData(String notFoundContactListData) {
        editor.putString("pref_notfound_contact_list_data", notFoundContactListData).commit();
    }

    public static String getOtherContactData() {
        return prefs.getString("other_contact_data", "");
    }

    public static void setOtherContactData(String otherContactListData) {
        editor.putString("other_contact_data", otherContactListData).commit();
    }

    public static void setLastOpenTime(String time) {
        editor.putString("lastOpenTime", time).commit();
    }

    public static String getLastOpenTime() {
        return prefs.getString("lastOpenTime", "");
    }

    public static void putIntPref(String key, int val) {
        editor.putInt(key, val).commit();
    }

    /**
     * Returns 0 for an unset key, so a stored 0 and a missing key look the same.
     */
    public static int getIntPref(String key) {
        return prefs.getInt(key, 0);
    }

    /**
     * Reads the whole stored object, adds or replaces the entry under id, and writes the object
     * back. Saving an existing id therefore replaces its previous contact.
     */
    public static void saveSearchedContact(JSONObject con, String id) {

        JSONObject jsonObject = getSearchedContacts();
        try {
            jsonObject.put(id, con);
            editor.putString("searchedContacts", jsonObject.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getSearchedContacts() {

        String obj = prefs.getString("searchedContacts", "");
        JSONObject jsonObject = null;
        try {
            // An unset key gives an empty string, which JSONObject rejects. That case and corrupt
            // text both fall back to an empty object.
            jsonObject = new JSONObject(obj);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }


        return jsonObject;
    }


    public static void addDismissedContact(String phone) {

        ArrayList<String> dismissedNumbers = getDismissedContacts();
        // The number is appended without any check, so the same number can appear more than once.
        dismissedNumbers.add(phone);

        String json = new com.google.gson.Gson().toJson(dismissedNumbers, new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
        }.getType());
        editor.putString("dismissedContacts", json);
        editor.commit();

    }


    public static void removeDismissedContact(String phone) {

        ArrayList<String> dismissedNumbers = getDismissedContacts();
        if (dismissedNumbers.contains(phone)) {
            // remove(Object) drops only the first occurrence, so a number added twice stays listed
            // once. Nothing is written when the number is absent.
            dismissedNumbers.remove(phone);
            String json = new com.google.gson.Gson().toJson(dismissedNumbers, new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
            }.getType());
            editor.putString("dismissedContacts", json);
            editor.commit();
        }

    }

    public static ArrayList<String> getDismissedContacts() {
        String json = prefs.getString("dismissedContacts", "");
        // Gson returns null for the empty default, which becomes a new empty list.
        ArrayList<String> data = new com.google.gson.Gson().fromJson(json, new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
        }.getType());

        return data != null ? data : new ArrayList<>();
    }


    /**
     * Boolean settings default to true, except opening the profile on a call-history tap, which
     * defaults to false.
     */
    public static boolean isSearchCallHistoryNumbers() {
        return prefs.getBoolean("is_search_call_history_numbers", true);
    }

    public static void setSearchCallHistoryNumbers(boolean isTrue) {
        editor.putBoolean("is_search_call_history_numbers", isTrue).commit();
    }


    public static boolean isSearchCopiedHistoryNumbers() {
        return prefs.getBoolean("is_search_copied_history_numbers", true);
    }

    public static void setSearchCopiedHistoryNumbers(boolean isTrue) {
        editor.putBoolean("is_search_copied_history_numbers", isTrue).commit();
    }


    public static boolean isOpenProfileOnCallHistoryTap() {
        return prefs.getBoolean("is_open_profile_on_call_history_tap", false);
    }

    public static void setOpenProfileOnCallHistoryTap(boolean isTrue) {
        editor.putBoolean("is_open_profile_on_call_history_tap", isTrue).commit();
    }

    public static boolean isShowUnknownCaller() {
        return prefs.getBoolean("is_show_unknown_caller", true);
    }

    public static void setShowUnknownCaller(boolean isTrue) {
        editor.putBoolean("is_show_unknown_caller", isTrue).commit();
    }

    public static boolean isShowPhonebookContacts() {
        return prefs.getBoolean("is_show_phonebook_contacts", true);
    }

    public static void setShowPhonebookContacts(boolean isTrue) {
        editor.putBoolean("is_show_phonebook_contacts", isTrue).commit();
    }


    public static boolean isSendBlockedCallNotifications() {
        return prefs.getBoolean("is_send_notificatoins_of_blocked_calls", true);
    }

    public static void setSendBlockedCallNotifications(boolean isTrue) {
        editor.putBoolean("is_send_notificatoins_of_blocked_calls", isTrue).commit();
    }
}
