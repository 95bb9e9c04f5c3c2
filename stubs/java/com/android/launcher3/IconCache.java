/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.os.UserHandle;
import android.util.DisplayMetrics;

import com.telmera.utils.ResourceUtils;

public class IconCache {
    public static class BitmapInfo {
        public Bitmap icon;
    }

    private final Context mContext;

    IconCache(Context context) {
        mContext = context;
    }

    public BitmapInfo getDefaultIcon(UserHandle user) {
        BitmapInfo info = new BitmapInfo();
        info.icon = ResourceUtils.drawableToBitmap(mContext.getPackageManager().getDefaultActivityIcon());
        return info;
    }

    /**
     * Reads the label and icon fresh on each call and ignores useLowResIcon; Launcher3 serves
     * cached entries.
     */
    public void getTitleAndIcon(ItemInfoWithIcon info, LauncherActivityInfo activityInfo, boolean useLowResIcon) {
        info.title = activityInfo.getLabel();
        info.iconBitmap = ResourceUtils.drawableToBitmap(activityInfo.getIcon(DisplayMetrics.DENSITY_DEFAULT));
    }
}
