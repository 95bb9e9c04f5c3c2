/*
 * Reads device facts: total RAM, a cached low-end verdict, a normalized model name, an app's
 * version name and the status bar height. isLowEnd builds on getTotalMemory and stores its answer
 * in a static tri-state field, so the memory check and API-level rules run at most once per
 * process after a valid reading. The other methods are independent and keep no state.
 */
package com.telmera.wikoutils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

public class DeviceUtils {

    private static int UNKNOWN = -1;
    private static int FALSE = 0;
    private static int TRUE = 1;
    private static int mIsLowEnd = UNKNOWN;

    private static int VERSION_CODES_O = 26;

    /**
     * Returns 0 when the context is null or the memory query throws; the exception goes to the
     * tracking logger instead of propagating.
     */
    public static long getTotalMemory(Context context) {
        long ramMemorySize = 0;
        if(context != null) {
            try {
                ActivityManager actManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                ramMemorySize = memInfo.totalMem;
            } catch (Exception e) {
                TrackingUtils.getInstance().logException(e);
            }
        }
        return ramMemorySize;
    }

    /**
     * A zero memory reading leaves mIsLowEnd UNKNOWN, so this call returns false and the next call
     * tries again.
     */
    public static boolean isLowEnd(Context context) {
        if(mIsLowEnd != UNKNOWN) {
            return mIsLowEnd == TRUE;
        }
        long memSizeInByte = getTotalMemory(context);
        if(memSizeInByte > 0) {
            // Divides by this fixed constant, not by 1024*1024, so the thresholds below are
            // measured in these units.
            long memSizeInMB = memSizeInByte / 1232896;
            // Branches run from the newest API level down: API 26 and above uses a 2000 threshold,
            // while N and M both use 1000. Below M the device is never marked low-end.
            if(Build.VERSION.SDK_INT >= VERSION_CODES_O
                    && memSizeInMB <= 2000) {
                mIsLowEnd = TRUE;
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && memSizeInMB <= 1000) {
                mIsLowEnd = TRUE;
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && memSizeInMB <= 1000){
                mIsLowEnd = TRUE;
            } else {
                mIsLowEnd = FALSE;
            }
        }
        return mIsLowEnd == TRUE;
    }

    /**
     * For example, a model of "View 4G" becomes "view_4g" and then "view_" after the "4g" is
     * removed. Both "3g" and "4g" are stripped wherever they appear.
     */
    public static String getWikoModelName() {
        String wiko_model = Build.MODEL.trim().toLowerCase();
        wiko_model = wiko_model.replace(" ", "_");
        wiko_model = wiko_model.replace("3g", "");
        wiko_model = wiko_model.replace("4g", "");
        LogUtil.d("DeviceUtils", " wiko model: " + wiko_model);
        return wiko_model;
    }

    /**
     * Returns null for a null context or for a package that is not installed; the lookup error is
     * only printed.
     */
    public static String getVersionName(Context context, String packageName) {
        if(context == null) {
            return null;
        }
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Falls back to 0 when the platform does not expose the status_bar_height dimension.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
