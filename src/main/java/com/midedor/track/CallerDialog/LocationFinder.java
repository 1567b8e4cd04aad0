package com.midedor.track.CallerDialog;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

/**
 * Finds the carrier ("SIM name"), place and country of a number from libphonenumber's offline
 * data. Every value is "" when unknown, and the listener is called on the calling thread.
 */
public class LocationFinder {

    private final Context context;

    public LocationFinder(Context context) {
        this.context = context;
    }

    public interface LocationListener {
        void onFinished();

        void onSimNameFound(String simName);

        void onLocationFound(String city);

        void onStateFound(String state);

        void onCountryFound(String country);
    }

    /**
     * countryIso is a dialing code such as "91" (as the call receivers give it) or a region such
     * as "IN"; when empty, the device locale's region is used. A place "Mountain View, CA" gives
     * the city "Mountain View" and the state "CA".
     */
    public void find(String number, String countryIso, LocationListener listener) {
        String simName = "", city = "", state = "", country = "";
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            String region = Locale.getDefault().getCountry();
            if (countryIso != null && countryIso.matches("[0-9]+"))
                region = util.getRegionCodeForCountryCode(Integer.parseInt(countryIso));
            else if (countryIso != null && !countryIso.equals(""))
                region = countryIso.toUpperCase(Locale.US);

            Phonenumber.PhoneNumber parsed = util.parse(number, region);
            Locale locale = context.getResources().getConfiguration().locale;
            simName = PhoneNumberToCarrierMapper.getInstance().getNameForNumber(parsed, locale);
            city = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(parsed, locale);
            if (city.contains(", ")) {
                state = city.substring(city.lastIndexOf(", ") + 2);
                city = city.substring(0, city.lastIndexOf(", "));
            }
            String numberRegion = util.getRegionCodeForNumber(parsed);
            if (numberRegion != null)
                country = new Locale("", numberRegion).getDisplayCountry(locale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onSimNameFound(simName);
        listener.onLocationFound(city);
        listener.onStateFound(state);
        listener.onCountryFound(country);
        listener.onFinished();
    }
}
