/*
 * Registers one shared listener with both the GPS and network providers on the main looper. The
 * first fix from either provider unregisters the listener from both and calls the callback. The
 * location itself is not passed on. setLocationCallback must be called before a fix arrives,
 * otherwise that fix is dropped.
 */
package com.midedor.track.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks the GPS and network providers for a location and reports once the first one arrives.
 */
public class LocationHelper {
    private final LocationManager locationManager;
    private LocationCallback callback;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Both provider registrations share this listener, so one removeUpdates stops both.
            locationManager.removeUpdates(this);
            if (callback != null) {
                callback.onLocationReady();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates() {
        try {
            // A minimum time and distance of 0 ask for fixes as often as the provider gives them.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public interface LocationCallback {
        void onLocationReady();
    }
}
