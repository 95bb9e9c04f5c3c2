/*
 * Connects a launcher to an overlay client for one of two target packages. The constructor builds
 * a LauncherClient whose callback adapter forwards overlay scroll progress to the workspace. It
 * also installs a LauncherOverlay that passes the launcher's scroll gestures (begin, change, end)
 * to the client. release disconnects the client and clears the overlay; the tab must not be used
 * afterwards, because its client and launcher references are null.
 */
package com.telmera;

import com.android.launcher3.Launcher;
import com.android.launcher3.Workspace;
import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.google.android.libraries.gsa.launcherclient.LauncherClientCallbacksAdapter;

public class WikoLauncherTab {

    public enum LauncherClientTarget {
        GOOGLE_NOW("com.google.android.googlequicksearchbox"),
        SLP("com.bravimex.smartleftpage");

        /**
         * Holds the package name of the client target.
         */
        public String value;

        LauncherClientTarget(String pValue) {
            value = pValue;
        }
    }

    private LauncherClient mLauncherClient;
    private LauncherClientTarget mTarget;

    private WikoLauncherExtension mLauncher;

    public LauncherClientTarget getmTarget() {
        return mTarget;
    }

    public WikoLauncherTab(WikoLauncherExtension launcher, LauncherClientTarget target) {
        mTarget = target;
        mLauncher = launcher;
        // The adapter keeps the workspace it was given here, so scroll callbacks go to the
        // workspace that existed at construction time.
        mLauncherClient = new LauncherClient(
                            mLauncher,
                            new WikoLauncherClientCallbacksAdapter(mLauncher.getWorkspace()));
        mLauncher.setLauncherOverlay(new LauncherOverlays());
    }

    protected LauncherClient getClient() {
        return mLauncherClient;
    }


    protected void release() {
        mLauncherClient.disconnect();
        mLauncher.setLauncherOverlay(null);
        mLauncher = null;
        mLauncherClient = null;
    }

    private class LauncherOverlays implements Launcher.LauncherOverlay {
        @Override
        public void onScrollInteractionBegin() {
            mLauncherClient.startMove();
        }

        @Override
        public void onScrollInteractionEnd() {
            mLauncherClient.endMove();
        }

        @Override
        public void onScrollChange(float progress, boolean rtl) {
            // Only the progress reaches the client; the rtl flag is not passed on.
            mLauncherClient.updateMove(progress);
        }

        /**
         * The callbacks are not stored.
         */
        @Override
        public void setOverlayCallbacks(Launcher.LauncherOverlayCallbacks callbacks) {
        }
    }

    private class WikoLauncherClientCallbacksAdapter extends LauncherClientCallbacksAdapter {

        private Workspace mWorkspace;

        public WikoLauncherClientCallbacksAdapter(Workspace ws) {
            mWorkspace = ws;
        }
        @Override
        public void onOverlayScrollChanged(float progress) {
            super.onOverlayScrollChanged(progress);
            // The workspace receives the progress after the base adapter has handled it.
            mWorkspace.onOverlayScrollChanged(progress);
        }

        @Override
        public void onServiceStateChanged(boolean overlayAttached, boolean hotwordActive) {
            super.onServiceStateChanged(overlayAttached, hotwordActive);
        }
    }
}
