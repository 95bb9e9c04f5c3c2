/*
 * Reads settings that the setup wizard package stored, going through SharedPreferencesProvider
 * with that package name as the source of every read. The four boolean getters return false when a
 * key is absent, and the package list is split from one comma-separated string. Gender, IMEI and
 * birthdate are read with getEncryptedString and then converted to an int, a String or a Date; on
 * any exception each logs the error and returns -1 or null. getUserAge chains getUserBirthday into
 * computeAge, and no state is shared between calls beyond the constants.
 */
package com.telmera.lib_wizard;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.telmera.sharedpreferencesprovider.SharedPreferencesProvider;
import com.telmera.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SettingsWizard {

    private static final String TAG = "SettingsWizard";

    /**
     * Passed as the last argument of every provider read, so all values here come from this
     * package's store and not from the calling app's own preferences.
     */
    private static final String PACKAGE_WIKO_SETUPWIZARD = "com.telmera.wikosetupwizard";

    /**
     * getUserGender returns -1 both when no gender is stored and when the stored value can't be
     * read or parsed.
     */
    public static final int WIZARD_GENDER_UNDEFINDED = -1;
    public static final int WIZARD_GENDER_MALE = 0;
    public static final int WIZARD_GENDER_FEMALE = 1;

    private static final String WIKO_SET_UP_WIZARD_COMPLETED = "WIKO_SET_UP_WIZARD_COMPLETED";
    private static final String WIKO_SERVICES_ACCEPTED = "WIKO_SERVICES_ACCEPTED";
    private static final String DYNAMIC_PRELOAD_APPS_HAS_BEEN_DISPLAYED = "DYNAMIC_PRELOAD_APPS_HAS_BEEN_DISPLAYED";
    private static final String DYNAMIC_PRELOAD_PACKAGE_NAME_TO_INSTALL = "DYNAMIC_PRELOAD_PACKAGE_NAME_TO_INSTALL";
    private static final String DYNAMIC_PRELOAD_IMEI = "DYNAMIC_PRELOAD_IMEI";
    private static final String DYNAMIC_PRELOAD_ALLOW_DOWNLOAD_WITHOUT_WIFI = "DYNAMIC_PRELOAD_ALLOW_DOWNLOAD_WITHOUT_WIFI";
    /**
     * Short keys for the entries read only through getEncryptedString, unlike the plain keys
     * above.
     */
    private static final String DYNAMIC_PRELOAD_PROFILE_GENDER = "DPPG";
    private static final String DYNAMIC_PRELOAD_PROFILE_BIRTHDATE = "DPPB";

    /**
     * Field used to store the required format of the user birthday provide by the setup wizard
     */
    private static String WIZARD_BIRTHDAY_FORMAT = "dd-MM-yyyy";

    /**
     * Absent key gives false, so a missing store reads as "not accepted".
     */
    public static boolean hasAcceptedWikoServices(Context context) {
        return SharedPreferencesProvider.getInstance(context).getBoolean(WIKO_SERVICES_ACCEPTED, false, PACKAGE_WIKO_SETUPWIZARD);
    }

    public static boolean isWikoSetupWizardCompleted(Context context) {
        return SharedPreferencesProvider.getInstance(context).getBoolean(WIKO_SET_UP_WIZARD_COMPLETED, false, PACKAGE_WIKO_SETUPWIZARD);
    }

    public static boolean isDynamicPreloadAllowDownloadWithoutWifi(Context context) {
        return SharedPreferencesProvider.getInstance(context).getBoolean(DYNAMIC_PRELOAD_ALLOW_DOWNLOAD_WITHOUT_WIFI, false, PACKAGE_WIKO_SETUPWIZARD);
    }

    public static boolean dynamicPreloadAppsHasBeenDisplayed(Context context) {
        return SharedPreferencesProvider.getInstance(context).getBoolean(DYNAMIC_PRELOAD_APPS_HAS_BEEN_DISPLAYED, false, PACKAGE_WIKO_SETUPWIZARD);
    }

    /**
     *
     * @param context
     * @return the package names of the dynamic preload APKs to download / install as ArrayList<String> or null if
     * there is no selected package provides by the Wiko Wizard
     */
    public static ArrayList<String> getPackagesDynamicPreloadToInstall(Context context) {
        // The stored value is one comma-separated string; each piece is trimmed, so "a.b, c.d"
        // gives ["a.b", "c.d"]. String.split drops trailing empty pieces, so "a.b," gives one
        // entry, while an empty stored string gives a list holding one empty string rather than
        // null.
        final String packagesName = SharedPreferencesProvider.getInstance(context).getString(DYNAMIC_PRELOAD_PACKAGE_NAME_TO_INSTALL, null, PACKAGE_WIKO_SETUPWIZARD);
        if (packagesName != null) {
            ArrayList<String> listPackage = new ArrayList<String>();
            final String[] split = packagesName.split(",");
            for (String packageName : split) {
                listPackage.add(packageName.trim());
            }
            return listPackage;
        } else {
            LogUtil.w(TAG, "There is no selected package (key: "+DYNAMIC_PRELOAD_PACKAGE_NAME_TO_INSTALL +") provides by the Wiko Wizard APK (" + PACKAGE_WIKO_SETUPWIZARD + ")!");
            return null;
        }
    }

    /**
     *
     * @param context
     * @return the user gender provide by the Wiko Wizard set-up
     */
    public static int getUserGender(Context context) {
        try {
            // Integer.parseInt returns any stored integer as is, without checking it against the
            // three gender constants; a non-numeric value throws NumberFormatException, which the
            // catch below turns into -1.
            final String encryptedString = SharedPreferencesProvider.getInstance(context).getEncryptedString(DYNAMIC_PRELOAD_PROFILE_GENDER, PACKAGE_WIKO_SETUPWIZARD);
            if (encryptedString != null) {
                return Integer.parseInt(encryptedString);
            } else {
                return WIZARD_GENDER_UNDEFINDED;
            }
         } catch (Exception ex) {
            LogUtil.e(TAG, "Exception to decrypted profile gender (key: "+DYNAMIC_PRELOAD_PROFILE_GENDER+") provides by the Wiko Wizard APK (" + PACKAGE_WIKO_SETUPWIZARD + ")!", ex);
            return WIZARD_GENDER_UNDEFINDED;
        }
    }

    /**
     * Return the device IMEI provide by the Wiko Wizard set-up
     *
     * @param context
     * @return the IMEI, or null if it is missing or cannot be decrypted
     */
    public static String getIMEI(Context context) {
        try {
            // Missing value and decryption failure both end as null, so callers can't tell the two
            // apart.
            final String encryptedString = SharedPreferencesProvider.getInstance(context).getEncryptedString(DYNAMIC_PRELOAD_IMEI, PACKAGE_WIKO_SETUPWIZARD);
            if (encryptedString != null) {
                return encryptedString;
            } else {
                return null;
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "Exception to decrypted device IMEI (key: "+DYNAMIC_PRELOAD_IMEI+") provides by the Wiko Wizard APK (" + PACKAGE_WIKO_SETUPWIZARD + ")!", ex);
            return null;
        }
    }

    /**
     *
     * @param context
     * @return the user birthdate provide by the Wiko Wizard set-up
     */
    public static Date getUserBirthday(Context context) {
        try {
            final String encryptedString = SharedPreferencesProvider.getInstance(context).getEncryptedString(DYNAMIC_PRELOAD_PROFILE_BIRTHDATE, PACKAGE_WIKO_SETUPWIZARD);
            if (encryptedString != null) {
                // The stored text must match day-month-year with dashes, such as "07-03-1990"; a
                // ParseException from a mismatch is caught below and gives null. A new
                // SimpleDateFormat is built on each call.
                final SimpleDateFormat format = new SimpleDateFormat(WIZARD_BIRTHDAY_FORMAT);
                return format.parse(encryptedString);
            } else {
                return null;
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "Exception to decrypted profile Birthday (key: "+DYNAMIC_PRELOAD_PROFILE_BIRTHDATE+") provides by the Wiko Wizard APK (" + PACKAGE_WIKO_SETUPWIZARD + ")!", ex);
            return null;
        }
    }

    @VisibleForTesting
    protected static int computeAge(Date birthday) {
        // Starts from the difference of calendar years, then takes one off if this year's birthday
        // has not come yet, using the default time zone. Example: born on 10 March, today 5 March,
        // year difference 34: months are equal and day 5 is before 10, so the result is 33. The
        // month numbers are only compared, so Calendar's zero-based months don't matter.
        Calendar dob = Calendar.getInstance();
        dob.setTime(birthday);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if ((today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) ||
                ((today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)) &&
                (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)))) {
            age--;
        }
        return age;
    }

    public static int getUserAge(Context context) {
        final Date userBirthday = getUserBirthday(context);
        // -1 marks a missing or unreadable birthday; computeAge is never called with null.
        return (userBirthday != null)? computeAge(userBirthday): -1;
    }
}
