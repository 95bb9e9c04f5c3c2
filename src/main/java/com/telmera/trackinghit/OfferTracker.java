package com.telmera.trackinghit;

/**
 * The tracking of one offered notification: its id and the last status sent for it.
 */
public class OfferTracker {
    private final int mNotificationId;
    /**
     * 0 until setStatus is called; only the status changes after construction.
     */
    private int mStatus;

    public OfferTracker(int notificationId) {
        mNotificationId = notificationId;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
