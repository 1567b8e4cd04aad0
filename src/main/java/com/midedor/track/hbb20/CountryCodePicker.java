package com.midedor.track.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Country code picker (in the manner of com.hbb20's, whose served releases need androidx): shows
 * the selected country's dialing code and name code, and a tap opens the list of countries that
 * libphonenumber knows. The default country is the device locale's, or India when libphonenumber
 * does not know it.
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
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryList();
            }
        });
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

    private void showCountryList() {
        final List<String> nameCodes = new ArrayList<>(phoneUtil.getSupportedRegions());
        Collections.sort(nameCodes);
        String[] rows = new String[nameCodes.size()];
        for (int i = 0; i < rows.length; i++) {
            String nameCode = nameCodes.get(i);
            rows[i] = new Locale("", nameCode).getDisplayCountry() + " (" + nameCode + ") +"
                    + phoneUtil.getCountryCodeForRegion(nameCode);
        }
        new AlertDialog.Builder(getContext())
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(nameCodes.get(which));
                    }
                })
                .show();
    }
}
