/*
 * Holds one process-wide last known location. onLocationPermissionGranted fills it from the
 * location providers and getLastKnownLocation hands it out; it stays null until a call runs with
 * the fine location permission granted.
 */
package com.telmera.generalsearch;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Keeps the last known location for Branch requests once the location permission is granted.
 */
public class BranchLocationFinder {
    private static BranchLocationFinder sInstance;
    private static Location sLastKnownLocation;

    /**
     * Synchronized so that concurrent first calls create only one instance; getInstance goes
     * through it too.
     */
    public static synchronized void initialize() {
        if (sInstance == null) {
            sInstance = new BranchLocationFinder();
        }
    }

    public static BranchLocationFinder getInstance() {
        initialize();
        return sInstance;
    }

    public static Location getLastKnownLocation() {
        return sLastKnownLocation;
    }

    /** Reads the most recent location any provider knows. */
    public void onLocationPermissionGranted(Context context) {
        // Without fine location permission nothing is read, and any location stored earlier stays.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Only enabled providers are asked, and a fix replaces the stored one only if its time is
        // later, so repeated calls never move it back in time; e.g. stored time 500, gps 400,
        // network 600 leaves the network fix.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (sLastKnownLocation == null || location.getTime() > sLastKnownLocation.getTime())) {
                sLastKnownLocation = location;
            }
        }
    }
}
