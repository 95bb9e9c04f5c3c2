/*
 * Sets up the app process at startup and undoes part of that setup on termination. On Android O
 * and later it runs a one-time check that can switch off the system's notification badging. On
 * low-RAM devices it writes the configured default icon shape into the device prefs and applies
 * it. It then initializes Firebase and tracking, and subscribes to a country topic on a background
 * thread. sCountry is shared between that thread and onConfigurationChanged; both synchronize on
 * the application instance, and onConfigurationChanged swaps the old country topic for a fresh
 * subscription.
 */
package com.telmera;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.android.launcher3.Utilities;
import com.android.launcher3.graphics.IconShapeOverride;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telmera.firebase.TrackingFirebase;
import com.telmera.leftpage.FlavorSLPandListenerWrapper;
import com.telmera.utils.LogUtil;
import com.telmera.utils.SoftwareUtils;
import com.telmera.wikotracking.TrackingUtils;
import com.telmera.wikoutils.ConfigUtils;

import java.util.Set;

public class WikoApplication extends Application {
    private static final String TAG = WikoApplication.class.getSimpleName();
    /* name of the boolean value in the SharePreference */
    private static final String FIRST_TIME_UPGRADE_STRATEGY = "FIRST_TIME_UPGRADE_STRATEGY";
    /* key */
    public static final String SOFTWARE = "build_version";

    /* Firebase */
    private String sCountry;

    @Override
    public void onCreate() {
        // Debug logging is switched off before any of the setup below runs.
        LogUtil.setBuildConfigDebug(false);

        // strategy update in SDK O.
        notificationStrategyUpgrade(this);
        /*Config default shape in devicePrefs according to lowRamDevice or not*/
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The default shape is written on every start of a low-RAM device, so it replaces whatever
        // shape is stored in the device prefs.
        final boolean isLowRamDevice = activityManager.isLowRamDevice();
        if (isLowRamDevice) {
            String deviceShape = ConfigUtils.getDefaultShape(this);
            Utilities.getDevicePrefs(this).edit().putString(IconShapeOverride.KEY_PREFERENCE, deviceShape).apply();
            IconShapeOverride.apply(this);
        }
        // Firebase is initialized before the tracking setup and before the background thread that
        // subscribes to a topic.
        FirebaseApp.initializeApp(getApplicationContext());
        super.onCreate();
        TrackingUtils.getInstance().init(this);
        // Tracking is initialized, then Firebase tracking and debug mode are both turned off; the
        // custom build version is recorded under the key "build_version".
        TrackingFirebase.setEnabled(this, false);
        TrackingUtils.getInstance().setDebugMode(false);
        TrackingUtils.getInstance().setCustomKeyValue(SOFTWARE, SoftwareUtils.getCustomBuildVersion(this));


        // subscribeTopic returns the country it subscribed with, and it runs off the main thread.
        // If it throws IllegalStateException, the message is logged and sCountry stays null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String country = TrackingFirebase.subscribeTopic(getApplicationContext());
                    // A configuration change may have stored a newer country meanwhile.
                    synchronized (WikoApplication.this) {
                        if (sCountry == null) sCountry = country;
                    }
                } catch(IllegalStateException ex) {
                    LogUtil.e(TAG, ex.getMessage());
                }
            }
        }).start();

        LogUtil.setBuildConfigDebug(false);

        FlavorSLPandListenerWrapper.notificationListenerSetWikoClient(this);
    }

    /*
     * Version.SDK >= Version.O
     * Notification Setting DUALLIST check.
     * Auto update the settings value.
     */
    private void notificationStrategyUpgrade(final Context context){
        // Below O the method returns before the try, so the finally never runs and the one-time
        // flag is never written.
        if(!Utilities.ATLEAST_OREO) return;
        try {
            // get badge status, return 1 if the badge is open.
            boolean enable_flg =  Settings.Secure.getInt(getContentResolver(), "notification_badging", 0) == 1;
            /*
             * first time upgrade
             * finally block is used to set this strategy to false.
             * if enable_flg is false, no strategy upgrade will be executed.
             */
            if(enable_flg && Utilities.getPrefs(this).getBoolean(FIRST_TIME_UPGRADE_STRATEGY, true)){
                // needupgrade ends up true when any enabled listener package equals this app's
                // package name; the loop ORs every entry and never breaks early.
                final Set<String> pack = NotificationManagerCompat.getEnabledListenerPackages(context);
                boolean needupgrade = false;
                for (String item : pack) {
                    needupgrade |= item.equals(getApplicationContext().getPackageName());
                }
                if (!needupgrade) {
                    // Badging is switched off system-wide when this app is not an enabled
                    // notification listener. Without the permission to write secure settings this
                    // throws SecurityException, which is caught below.
                    Settings.Secure.putInt(getContentResolver(), "notification_badging", 0);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            // The flag is cleared on every path past the O check, even after a SecurityException,
            // so the check runs at most once.
            Utilities.getPrefs(this).edit().putBoolean(FIRST_TIME_UPGRADE_STRATEGY, false).apply();
        }
    }

    @Override
    public void onTerminate() {
        // The sync observer is ended and the notification listener client is cleared before the
        // daily update is stopped.
        FlavorSLPandListenerWrapper.endSyncObserver(this);
        FlavorSLPandListenerWrapper.notificationListenerSetWikoClient(null);
        PredictiveAppsProvider2.stopDailyUpdate(this);
        super.onTerminate();
    }

    @Override
    public synchronized void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a non-null country made of the allowed characters is unsubscribed; for example,
        // "fr" unsubscribes "Country-fr". While sCountry is null, because the first subscription
        // has not finished or has failed, nothing is unsubscribed.
        if (sCountry != null && sCountry.matches("[a-zA-Z0-9-_.~%]+")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("Country-" + sCountry);
        }
        // Here the subscription runs on the calling thread, and its result replaces sCountry.
        sCountry = TrackingFirebase.subscribeTopic(this);
    }
}
