/*
 * Contract for a listener that gets posted and removed status-bar notifications (the posted
 * callback has an extra boolean) and that takes a NotificationListener through setListener.
 */
package com.telmera.notification;

import android.service.notification.StatusBarNotification;

import com.android.launcher3.notification.NotificationListener;

public interface WikoNotificationListenerInterface {
    public void onNotificationPosted(StatusBarNotification sbn, boolean b);

    public void onNotificationRemoved(StatusBarNotification sbn);

    public void setListener(NotificationListener listener);
}
