package com.google.android.libraries.gsa.launcherclient;

/**
 * What the overlay tells the launcher: its own scroll and whether it is connected.
 */
public class LauncherClientCallbacksAdapter {

    /**
     * Empty defaults, so subclasses override only the calls they need.
     */
    public void onOverlayScrollChanged(float progress) {
    }

    public void onServiceStateChanged(boolean overlayAttached, boolean hotwordActive) {
    }
}
