package com.telmera.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.telmera.lib_wizard.SettingsWizard;
import com.telmera.utils.LogUtil;
import com.telmera.utils.ResourceUtils;
import com.telmera.utils.SoftwareUtils;
import com.telmera.utils.StringUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Helpers of the push notifications: dates and effective days, segmentation, the trigger time,
 * installed apps, pictures and assets.
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";
    private static final String PREFS = "push_prefs";
    private static final String KEY_TRIGGER_TIME = "trigger_time";
    /**
     * Longest format first: parse(String) accepts trailing text, so "yyyy-MM-dd" alone would read
     * a full timestamp as midnight of its day.
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
    private static final long LOAD_TIMEOUT_MILLIS = 40 * 1000;

    /** A "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" date in milliseconds; 0 when empty or unreadable. */
    public static long DateToMills(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        for (String format : DATE_FORMATS) {
            try {
                // A new formatter on each call, because SimpleDateFormat is not thread-safe.
                // Locale.US makes parsing independent of the device language; the device time zone
                // applies.
                return new SimpleDateFormat(format, Locale.US).parse(date.trim()).getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        return 0;
    }

    /**
     * Whether today is one of the push's effective days: a comma-separated list of days of the
     * week, 1 for Monday to 7 for Sunday. No list means every day.
     */
    public static boolean isEffectiveDay(Context context, NotificationContent content) {
        String days = content.getEffectiveDays();
        if (TextUtils.isEmpty(days)) {
            return true;
        }
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1, so Sunday gives "7", Monday (2) gives "1" and Saturday (7)
        // gives "6".
        String today = String.valueOf(dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1);
        // Entries are trimmed, so "1, 3" matches Monday and Wednesday; entries that are not such
        // numbers never match.
        for (String day : days.split(",")) {
            if (today.equals(day.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the push's segmentation leaves this user out: gender, age range, software version
     * or a package the user must have installed. A value the user has not given does not exclude.
     */
    public static boolean iAmNotConcerned(Context context, NotificationContent content) {
        Integer gender = content.getGender();
        int userGender = SettingsWizard.getUserGender(context);
        // Both the push's gender and the user's gender must be defined before a mismatch excludes.
        if (gender != null && gender != NotificationContent.WIZARD_GENDER_UNDEFINED
                && userGender != SettingsWizard.WIZARD_GENDER_UNDEFINDED && gender != userGender) {
            return true;
        }
        int age = SettingsWizard.getUserAge(context);
        // A negative age means not given. Bounds are inclusive, and a null or negative bound is
        // ignored: with 18 to 30, ages 18 and 30 stay, while 17 and 31 are left out.
        if (age >= 0) {
            if (content.getmAgeMin() != null && content.getmAgeMin() >= 0 && age < content.getmAgeMin()) {
                return true;
            }
            if (content.getmAgeMax() != null && content.getmAgeMax() >= 0 && age > content.getmAgeMax()) {
                return true;
            }
        }
        String softVersion = content.getmSoftVersion();
        // A prefix match against the custom build version, so "1.2" also covers "1.20".
        if (!TextUtils.isEmpty(softVersion) && !SoftwareUtils.getCustomBuildVersion(context).startsWith(softVersion)) {
            return true;
        }
        String packageName = content.getPackageNameSegmentation();
        // Excluded only when a required package is set and is not installed.
        return !TextUtils.isEmpty(packageName) && !isPackageInstalled(context, packageName);
    }

    public static long getTriggerTime(Context context) {
        // 0 until a trigger time has been saved.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_TRIGGER_TIME, 0);
    }

    public static void saveTriggerTime(Context context, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_TRIGGER_TIME, time).apply();
    }

    /** A copy of the notification keeping only the messages whose app is not installed. */
    public static NotificationContent filterInstalledApps(Context context, NotificationContent content) {
        try {
            // The copy gets a new message list, so the original's list is left as it is. On
            // CloneNotSupportedException, the unfiltered original is returned.
            NotificationContent copy = (NotificationContent) content.clone();
            List<Message> messages = new ArrayList<>();
            if (content.getmMessage() != null) {
                for (Message message : content.getmMessage()) {
                    // A message without a package counts as not installed and is kept.
                    if (!isPackageInstalled(context, message.getAppPackage())) {
                        messages.add(message);
                    }
                }
            }
            copy.setMessage(messages);
            return copy;
        } catch (CloneNotSupportedException e) {
            return content;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // On Android 11 and later, a package this app cannot see also reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The picture at url, or null when it cannot be loaded. */
    public static Bitmap getBitmapByUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // Blocks for up to 40 s, so call it off the main thread; Glide rejects a blocking get
            // there, and that ends as null.
            return Glide.with(context).asBitmap().load(url).submit().get(LOAD_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogUtil.e(TAG, "getBitmapByUrl failed: " + url, e);
            return null;
        }
    }

    /** The content of an asset file, or null when it cannot be read. */
    public static String getJson(String fileName, Context context) {
        // The stream is closed on every path; a missing asset gives null.
        try (InputStream in = context.getAssets().open(fileName)) {
            return StringUtils.stringWithInputStream(in);
        } catch (Exception e) {
            LogUtil.e(TAG, "getJson failed: " + fileName, e);
            return null;
        }
    }

    /** The installer app's version code, 0 when it is not installed. */
    public static long getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.telmera.packageinstaller", 0);
            // getLongVersionCode needs API level 28.
            return info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package shows as its package name.
            return packageName;
        }
    }

    public static Drawable getAppIconByPackageName(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gets the system's default icon, never null.
            return context.getPackageManager().getDefaultActivityIcon();
        }
    }

    public static Bitmap getBitmapFormDrawable(Context context, Drawable drawable) {
        return ResourceUtils.drawableToBitmap(drawable);
    }
}
