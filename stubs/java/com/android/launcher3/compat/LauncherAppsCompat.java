/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3.compat;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

import java.util.List;

public class LauncherAppsCompat {
    private final LauncherApps mLauncherApps;

    private LauncherAppsCompat(Context context) {
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * This stub builds a new wrapper on every call, while Launcher3 keeps one shared instance.
     */
    public static LauncherAppsCompat getInstance(Context context) {
        return new LauncherAppsCompat(context.getApplicationContext());
    }

    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        return mLauncherApps.getActivityList(packageName, user);
    }
}
