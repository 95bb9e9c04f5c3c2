/*
 * Classifies installed packages by querying the PackageManager obtained from the constructor's
 * context: whether a package is flagged as a system app, whether its first signing certificate
 * matches that of the "android" platform package, and which shared user ID it declares. The
 * platform signature is looked up once and cached in a field for later checks. Every public query
 * throws IllegalArgumentException on a null package name, while a package that is not installed
 * yields null or false after the lookup exception is printed.
 */
package com.telmera.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class SystemUtils {
    private Context mContext;
    private PackageManager mPackageManager;

    /**
     * The public constants are shared user ID values formed by prefixing "android." to each
     * suffix, for comparison with getSharedUserId results.
     */
    private static final String SHARE_UID_PREFIX = "android.";
    public static final String SHARE_UID_BLUETOOTH = SHARE_UID_PREFIX
            + "uid.bluetooth";
    public static final String SHARE_UID_CALENDAR = SHARE_UID_PREFIX
            + "uid.calendar";
    public static final String SHARE_UID_MEDIA = SHARE_UID_PREFIX + "media";
    public static final String SHARE_UID_NFC = SHARE_UID_PREFIX + "uid.nfc";
    public static final String SHARE_UID_PHONE = SHARE_UID_PREFIX + "uid.phone";
    public static final String SHARE_UID_SE = SHARE_UID_PREFIX + "uid.se";
    public static final String SHARE_UID_SHARED = SHARE_UID_PREFIX
            + "uid.shared";
    public static final String SHARE_UID_SHELL = SHARE_UID_PREFIX + "uid.shell";
    public static final String SHARE_UID_SYSTEM = SHARE_UID_PREFIX
            + "uid.system";
    public static final String SHARE_UID_SYSTEM_UI = SHARE_UID_PREFIX
            + "uid.systemui";

    public SystemUtils(Context context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();
    }

    public String getSharedUserId(String pkgName) {
        if (pkgName == null) {
            throw new IllegalArgumentException("Package name can not be null");
        }
        String sharedId = null;

        try {
            PackageInfo info = mPackageManager.getPackageInfo(pkgName, 0);
            if (info != null) {
                sharedId = info.sharedUserId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the package is not installed or declares no shared user ID.
        return sharedId;
    }

    private Signature mAndroidSignature = null;

    private Signature getAndroidSignature() {
        // If the lookup fails the cache stays null, so the next call tries again.
        if (mAndroidSignature == null) {
            mAndroidSignature = getAppSignature("android");
        }
        return mAndroidSignature;
    }

    @SuppressLint("PackageManagerGetSignatures")
    private Signature getAppSignature(String pkgName) {
        Signature sign = null;
        try {
            PackageInfo info = mPackageManager.getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES);
            if (info != null && info.signatures.length > 0) {
                // Only the first signature is compared; a package with no signatures yields null.
                sign = info.signatures[0];
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sign;
    }

    @SuppressLint("PackageManagerGetSignatures")
    public boolean isSignatureApp(String pkgName) {
        if (pkgName == null) {
            throw new IllegalArgumentException("Package name can not be null");
        }
        Signature sign = getAppSignature(pkgName);
        Signature systemSign = getAndroidSignature();

        // A null app signature never equals the platform signature, so packages that cannot be
        // found return false.
        if (systemSign == null || !systemSign.equals(sign)) {
            return false;
        }
        return true;
    }

    public boolean isSystemApp(String pkgName) {
        if (pkgName == null) {
            throw new IllegalArgumentException("Package name can not be null");
        }
        boolean result = false;

        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(
                    pkgName, 0);
            if (appInfo != null) {
                // Either flag counts, so a preinstalled app that was later updated still reports
                // as a system app.
                if ((appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                    result = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isSignatureOrSystemApp(String pkgName) {
        if (pkgName == null) {
            throw new IllegalArgumentException("Package name can not be null");
        }
        // The signature lookup runs only when the system-flag check fails.
        return isSystemApp(pkgName) || isSignatureApp(pkgName);
    }
}
