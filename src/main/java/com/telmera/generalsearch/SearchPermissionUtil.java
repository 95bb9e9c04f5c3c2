package com.telmera.generalsearch;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether a permission that a search source needs is granted.
 */
public class SearchPermissionUtil {
    public static boolean checkPermission(Context context, String permission) {
        // Checked on every call, so a revoked permission is seen at once.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
