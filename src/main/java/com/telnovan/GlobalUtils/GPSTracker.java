/*
 * Registers itself as listener with every enabled provider. It fills latitude and longitude from
 * each provider's last known fix, then from updates. canGetLocation re-runs that registration, and
 * stopUsingGPS must be called to end the updates.
 */
package com.telnovan.GlobalUtils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * Current device location from the GPS or network provider. Without the location permission or
 * an enabled provider it reports no location and latitude/longitude stay 0.
 */
public class GPSTracker implements LocationListener {

    /**
     * Updates come at most once a minute, and only after a move of 10 m.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 10;

    private final Context mContext;
    private LocationManager locationManager;
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        mContext = context;
        // Registration happens here, so the constructing thread must have a Looper, usually the
        // main thread.
        getLocation();
    }

    private void getLocation() {
        canGetLocation = false;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        // Network is tried before GPS, so when both have a fix, the GPS one, read last, is kept.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                }
                // Becomes true as soon as one provider registers, even with no fix yet, so
                // latitude and longitude can still be 0.
                canGetLocation = true;
            } catch (SecurityException e) {
                // Coarse permission only: the GPS provider refuses; the network one is used.
                e.printStackTrace();
            }
        }
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Refreshes the location; true when a provider could be used. */
    public boolean canGetLocation() {
        // Registers again on each call, so the result reflects the current permission and provider
        // state.
        getLocation();
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void stopUsingGPS() {
        if (locationManager != null) {
            // Without this, the manager keeps calling back and this listener keeps its context.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Overwrites both values, whatever the accuracy or age of the fix.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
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
}
