/*
 * Holds launcher configuration helpers that act on the package manager and on device memory class;
 * the two static methods share no state and can be called in any order.
 */
package com.telmera.wikoutils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.telmera.launcher.R;

public class ConfigUtils {

    /**
     * Enables the named provider component inside this app's own package; passing 0 as flags
     * leaves the platform's default handling of the running app in place.
     */
    public static void enablePredictiveAppProvider(Context context) {
        ComponentName provider = new ComponentName(context, "com.telmera.PredictiveAppsProvider2");
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(provider, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
    }

    /**
     * Takes the fourth entry of the icon shape values array on low-RAM devices and returns an
     * empty string otherwise.
     */
    public static final String getDefaultShape(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager.isLowRamDevice()){
            return context.getResources().getStringArray(R.array.icon_shape_override_paths_values)[3] ;
        }
        return "";
    }

}
