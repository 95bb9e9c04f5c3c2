/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3.config;

public final class FeatureFlags {
    /** Whether the hotseat has no all-apps button (set by the project's settings). */
    public static boolean NO_ALL_APPS_ICON = true;
}
