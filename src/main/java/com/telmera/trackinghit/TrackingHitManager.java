package com.telmera.trackinghit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telmera.firebase.DatabaseService;
import com.telmera.firebase.MyFirebaseMessagingService;
import com.telmera.firebase.MyJobService;
import com.telmera.firebase.NotificationContent;
import com.telmera.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Tracking hits of pushed notifications: status changes, their postback URL, the hit broadcast
 * for the dynamic preload app, and the app launches that trigger stored pushes.
 */
public class TrackingHitManager {
    private static final String TAG = "TrackingHitManager";
    public static final String ACTION_HIT = "com.telmera.intent.action.HIT";
    public static final String EXTRA_STATUS = "status_code";
    public static final String EXTRA_LAUNCHED_PACKAGE = "launched_package";
    /**
     * Status codes stored in the notification table and sent in hit broadcasts.
     */
    public static final int STATUS_CLICKED = 11;
    public static final int STATUS_DISMISSED = 12;
    /**
     * Only sent in the launch broadcast; this class never stores it.
     */
    private static final int STATUS_LAUNCHED = 15;

    private static TrackingHitManager sInstance;
    private final Context mContext;

    private TrackingHitManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TrackingHitManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TrackingHitManager(context);
        }
        return sInstance;
    }

    /** Tells the dynamic preload app of a notification's new status. */
    public void broadcastIntentToDynamicPreload(int status, NotificationContent notification) {
        // Changes the caller's notification before its extras are copied, so the broadcast carries
        // the new status; the table is left as it was.
        notification.setStatus(status);
        Intent intent = new Intent(ACTION_HIT).putExtras(notification.getBundleExtras());
        mContext.sendBroadcast(intent);
    }

    /** Tells the dynamic preload app which app was launched from the home screen. */
    public void broadcastLaunchAppDynamicPreload(Context context, Intent launchIntent) {
        // An intent without an explicit component names no package, so nothing is sent.
        if (launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent(ACTION_HIT)
                .putExtra(EXTRA_STATUS, STATUS_LAUNCHED)
                .putExtra(EXTRA_LAUNCHED_PACKAGE, launchIntent.getComponent().getPackageName());
        context.sendBroadcast(intent);
    }

    public void updateNotificationStatus(int notificationId, int status) {
        TrackingHitProvider.getInstance(mContext).updateStatus(notificationId, status);
    }

    /** Calls the notification's postback URL, off the calling thread. */
    public void executeTrackUrl(Context context, int notificationId) {
        // The table is read on the calling thread; only the request runs on the new thread.
        NotificationContent notification = TrackingHitProvider.getInstance(context).getNotification(notificationId);
        if (notification == null || TextUtils.isEmpty(notification.getPostbackUrlLaunch())) {
            return;
        }
        final String url = notification.getPostbackUrlLaunch();
        new Thread(() -> {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(url).openConnection();
                // getResponseCode sends the request; a failure is only logged, with no retry.
                LogUtil.d(TAG, "track " + url + ": " + con.getResponseCode());
            } catch (Exception e) {
                LogUtil.e(TAG, "track failed: " + url, e);
            } finally {
                if (con != null) con.disconnect();
            }
        }).start();
    }

    public void clickEngage(Context context, int notificationId) {
        // The status is stored before the postback URL is read.
        updateNotificationStatus(notificationId, STATUS_CLICKED);
        executeTrackUrl(context, notificationId);
    }

    public void clickDismiss(Context context, int notificationId) {
        // A dismissal calls no postback URL.
        updateNotificationStatus(notificationId, STATUS_DISMISSED);
    }

    /**
     * An app was launched: the pushes stored for its app types are offered to the push job, which
     * shows the first one whose window and frequency match.
     */
    public void appLaunched(Context context, String packageName) {
        new Thread(() -> {
            // The lookup runs on the new thread, not the caller's.
            List<String> appTypes = DatabaseService.getInstance(context).getAppTypeByPackageName(packageName);
            // A package with no stored app types triggers nothing.
            if (appTypes == null || appTypes.isEmpty()) {
                return;
            }
            Intent intent = new Intent(context, MyFirebaseMessagingService.NotificationReceiver.class)
                    .setAction(MyJobService.TRIGGERED_NOTIFICATION_ACTION)
                    .putExtra(NotificationContent.NOTIFICATION_TRAIGGED_APPTYPE_PARAM, TextUtils.join(",", appTypes));
            context.sendBroadcast(intent);
        }).start();
    }
}
