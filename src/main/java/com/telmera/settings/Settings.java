package com.telmera.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.android.launcher3.Utilities;
import com.android.launcher3.config.FeatureFlags;
import com.telmera.leftpage.LeftPageUtils;
import com.telmera.launcher.R;
import com.telmera.variant.VariantManager;

/**
 * The launcher's settings, kept in its preferences. Left page, Google feed and suggested apps
 * default to what the SIM variant's configuration says.
 */
public class Settings {
    private static final String KEY_NEED_RELOAD_WORKSPACE = "need_reload_workspace";
    private static final String KEY_ALL_APPS_BUTTON = "all_apps_button";
    private static final String GOOGLE_SERVICES_PACKAGE = "com.google.android.gms";

    private static SharedPreferences prefs(Context context) {
        return Utilities.getPrefs(context);
    }

    public static boolean isOptionEnabled(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static boolean isSuggestedAppEnabled(Context context) {
        // When the variant does not offer suggested apps, the stored value is ignored and the
        // result is false. Otherwise the variant's default applies until the switch is stored.
        return VariantManager.getInstance(context).getConfiguration().getSuggestedAppsAvailable()
                && prefs(context).getBoolean(context.getString(R.string.key_pref_suggested_apps),
                VariantManager.getInstance(context).getConfiguration().getSuggestedAppsDefaultState());
    }

    /** The Google feed as the left page. */
    public static boolean appGoogleEnabled(Context context) {
        // Same rule for the Google feed: unavailable means false. The default comes from
        // LeftPageUtils until the switch is stored.
        return VariantManager.getInstance(context).getConfiguration().getGoogleNowAvailable()
                && prefs(context).getBoolean(context.getString(R.string.key_pref_google_now),
                LeftPageUtils.isGoogleNowDefaultState(context));
    }

    /** The left-page app as the left page, when it is installed. */
    public static boolean appSlpEnabled(Context context) {
        // The stored switch counts only while hasSmartLeftPage is true.
        return LeftPageUtils.hasSmartLeftPage(context)
                && prefs(context).getBoolean(context.getString(R.string.key_pref_slp),
                LeftPageUtils.getDefaultStateLeftPage(context));
    }

    public static boolean isGeneralSearchEnable(Context context) {
        // On by default until the switch is stored.
        return prefs(context).getBoolean(context.getString(R.string.key_pref_general_search), true);
    }

    /** Whether the device has Google's services. */
    public static boolean hasGoogleContract(Context context) {
        try {
            // Only the presence of the package is checked; flags 0 asks for no extra info.
            context.getPackageManager().getPackageInfo(GOOGLE_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Asks (true) or stops asking (false) for the workspace to be rebuilt. */
    public static void setBuildWorkspace(Context context, boolean build) {
        prefs(context).edit().putBoolean(KEY_NEED_RELOAD_WORKSPACE, build).apply();
    }

    /** The hotseat shows an all-apps button only when its setting is on. */
    public static void setFeatureFlag(Context context) {
        // Inverted: the flag is true while the hotseat setting is off or was never stored. This
        // changes a static flag for the whole process.
        FeatureFlags.NO_ALL_APPS_ICON = !prefs(context).getBoolean(context.getString(R.string.key_pref_hotseat_allapps), false);
    }

    /**
     * Records whether the hotseat had an all-apps button before its setting changed, and asks for
     * the workspace to be rebuilt with the new hotseat.
     */
    public static void storeAllAppsButton(Context context, boolean hadButton) {
        // The old state is written before the rebuild is asked for.
        prefs(context).edit().putBoolean(KEY_ALL_APPS_BUTTON, hadButton).apply();
        setBuildWorkspace(context, true);
    }

    public static void setShowBadgeSmSCall(Context context, boolean show) {
        prefs(context).edit().putBoolean(context.getString(R.string.key_prefIcon_sms), show).apply();
    }

    /** A string resource of another app, or the default when that app lacks it. */
    public static String getStringFromExternalApp(Context context, String packageName, String name, String defaultValue)
            throws PackageManager.NameNotFoundException {
        Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
        // getIdentifier returns 0 when the app has no such string. A missing package throws
        // NameNotFoundException instead.
        int id = resources.getIdentifier(name, "string", packageName);
        return id == 0 ? defaultValue : resources.getString(id);
    }

    public static String getAboutURL(Context context) {
        return context.getString(R.string.about_url);
    }
}
