package com.telmera.wikoutils;

/**
 * Static methods to read/check the current build config.
 */
public class BuildConfigUtils {

    private static int mIsDevVersion = -1;
    private static int mIsDemoVersion = -1;
    private static String mVersionSuffix;

    /**
     * Returns the current dev version status.
     * @return Current dev version status.
     */
    public static boolean isDevVersion() {
        // A value of -1 means not yet resolved. It is always resolved to 0 here, so this method
        // returns false.
        if (mIsDevVersion == -1) {
            mIsDevVersion = 0;
        }
        return (mIsDevVersion == 1);
    }

    /**
     * The suffix is everything after the first "-" in the version string, rejoined with "-", so
     * "1.2-beta-3" gives "beta-3". A version with no dash gives "" and that result is cached.
     */
    public static String getVersionSuffix() {
        if (mVersionSuffix == null) {
            mVersionSuffix = "";
            String[] version = "3.0.10.17".split("-");
            if (version.length > 1) {
                for (int i = 1; i < version.length; i++) {
                    if (mVersionSuffix.length() > 0) {
                        mVersionSuffix += "-";
                    }
                    mVersionSuffix += version[i];
                }
            }
        }
        return mVersionSuffix;
    }

    /**
     * True only when the version string contains at least one "-".
     */
    public static boolean hasVersionSuffix() {
        String suffix = getVersionSuffix();
        return (suffix != null && suffix.length() != 0);
    }

    /**
     * Returns the current demo version status.
     * @return Current demo version status.
     */
    public static boolean isDemoVersion() {
        // As with the dev flag, -1 is resolved to 0 on the first call, so this method returns
        // false.
        if (mIsDemoVersion == -1) {
            mIsDemoVersion = 0;
        }
        return (mIsDemoVersion == 1);
    }
}
