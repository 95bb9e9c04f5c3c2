package com.telmera.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmera.wikotracking.TrackingUtils;

public class SettingBroadcastReceiver extends BroadcastReceiver {
    /** redirection to the new settings */
    private static final String ACTION_OPEN_SLP_SETTINGS = "com.telmera.launcher.broadcast.slp.settings";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure, for example no activity handling the action, is logged rather than thrown.
        try {
            if (ACTION_OPEN_SLP_SETTINGS.equals(intent.getAction())) {
                openSettings(context);
            }
        } catch (Exception ex) {
            TrackingUtils.getInstance().logException(ex);
        }
    }

    /**
     * This method opens the launcher settings
     * @param context the context used to start the settings activity
     */
    public final void openSettings(Context context) {
        // Limited to this package so only its own preferences screen resolves.
        Intent preferences = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(context.getPackageName());
        // Required because a receiver's context is not an Activity.
        preferences.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(preferences);
    }
}
