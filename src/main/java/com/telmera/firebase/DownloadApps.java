/*
 * Holds the description of one downloadable app, set once through a package-private constructor,
 * and turns it into an Android Bundle. getBundleExtras copies all twenty values into a fresh
 * Bundle under short three-letter keys, fifteen as strings and five as booleans. Any code that
 * reads that bundle must use the same key strings declared here.
 */
package com.telmera.firebase;

import android.os.Bundle;

public class DownloadApps {

    /**
     * These short strings are the bundle keys. Renaming one breaks any reader that still looks up
     * the old key. If two constants shared a value, the later put would overwrite the earlier one.
     */
    private final static String KEY_FILE_TYPE = "typ";
    private final static String KEY_TITLE = "ttl";
    private final static String KEY_URL = "url";

    private final static String KEY_SIZE_BYTES = "byt";
    private final static String KEY_RETAILER_ID = "ret";
    private final static String KEY_PACKAGE_NAME = "pkg";
    private final static String KEY_VERSION = "ver";
    private final static String KEY_TRACKING_URL = "trk";
    private final static String KEY_POSTBACK_URL = "pbk";
    private final static String KEY_CREATE_SHORTCUT = "ico";
    private final static String KEY_IS_PRELOADED = "pre";
    private final static String KEY_ICON_URL = "irl";
    private final static String KEY_CONTENT_RATING = "ctr";

    private final static String KEY_PROFILE_GENDER = "gnd";
    private final static String KEY_PROFILE_AGE_MIN = "ami";
    private final static String KEY_PROFILE_AGE_MAX = "ama";
    private final static String KEY_FILEPATH = "dst";
    private final static String KEY_UPDATE_ONLY = "upd";
    private final static String KEY_IS_DEFAULT = "def";
    private final static String KEY_MANDATORY = "man";

    /**
     * Assigned only in the constructor and exposed only through getBundleExtras, so the values do
     * not change after construction.
     */
    private String mFileType;
    private String mTitle;
    private String mUrl;

    private String mSize;
    private String mRetailerId;
    private String mPackageName;
    private String mVersion;
    private String mTrackingUrl;
    private String mPostbackUrl;
    private boolean mCreateShortcut;
    private boolean mIsPreloaded;
    private String mIocnUrl;
    private String mContentRating;

    private String mProfileGender;
    private String mProfileMinAge;
    private String mProfileMaxAge;
    private String mFilePath;
    private boolean mIsUpdateOnly;
    private boolean mIsDefault;
    private boolean mIsMandatory;

    /**
     * Package-private, so instances are built only inside com.telmera.firebase. Size and ages stay
     * strings and are passed on unparsed.
     */
    DownloadApps(String type, String title, String url, String size, String retailerId, String packageName,
                 String version, String trackingUrl, String postbackUrl, boolean createShortcut,
                 boolean isPreloaded, String iconUrl, String contentRating,
                 String gender, String minAge, String maxAge, String filePath,
                 boolean updateOnly, boolean isDefault, boolean isMandatory) {

        // Arguments are stored as given with no null checks. Bundle.putString accepts null, so a
        // missing value reaches the bundle as a null entry rather than being dropped.
        mFileType = type;
        mTitle = title;
        mUrl = url;
        mSize = size;
        mRetailerId = retailerId;
        mPackageName = packageName;
        mVersion = version;
        mTrackingUrl = trackingUrl;
        mPostbackUrl = postbackUrl;
        mCreateShortcut = createShortcut;
        mIsPreloaded = isPreloaded;
        mIocnUrl = iconUrl;
        mContentRating = contentRating;

        mProfileGender = gender;
        mProfileMinAge = minAge;
        mProfileMaxAge = maxAge;
        mFilePath = filePath;
        mIsUpdateOnly = updateOnly;
        mIsDefault = isDefault;
        mIsMandatory = isMandatory;
    }


    /**
     * Builds a new Bundle on every call, so changes a caller makes to one result affect neither
     * this object nor later results.
     */
    public final Bundle getBundleExtras() {
        Bundle b = new Bundle();

        b.putString(KEY_FILE_TYPE, mFileType);
        b.putString(KEY_TITLE, mTitle);
        b.putString(KEY_URL, mUrl);

        b.putString(KEY_SIZE_BYTES, mSize);
        b.putString(KEY_RETAILER_ID, mRetailerId);
        b.putString(KEY_PACKAGE_NAME, mPackageName);
        b.putString(KEY_VERSION, mVersion);
        b.putString(KEY_TRACKING_URL, mTrackingUrl);
        b.putString(KEY_POSTBACK_URL, mPostbackUrl);
        // Boolean values go in with putBoolean, so readers must use getBoolean for these keys;
        // getString on them returns null.
        b.putBoolean(KEY_CREATE_SHORTCUT, mCreateShortcut);
        b.putBoolean(KEY_IS_PRELOADED, mIsPreloaded);
        b.putString(KEY_ICON_URL, mIocnUrl);
        b.putString(KEY_CONTENT_RATING, mContentRating);

        b.putString(KEY_PROFILE_GENDER, mProfileGender);
        b.putString(KEY_PROFILE_AGE_MIN, mProfileMinAge);
        b.putString(KEY_PROFILE_AGE_MAX, mProfileMaxAge);
        b.putString(KEY_FILEPATH, mFilePath);
        b.putBoolean(KEY_UPDATE_ONLY, mIsUpdateOnly);
        b.putBoolean(KEY_IS_DEFAULT, mIsDefault);
        b.putBoolean(KEY_MANDATORY, mIsMandatory);

        return b;
    }

}
