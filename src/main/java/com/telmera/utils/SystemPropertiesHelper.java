package com.telmera.utils;

import android.content.Context;

public class SystemPropertiesHelper {
    private static final String PROPERTY_CUSTOM_BUILD_VERSION = "ro.custom.build.version";

    /**
     * The device's custom build string, or an empty string when the property is not set.
     */
    public static String getCustomBuildVersion(Context context) {
        String value = PropertyUtils.getProp(context, PROPERTY_CUSTOM_BUILD_VERSION);
        // A null property value becomes "", so callers never need a null check.
        return value != null ? value : "";
    }
}
