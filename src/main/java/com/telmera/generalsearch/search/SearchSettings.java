package com.telmera.generalsearch.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.launcher3.Utilities;
import com.telmera.launcher.R;

import io.branch.search.BranchSearch;

/**
 * The search screen's settings, kept in the launcher's preferences: the source switches (whose
 * defaults are the allow_* booleans), the first-run guide, the Branch consent, the web engine and
 * the last opening of the panel.
 */
public class SearchSettings {
    private static final String KEY_BRANCH = "key_branch";
    private static final String KEY_GUIDE_DONE = "search_first_guide_done";
    private static final String KEY_ALLOW_BRANCH_POLICY = "search_allow_branch_policy";
    private static final String KEY_BRANCH_POLICY_COUNT = "search_branch_policy_count";
    private static final String KEY_ENGINE_NAME = "search_web_engine";
    private static final String KEY_LAST_OPEN = "search_last_open";
    private static final String ENGINE_BING = "bing";
    /**
     * 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which is beyond int range, hence the long literal.
     */
    private static final long THIRTY_DAYS = 30L * 24 * 3600 * 1000;

    private static SharedPreferences prefs(Context context) {
        return Utilities.getPrefs(context);
    }

    /**
     * Maps a switch key to its default boolean resource. 0 means the key has no default.
     */
    private static int defaultSwitchRes(String key) {
        switch (key) {
            case "key_fav_app":
                return R.bool.allow_favorite_app;
            case "key_fre_con":
                return R.bool.allow_frequent_contact;
            case "key_install_app":
                return R.bool.allow_search_install_app;
            case "key_con":
                return R.bool.allow_search_contact;
            case "key_sms":
                return R.bool.allow_search_sms;
            case "key_file":
                return R.bool.allow_search_file;
            case "key_setting":
                return R.bool.allow_search_setting;
            case KEY_BRANCH:
                return R.bool.allow_search_branch;
            default:
                return 0;
        }
    }

    public static boolean getSearchSwitchValueBykey(Context context, String key) {
        int res = defaultSwitchRes(key);
        // A stored value always wins. The resource default applies only while the key was never
        // written, and an unknown key defaults to false.
        return prefs(context).getBoolean(key, res != 0 && context.getResources().getBoolean(res));
    }

    public static void setSwitchValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Whether the first-run guide is still to be shown. */
    public static boolean isFirstGuide(Context context) {
        // The stored flag means "done", so the result is its negation; true until
        // setFirstGuide(true).
        return !prefs(context).getBoolean(KEY_GUIDE_DONE, false);
    }

    /** Records that the guide was gone through (true) or is to be shown again (false). */
    public static void setFirstGuide(Context context, boolean done) {
        prefs(context).edit().putBoolean(KEY_GUIDE_DONE, done).apply();
    }

    public static boolean getBranchSwitch(Context context) {
        return getSearchSwitchValueBykey(context, KEY_BRANCH);
    }

    /**
     * Same value as getBranchSwitch.
     */
    public static boolean isBranchSwitchState(Context context) {
        return getBranchSwitch(context);
    }

    public static void setBranchSwitch(Context context, boolean on) {
        setSwitchValue(context, KEY_BRANCH, on);
    }

    /** Branch results need the Branch search to be set up. */
    public static boolean isSupportBranch() {
        // Null from BranchSearch means it is not initialised yet, so no Branch results.
        return BranchSearch.getInstance() != null;
    }

    public static boolean isAllowBranchPolicy(Context context) {
        return prefs(context).getBoolean(KEY_ALLOW_BRANCH_POLICY, false);
    }

    public static void setAllowBranchPolicy(Context context, boolean allowed) {
        prefs(context).edit().putBoolean(KEY_ALLOW_BRANCH_POLICY, allowed).apply();
    }

    /** How many times the Branch consent prompt was shown. */
    public static int getBranchPolicyCount(Context context) {
        return prefs(context).getInt(KEY_BRANCH_POLICY_COUNT, 0);
    }

    public static void setBranchPolicyCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_BRANCH_POLICY_COUNT, count).apply();
    }

    public static void setEngineName(Context context, String engineName) {
        prefs(context).edit().putString(KEY_ENGINE_NAME, engineName).apply();
    }

    /** Web searches go to Google unless the configuration chose Bing. */
    public static boolean isGoogleWeb(Context context) {
        // Nothing stored (null) means Google. Only "bing", in any case, selects Bing; any other
        // string falls back to Google.
        return !ENGINE_BING.equalsIgnoreCase(prefs(context).getString(KEY_ENGINE_NAME, null));
    }

    public static void setLastOpenSearch(Context context) {
        // apply updates the in-memory value at once and writes to disk later.
        prefs(context).edit().putLong(KEY_LAST_OPEN, System.currentTimeMillis()).apply();
    }

    /** Whether the panel was last opened more than 30 days ago (false if never opened). */
    public static boolean isMoreThan30days(Context context) {
        // -1 marks "never opened". A clock set back gives a negative difference and so false.
        long last = prefs(context).getLong(KEY_LAST_OPEN, -1);
        return last != -1 && System.currentTimeMillis() - last > THIRTY_DAYS;
    }
}
