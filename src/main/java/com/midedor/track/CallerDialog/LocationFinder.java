package com.midedor.track.CallerDialog;

import android.content.Context;

import com.midedor.track.Utils.SimDataReader;

/**
 * Finds the carrier ("SIM name") and place of a number, as SimDataReader reads them from
 * libphonenumber's offline data. Every value is "" when unknown, and the listener is called on the
 * calling thread.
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

    /** countryIso is the dialing code, such as "91", that the call receivers give. */
    public void find(String number, String countryIso, final LocationListener listener) {
        new SimDataReader(context).loadNumberData(number, countryIso, new SimDataReader.DataCallback() {
            @Override
            public void onName(String name) {
                listener.onSimNameFound(name);
            }

            @Override
            public void onLocation(String location) {
                listener.onLocationFound(location);
            }

            @Override
            public void onCity(String city) {
            }

            @Override
            public void onState(String state) {
            }

            @Override
            public void onFinished() {
                listener.onFinished();
            }
        });
    }
}
