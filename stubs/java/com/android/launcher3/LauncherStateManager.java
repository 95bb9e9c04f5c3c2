/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import com.android.launcher3.allapps.AllAppsTransitionController;

public class LauncherStateManager {
    private final AllAppsTransitionController mAllAppsController;
    private LauncherState mState = LauncherState.NORMAL;

    LauncherStateManager(AllAppsTransitionController allAppsController) {
        mAllAppsController = allAppsController;
    }

    public LauncherState getState() {
        return mState;
    }

    /**
     * Switches at once and never animates, unlike Launcher3.
     */
    public void goToState(LauncherState state) {
        mState = state;
        mAllAppsController.setState(state);
    }
}
