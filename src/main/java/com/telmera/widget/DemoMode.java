/*
 * Holds one process-wide demo configuration, created lazily. Callers fill its public fields (city,
 * location, date simulation, temperature, weather string). The enabled flag is either forced or
 * read once from whether a demo folder exists on external storage. isEnabled relies on
 * getDemoFolder for that check and caches the result in alreadyChecked, so a folder that appears
 * after the first completed check goes unseen until forceEnableMode sets the flag.
 */
package com.telmera.widget;

import android.location.Location;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DemoMode {

    public static String TAG = DemoMode.class.getSimpleName();

    private static DemoMode instance;

    public boolean detectDemoMode = true;
    public String defaultCityLocation = null;

    public Location defaultLocation = null;
    private boolean alreadyChecked = false;
    private boolean enabled = false;
    public boolean enabledDateSimulation;
    public int maxOffsetDateNews;
    public int temperatureAtLocation;
    public String weather_conditions;

    private DemoMode() {
    }

    public void setTemperatureAtLocation(int temperatureAtLocation) {
        this.temperatureAtLocation = temperatureAtLocation;
    }

    public void setWeather_conditions(String weather_conditions) {
        this.weather_conditions = weather_conditions;
    }

    public static DemoMode getInstance() {
        if (instance == null) {
            instance = new DemoMode();
        }
        return instance;
    }


    public void setLocation(double latitude, double longitude) {
        defaultLocation = new Location(DemoMode.class.getSimpleName());
        defaultLocation.setLatitude(latitude);
        defaultLocation.setLongitude(longitude);
    }

    public void forceEnableMode(boolean value) {
        enabled = value;
    }

    /**
     * A true flag, whether forced or found earlier, returns at once. Otherwise the folder is
     * checked at most once. A SecurityException returns the current false value without setting
     * alreadyChecked, so the next call tries again.
     */
    public boolean isEnabled() {
        if (enabled) {
            Log.d(TAG, "Demo mode enabled (already set): " + enabled);
            return enabled;
        }
        if (detectDemoMode && !alreadyChecked) {
            File fileForlder = new File(getDemoFolder());
            try {
                enabled = fileForlder.exists();
            } catch (SecurityException se) {
                return enabled;
            }
            Log.d(TAG, "Demo mode enabled (checked): " + enabled);
            alreadyChecked = true;
            return enabled;
        } else {
            Log.d(TAG, "Demo mode enabled (no check): " + enabled);
            return false;
        }
    }

    /**
     * Looks under the external storage root and prefers the hidden ".nr_files" folder over
     * "nr_files". It returns the absolute path of the first one that exists, or an empty string
     * when neither does.
     */
    public static final String getDemoFolder() {
        String basePath = Environment.getExternalStorageDirectory() + "/";
        File dot = new File(basePath + ".nr_files");
        if (dot.exists())
            return dot.getAbsolutePath();
        else {
            dot = new File(basePath + "nr_files");
            if (dot.exists())
                return dot.getAbsolutePath();

        }
        return "";
    }
}
