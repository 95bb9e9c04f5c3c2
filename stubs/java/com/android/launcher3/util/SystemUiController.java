/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3.util;

import android.view.View;
import android.view.Window;

/** Keeps a light/dark system bar request per ui state and applies the newest one to the window. */
public class SystemUiController {
    public static final int FLAG_LIGHT_NAV = 1 << 0;
    public static final int FLAG_LIGHT_STATUS = 1 << 2;
    public static final int FLAG_DARK_NAV = 1 << 1;
    public static final int FLAG_DARK_STATUS = 1 << 3;

    private final Window mWindow;
    private final int[] mStates = new int[6];

    public SystemUiController(Window window) {
        mWindow = window;
    }

    public void updateUiState(int uiState, boolean isLight) {
        updateUiState(uiState, isLight ? (FLAG_LIGHT_STATUS | FLAG_LIGHT_NAV) : (FLAG_DARK_STATUS | FLAG_DARK_NAV));
    }

    public void updateUiState(int uiState, int flags) {
        mStates[uiState] = flags;
        int newFlags = 0;
        for (int i = mStates.length - 1; i >= 0; i--) {
            if (mStates[i] != 0) {
                newFlags = mStates[i];
                break;
            }
        }
        View decor = mWindow.getDecorView();
        int vis = decor.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        if ((newFlags & FLAG_LIGHT_STATUS) != 0) vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if ((newFlags & FLAG_LIGHT_NAV) != 0) vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        decor.setSystemUiVisibility(vis);
    }
}
