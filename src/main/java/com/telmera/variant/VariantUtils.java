/*
 * Static helpers for the app label, resource ids, the locale's country and substring tests;
 * parseToIdentifier delegates non-numeric values to getIdentifierFromResourceName.
 */
package com.telmera.variant;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.telmera.utils.LogUtil;

import java.util.Locale;

public class VariantUtils {
    private static final String TAG = "VariantUtils";

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label has no string resource, so the non-localized label is
        // used.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static int getIdentifierFromResourceName(Context context, String resourceIdName) {
        int resourceId = 0;
        if (resourceIdName == null || !resourceIdName.startsWith("@")) return resourceId;

        String[] resourceName = resourceIdName.split("/");
        if (resourceName.length != 2) return resourceId;

        String type = resourceName[0].replace("@", "").trim();
        String entry = resourceName[1].trim();

        resourceId = context.getResources().getIdentifier(entry, type, context.getPackageName());

        return resourceId;
    }

    public static int parseToIdentifier(Context context, String value) {
        // Plain integers such as "-5" are returned as numbers; anything else is treated as a
        // resource reference.
        if (value.matches("-?[0-9]+")) {
            return Integer.parseInt(value);
        } else {
           return getIdentifierFromResourceName(context, value);
        }
    }

    public static String getLocaleCountryCode () {
        Locale locale = Locale.getDefault ();
        String countryCode = locale.getCountry ();
        countryCode = countryCode.toLowerCase ();

        LogUtil.i(TAG, "Country code: " + countryCode);

        return countryCode;
    }

    public static boolean stringContainsSubstring (String theString, String substring, boolean caseSensitive) {
        if (theString == null || substring == null) return false;

        boolean containsSubstring;

        if (caseSensitive) containsSubstring = theString.contains (substring);
        else {
            theString = theString.toLowerCase ();
            substring = substring.toLowerCase ();

            containsSubstring = theString.contains (substring);
        }

        return containsSubstring;
    }
}
