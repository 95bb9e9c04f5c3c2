package com.telmera.sharedpreferencesprovider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads values that another app shares through its provider, at
 * content://PACKAGE.sharedpreferencesprovider/KEY (a cursor with a "value" column). Protected
 * values are read under encrypted/KEY, where the owning app hands them out in clear to this caller.
 */
public class SharedPreferencesProvider {
    private static final String AUTHORITY_SUFFIX = ".sharedpreferencesprovider";
    private static final String COLUMN_VALUE = "value";

    private static SharedPreferencesProvider sInstance;
    private final Context mContext;

    private SharedPreferencesProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SharedPreferencesProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesProvider(context);
        }
        return sInstance;
    }

    private String read(String path, String packageName) {
        Uri uri = Uri.parse("content://" + packageName + AUTHORITY_SUFFIX + "/" + path);
        try (Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null)) {
            // Only the first row is read; a null or empty cursor means not stored.
            if (cursor != null && cursor.moveToFirst()) {
                // A missing "value" column throws here and is caught below, so it also reads as
                // not stored.
                return cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_VALUE));
            }
        } catch (RuntimeException e) {
            // The other app is missing or refuses: the value counts as not stored.
        }
        return null;
    }

    public boolean getBoolean(String key, boolean defValue, String packageName) {
        String value = read(key, packageName);
        // A stored value other than "true" (any case) or "1" gives false, not defValue.
        return value == null ? defValue : ("true".equalsIgnoreCase(value) || "1".equals(value));
    }

    public String getString(String key, String defValue, String packageName) {
        String value = read(key, packageName);
        return value == null ? defValue : value;
    }

    public String getEncryptedString(String key, String packageName) {
        // No default: null when the value is absent or cannot be read.
        return read("encrypted/" + key, packageName);
    }
}
