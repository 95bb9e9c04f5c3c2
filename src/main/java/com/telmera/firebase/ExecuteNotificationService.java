/*
 * Handles the taps on pushed notifications on an IntentService worker thread. It reads the
 * notification id from the intent, looks up the stored notification, and branches on the intent
 * action, compared case-insensitively. Each branch reports the click or dismissal through
 * TrackingHitManager and, except for dismiss, launches the promoted target. Afterward the
 * notification is cancelled and, unless it was dismissed, the notification shade is collapsed. Any
 * exception is caught and logged, which also skips the cancel step.
 */
package com.telmera.firebase;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.launcher3.AppInfo;
import com.telmera.trackinghit.TrackingHitManager;
import com.telmera.trackinghit.TrackingHitProvider;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

public class ExecuteNotificationService extends IntentService {
    private static final String TAG = "ExecuteNotificationService";

    /**
     * Extra and action keys shared with the code that builds the notification's pending intents.
     */
    public static String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static String NOTIFICATION_ACTION_INFO_URL = "NOTIFICATION_ACTION_INFO_URL";
    public static String NOTIFICATION_ACTION_INFO_COMPONENT = "NOTIFICATION_ACTION_INFO_COMPONENT";
    public static String NOTIFICATION_ACTION_DISMISS = "NOTIFICATION_ACTION_DISMISS";
    public static String NOTIFICATION_ACTION_ENGAGE = "NOTIFICATION_ACTION_ENGAGE";
    public static String NOTIFICATION_ACTION_GO_TO_PLAYSTORE = "NOTIFICATION_ACTION_GO_TO_PLAYSTORE";
    public static String NOTIFICATION_ACTION = "NOTIFICATION_ACTION";
    public static String NOTIFICATION_ACTION_CANCEL = "NOTIFICATION_ACTION_CANCEL";

    public ExecuteNotificationService() {
        super("ExecuteNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        try {
            boolean needCloseNotification = true;
            // Defaults to 0 when the extra is absent.
            int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
            // May be null; only the preload broadcasts depend on it, while tracking by id still
            // runs.
            NotificationContent notification = TrackingHitProvider.getInstance(this).getNotification(notificationId);
            String action = intent.getAction();

            // The store branch records the click three ways: the preload broadcast, the stored
            // status, and the tracking URL.
            if (NOTIFICATION_ACTION_GO_TO_PLAYSTORE.equalsIgnoreCase(action)) {
                needCloseNotification = true;
                Bundle bundle = intent.getExtras();

                if (notification != null) {
                    TrackingHitManager.getInstance(getApplicationContext()).broadcastIntentToDynamicPreload(TrackingHitManager.STATUS_CLICKED, notification);
                }

                TrackingHitManager.getInstance(getApplicationContext()).updateNotificationStatus(notificationId, TrackingHitManager.STATUS_CLICKED);
                TrackingHitManager.getInstance(getApplicationContext()).executeTrackUrl(getApplicationContext(), notificationId);

                // The target activity's action comes from the NOTIFICATION_ACTION extra and its
                // data from "redirect_url", so the sender decides what opens.
                Intent executeIntent = new Intent(bundle.getString(NOTIFICATION_ACTION));
                executeIntent.setData(Uri.parse(bundle.getString("redirect_url")));
                executeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(executeIntent);

            } else if (NOTIFICATION_ACTION_INFO_URL.equalsIgnoreCase(action)) {
                needCloseNotification = true;
                Bundle bundle = intent.getExtras();

                if (notification != null) {
                    TrackingHitManager.getInstance(getApplicationContext()).broadcastIntentToDynamicPreload(TrackingHitManager.STATUS_CLICKED, notification);
                }

                TrackingHitManager.getInstance(getApplicationContext()).executeTrackUrl(getApplicationContext(), notificationId);

                Intent executeIntent = new Intent(bundle.getString(NOTIFICATION_ACTION));
                executeIntent.setData(Uri.parse(bundle.getString("redirect_url")));
                executeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(executeIntent);

            } else if (NOTIFICATION_ACTION_INFO_COMPONENT.equalsIgnoreCase(action)) {
                needCloseNotification = true;
                Bundle bundle = intent.getExtras();

                if (notification != null) {
                    TrackingHitManager.getInstance(getApplicationContext()).broadcastIntentToDynamicPreload(TrackingHitManager.STATUS_CLICKED, notification);
                }

                // Create Intent
                final Intent appInfoIntent = AppInfo.makeLaunchIntent(
                        buildComponentFromString(bundle.getString("promoted_package_name")));
                startActivity(appInfoIntent);

            } else if (NOTIFICATION_ACTION_ENGAGE.equalsIgnoreCase(action)) {
                needCloseNotification = true;
                Bundle bundle = intent.getExtras();

                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(bundle.getString("promoted_package_name"));
                // An app that is not installed opens nothing; the click is still tracked.
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                }
                TrackingHitManager.getInstance(getApplicationContext()).clickEngage(getApplicationContext(), notificationId);
            } else if (NOTIFICATION_ACTION_DISMISS.equalsIgnoreCase(action)) {
                // A dismissal leaves the shade open, since no activity is being launched over it.
                needCloseNotification = false;
                TrackingHitManager.getInstance(getApplicationContext()).clickDismiss(getApplicationContext(), notificationId);
                LogUtil.d(TAG, "DISMISS");
                if (notification != null) {
                    TrackingHitManager.getInstance(getApplicationContext()).broadcastIntentToDynamicPreload(TrackingHitManager.STATUS_DISMISSED, notification);
                }
            }

            // Reached for every action, including an unrecognized one, which matches no branch but
            // still cancels the notification and collapses the shade.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
            if (needCloseNotification) {
                // Collapses the notification shade so the activity just started is not hidden
                // behind it.
                sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            }

        } catch (Exception e) {
            TrackingUtils.getInstance().logException(e);
        }
    }

    /**
     * Builds a ComponentName from an "a/b" string, falling back to a split on "/." when there is
     * no slash. For example, "com.example.app" has no slash, so unflattenFromString gives null,
     * the split returns one element, and the result uses the package name as both package and
     * class name.
     */
    protected static ComponentName buildComponentFromString(String componentName) {
        // "package/class" and "package/.class" are read as Android writes them.
        ComponentName unflattened = ComponentName.unflattenFromString(componentName);
        if (unflattened != null) return unflattened;
        String[] component = componentName.split("/\\.");
        if(component.length == 0) {
            return new ComponentName(componentName, componentName);
        } else if (component.length == 1) {
            return new ComponentName(component[0], component[0]);
        } else {
            return new ComponentName(component[0], component[0] + "." + component[1]);
        }
    }
}
