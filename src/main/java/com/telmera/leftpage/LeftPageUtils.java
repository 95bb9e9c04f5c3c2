/*
 * Works out whether the smart left page package is installed, caches the answer in a static
 * three-state flag, and saves its version code in shared preferences. hasSmartLeftPage(Context)
 * first checks the variant configuration and then calls hasLeftPageIndeed. That method queries the
 * package only when the flag is unset, a reload is asked for, or the wrapper reports its content
 * provider as uninitialized. Because the wrapper returns false, every call queries again.
 * getSlpVersion reads back the saved version code.
 */
package com.telmera.leftpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.launcher3.Utilities;
import com.telmera.launcher.R;
import com.telmera.utils.LogUtil;
import com.telmera.utils.PackageManagerOptimizer;
import com.telmera.variant.VariantManager;
import com.telmera.wikotracking.TrackingUtils;

public class LeftPageUtils {
    private static final String TAG = "leftPageUtils";
    // -1: not checked yet, 0: left page package absent, 1: present
    private static int mHasLeftPage = -1;

    public static final String SLP_VERSION = "slp_version";
    /**
     * The context is unused, and the next check will query the package again.
     */
    public static void resetHasLeftPageStatus(Context context) {
        mHasLeftPage = -1;
    }

    public static boolean hasSmartLeftPage(Context context) {
        boolean hasLeftPage = false;
        // When the variant disables the left page, the method returns false without querying or
        // touching the cache.
        if (VariantManager.getInstance(context).getConfiguration().getSmartLeftPageAvailable()) {
            hasLeftPage = hasLeftPageIndeed(context, false);

            LogUtil.d(TAG, "hasSmartLeftPage :" + hasLeftPage);
        } else {

            LogUtil.d(TAG, "hasSmartLeftPage :" + hasLeftPage);
        }

        return hasLeftPage;
    }

    /**
     * This overload skips the variant configuration check. Passing isReload true forces a fresh
     * lookup.
     */
    public static boolean hasSmartLeftPage(Context context, boolean isReload) {
        return hasLeftPageIndeed(context, isReload);
    }

    public static boolean getDefaultStateLeftPage(Context context){
        if (VariantManager.getInstance(context).getConfiguration().getSmartLeftPageAvailable()) {
            return VariantManager.getInstance(context).getConfiguration().getSmartLeftPageDefaultState();
        }else{
            return false;
        }
    }

    private static boolean hasLeftPageIndeed(Context context, boolean isReload) {
        boolean hasLeftPage = false;

        try {
            // If the cache is already set and none of these conditions hold, the cached flag is
            // returned unchanged.
            if (mHasLeftPage == -1 || isReload || !FlavorSLPandListenerWrapper.applicationContentProviderIsInitialized(context)) {
                String packageName = context.getResources().getString(R.string.left_page_package);
                // A null result is treated as the package not being installed.
                PackageInfo pi = PackageManagerOptimizer.getInstance(context).getPackageInfo(packageName, 0);
                SharedPreferences.Editor editor = Utilities.getPrefs(context).edit();
                if (pi != null) {
                    // apply() writes the preference asynchronously, so a read straight after this
                    // call goes through the in-memory value.
                    editor.putInt(context.getString(R.string.key_pref_slp_ver_code), pi.versionCode).apply();
                    mHasLeftPage = 1;
                    LogUtil.d(TAG, "hasLeftPageIndeed :" + pi.versionCode);
                    FlavorSLPandListenerWrapper.initSLP(context);
                    // For example, versionName "2.1" with versionCode 21 gives "2.1(21)".
                    String version =  pi.versionName+"("+pi.versionCode+")";
                    TrackingUtils.getInstance().setCustomKeyValue(SLP_VERSION, version);
                } else {
                    editor.putInt(context.getString(R.string.key_pref_slp_ver_code), 0).apply();
                    mHasLeftPage = 0;
                    LogUtil.d(TAG, "hasLeftPageIndeed :" + hasLeftPage);
                }
            }
        }catch (Exception e){
            // On any exception the flag keeps its earlier value. If it was still -1, the result
            // below is false.
            TrackingUtils.getInstance().logException(e);
        }

        // Both -1 (never resolved) and 0 (absent) map to false.
        hasLeftPage = 1 == mHasLeftPage;

        return hasLeftPage;
    }

    public static boolean isSmartLeftPageDefaultState(Context context) {
        return VariantManager.getInstance(context).getConfiguration().getSmartLeftPageDefaultState();
    }

    public static boolean isGoogleNowDefaultState(Context context){
        return VariantManager.getInstance(context).getConfiguration().getGoogleNowDefaultState();
    }

    /**
     * This queries PackageManager directly and leaves mHasLeftPage alone. A missing package is
     * stored as version 0.
     */
    public static void initSLPVersion(Context context) {
        SharedPreferences.Editor editor = Utilities.getPrefs(context).edit();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getString(R.string.left_page_package), 0);
            editor.putInt(context.getString(R.string.key_pref_slp_ver_code), pi.versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
            editor.putInt(context.getString(R.string.key_pref_slp_ver_code), 0).apply();
            e.printStackTrace();
        }
    }

    public static int getSlpVersion(Context context) {
        // It returns 0 both when nothing has been saved yet and when the package was found absent.
        return Utilities.getPrefs(context).getInt(context.getString(R.string.key_pref_slp_ver_code), 0);
    }

}
