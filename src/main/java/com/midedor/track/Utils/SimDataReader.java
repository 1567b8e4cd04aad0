/*
 * Parses the number in the region for the given calling code, then asks libphonenumber's carrier
 * mapper and geocoder for English names. For example, countryCode "44" selects region GB. A
 * countryCode that is not numeric, or a number that does not parse, leaves both values "". Results
 * are delivered through the callback synchronously, before loadNumberData returns.
 */
package com.midedor.track.Utils;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

/**
 * Carrier and place of a number from libphonenumber's offline data. Every value is passed as text,
 * "" when unknown, on the calling thread.
 */
public class SimDataReader {
    public SimDataReader(Context context) {
    }

    public void loadNumberData(String number, String countryCode, DataCallback callback) {
        String carrier = "", place = "";
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber = util.parse(number, util.getRegionCodeForCountryCode(Integer.parseInt(countryCode)));
            carrier = PhoneNumberToCarrierMapper.getInstance().getNameForNumber(phoneNumber, Locale.ENGLISH);
            place = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(phoneNumber, Locale.ENGLISH);
        } catch (NumberParseException | NumberFormatException e) {
            e.printStackTrace();
        }
        // These calls run even after a failed parse, in the order name, location, finished.
        callback.onName(carrier);
        callback.onLocation(place);
        callback.onFinished();
    }

    /**
     * loadNumberData calls only onName, onLocation and onFinished; onCity and onState are never
     * called from here.
     */
    public interface DataCallback {
        void onName(String name);

        void onLocation(String location);

        void onCity(String city);

        void onState(String state);

        void onFinished();
    }
}
