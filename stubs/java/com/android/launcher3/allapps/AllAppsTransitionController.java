/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3.allapps;

import android.view.View;

import com.android.launcher3.LauncherState;

/** Shows the all-apps panel in the ALL_APPS state and hides it otherwise. */
public class AllAppsTransitionController {
    private final View mAppsView;

    public AllAppsTransitionController(View appsView) {
        mAppsView = appsView;
    }

    public void setState(LauncherState state) {
        mAppsView.setVisibility(state == LauncherState.ALL_APPS ? View.VISIBLE : View.GONE);
    }
}
