package com.telmera.trackinghit;

import android.content.Context;

import com.telmera.firebase.DatabaseService;
import com.telmera.firebase.NotificationContent;

/**
 * The notifications that tracking hits refer to, read from and written back to the local
 * notification table.
 */
public class TrackingHitProvider {
    private static TrackingHitProvider sInstance;
    private final Context mContext;

    private TrackingHitProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TrackingHitProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TrackingHitProvider(context);
        }
        return sInstance;
    }

    public NotificationContent getNotification(int notificationId) {
        return DatabaseService.getInstance(mContext).getNotificationById(notificationId);
    }

    /** Stores the notification's new status code; false when it is not in the table. */
    public boolean updateStatus(int notificationId, int statusCode) {
        DatabaseService db = DatabaseService.getInstance(mContext);
        NotificationContent notification = db.getNotificationById(notificationId);
        // An unknown id changes nothing and reports false.
        if (notification == null) {
            return false;
        }
        notification.setStatus(statusCode);
        // The row is replaced by removing it and inserting the updated notification, so between
        // the two calls no row exists for this id.
        db.removeNotificationById(notificationId);
        db.insertNotification(notification);
        return true;
    }
}
