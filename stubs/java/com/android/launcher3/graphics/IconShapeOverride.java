/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3.graphics;

import android.content.Context;

import com.android.launcher3.Utilities;

/** Keeps the chosen icon shape (an SVG path, "" for the system's) in the device prefs. */
public class IconShapeOverride {
    public static final String KEY_PREFERENCE = "pref_override_icon_shape";

    /** The shape icons are drawn with, read when the launcher starts. */
    public static String sAppliedShape = "";

    public static void apply(Context context) {
        sAppliedShape = Utilities.getDevicePrefs(context).getString(KEY_PREFERENCE, "");
    }

    public static class OverrideApplyHandler implements Runnable {
        private final Context mContext;
        private final String mValue;

        public OverrideApplyHandler(Context context, String value) {
            mContext = context;
            mValue = value;
        }

        @Override
        public void run() {
            // Only stores the shape and re-reads it here, while Launcher3's handler restarts the
            // launcher process after writing.
            Utilities.getDevicePrefs(mContext).edit().putString(KEY_PREFERENCE, mValue).commit();
            apply(mContext);
        }
    }
}
