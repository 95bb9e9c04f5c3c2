/*
 * Finds replacement launcher icons. getOverloadActivityIcon maps a package and activity to a
 * lookup name. getOverloadIcon turns that name into a drawable resource of this app. If no
 * drawable is found, it can fall back to a round icon when the developer setting asks for one.
 * Whether overloading applies depends on the OS level: below Oreo it is always on, and from Oreo
 * only the old weather package qualifies when its resource flag is true.
 */
package com.telmera.wikoutils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.android.launcher3.Utilities;
import com.telmera.launcher.R;
import com.telmera.settings.SettingsDevMode;
import com.telmera.utils.LogUtil;

public class IconUtils {


    private static final String TAG = "IconUtils";
    private static final String PACKAGE_NAME_WEATHER3_OLD = "com.bravimex.weather3.old";
    private static final String PACKAGE_NAME_PHONE_ASSIST = "com.bravimex.myseneschal";
    private static final String PACKAGE_NAME_ONE_CLEAN = "com.bravimex.oneclean.shortcut.OneCleanShortcut";


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getOverloadIcon(Context context, String packageName) {
        Drawable drawable = null;
        try {

            if(iconOverloadEnabled() || (packageName != null && packageName.equalsIgnoreCase(PACKAGE_NAME_WEATHER3_OLD) && context.getResources().getBoolean(R.bool.icon_ape_weather3_overload)) ) {
                String packageIconName = "";
                // The resource name is the lowercased package with dots changed to underscores,
                // e.g. "com.example.app" becomes the drawable "com_example_app".
                packageIconName += packageName.trim().toLowerCase().replace(".", "_");
                int resourceId = (context.getResources().getIdentifier(packageIconName, "drawable", context.getPackageName()));
                if(resourceId != 0) {
                    drawable = context.getResources().getDrawable(resourceId, context.getTheme());
                }
            }

            // Runs only when no overload drawable was found, so a resource match always takes
            // priority over the round icon.
            if(drawable == null && SettingsDevMode.getInstance(context).roundIcons() ) {
                drawable = AndroidXMLDecompress.getRoundIcon(context, packageName, true);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return drawable;
    }

    /**
     * Drawable icon retriever which takes a packageName and an activityName and checks for
     * a possible overload Drawable.
     * @param context
     * @param packageName package name of the activity requesting an icon.
     * @param activityName activity calling the icon request.
     * @return Overloaded Drawable if it exists or null.
     */
    public static Drawable getOverloadActivityIcon(Context context, String packageName, String activityName) {
        if(activityName!=null){
            LogUtil.d(TAG,activityName);
        }
        if(packageName != null) {
            String iconLookupName;
            // Only this one package and activity pair is redirected to the "once_clean" drawable.
            // Every other activity uses its package name.
            if(activityName != null && PACKAGE_NAME_PHONE_ASSIST.equalsIgnoreCase(packageName)
                    && PACKAGE_NAME_ONE_CLEAN.equalsIgnoreCase(activityName)) {
                iconLookupName = "once_clean";
            } else {
                iconLookupName = packageName;
            }

            return getOverloadIcon(context, iconLookupName);
        }
        return null;
    }

    /**
     * True only below Oreo.
     */
    private static boolean iconOverloadEnabled() {
        return !Utilities.ATLEAST_OREO;
    }

}
