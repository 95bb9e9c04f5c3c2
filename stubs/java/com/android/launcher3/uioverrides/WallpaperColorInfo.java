/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3.uioverrides;

import android.content.Context;

import java.util.ArrayList;

/** The wallpaper's colours as the launcher's theme reads them; here always a light wallpaper. */
public class WallpaperColorInfo {
    private static WallpaperColorInfo sInstance;
    private final ArrayList<OnChangeListener> mListeners = new ArrayList<>();

    public interface OnChangeListener {
        void onExtractedColorsChanged(WallpaperColorInfo wallpaperColorInfo);
    }

    public static synchronized WallpaperColorInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WallpaperColorInfo();
        }
        return sInstance;
    }

    public boolean isDark() {
        return false;
    }

    /**
     * Listeners are never called here, while Launcher3 calls them when the wallpaper colours
     * change.
     */
    public void addOnChangeListener(OnChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        mListeners.remove(listener);
    }
}
