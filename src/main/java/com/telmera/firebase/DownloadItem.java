/*
 * Links an APK download to its package, version and notification; the accessors store and return
 * values without checks.
 */
package com.telmera.firebase;

/**
 * An APK download started from a notification.
 */
public class DownloadItem {
    private String packageName;
    /**
     * Kept as a String, not a number.
     */
    private String versionCode;
    /**
     * Stays -1 until setDownloadId stores an id.
     */
    private long downloadId = -1;
    private String notificationId;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
