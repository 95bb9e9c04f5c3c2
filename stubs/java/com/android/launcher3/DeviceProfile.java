/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceProfile {
    public final int availableWidthPx;
    public final int availableHeightPx;
    public final int allAppsIconSizePx;
    public final int allAppsCellHeightPx;
    public final int hotseatCellHeightPx;
    public final int hotseatBarSizePx;
    public final int hotseatBarTopPaddingPx;
    public final int hotseatBarBottomPaddingPx;

    public DeviceProfile(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        availableWidthPx = dm.widthPixels;
        availableHeightPx = dm.heightPixels;
        // Sizes here are fixed dp values times density; Launcher3 derives them from the grid
        // profile and resources.
        allAppsIconSizePx = Math.round(48 * dm.density);
        allAppsCellHeightPx = Math.round(96 * dm.density);
        hotseatCellHeightPx = allAppsCellHeightPx;
        hotseatBarSizePx = Math.round(96 * dm.density);
        hotseatBarTopPaddingPx = Math.round(8 * dm.density);
        hotseatBarBottomPaddingPx = Math.round(8 * dm.density);
    }
}
