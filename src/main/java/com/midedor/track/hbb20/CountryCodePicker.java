package com.midedor.track.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Country code picker (in the manner of com.hbb20's, whose served releases need androidx): shows
 * the selected country's dialing code and name code. The default country is the device locale's,
 * or India when libphonenumber does not know it.
 */
public class CountryCodePicker extends TextView {

    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private final String defaultNameCode;
    private String selectedNameCode;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String localeCountry = Locale.getDefault().getCountry();
        defaultNameCode = phoneUtil.getSupportedRegions().contains(localeCountry) ? localeCountry : "IN";
        select(defaultNameCode);
    }

    private void select(String nameCode) {
        selectedNameCode = nameCode;
        setText("+" + getSelectedCountryCode() + " " + nameCode);
    }

    /** Selects the main country of this dialing code (1 gives US); an unknown code leaves the selection. */
    public void setCountryForPhoneCode(int countryCode) {
        String nameCode = phoneUtil.getRegionCodeForCountryCode(countryCode);
        if (!PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(nameCode) && !"ZZ".equals(nameCode)) {
            select(nameCode);
        }
    }

    /** The dialing code without "+", e.g. "91". */
    public String getSelectedCountryCode() {
        return String.valueOf(phoneUtil.getCountryCodeForRegion(selectedNameCode));
    }

    /** The ISO name code, e.g. "IN". */
    public String getSelectedCountryNameCode() {
        return selectedNameCode;
    }

    public String getDefaultCountryNameCode() {
        return defaultNameCode;
    }
}
