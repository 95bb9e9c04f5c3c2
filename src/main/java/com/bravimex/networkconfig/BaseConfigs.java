/*
 * Shared groundwork for network-backed config sources. Each subclass names its own preferences
 * file, opened at construction, and the stored refresh interval and last update time decide
 * whether its cache has expired. Static helpers read system properties by reflection, derive a
 * region and brand, report network availability and derive a numeric device id. One static lock is
 * shared by all subclasses.
 */
package com.bravimex.networkconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravimex.remoteconfig.BaseHttpTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseConfigs {
    public static boolean g_isDebug = false;

    /** 数据更新间隔 */
    protected static final String UPDATE_DATA_DUR = "update_data_dur";
    /** 上一次数据更新时间 */
    protected static final String LAST_UPDATE_TIME = "last_update_time";
    protected static final String COUNTRY_ID = "country_id";

    protected Context mContext;
    protected boolean mIsExited;
    protected BaseHttpTask mRequestTask;
    /**
     * A single lock for every subclass, guarding their singletons and listener lists.
     */
    protected static Object sLockObj = new Object();
    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
     */
    protected static final long DEFAULT_UPDATE_DUR = 3L * 24L * 60L * 60L * 1000L;
    protected static final String CHINA_COUNTRY_ID = "CN";

    protected SharedPreferences mPreferences;

    /** 获取偏好名称 */
    protected abstract String getPreferencesFileName();

    /** 获取值的方式 */
    public enum ValueType {
        /** 从本地（有效缓存或系统版本） */
        fromCache,
        /** 从网络 */
        fromNetwork,
        /** 从过期缓存（网络不可用或请求失败） */
        fromCacheTimeout,
        /** 无效值 */
        invalid
    }

    /**
     * The application context is kept, not the caller's. getPreferencesFileName runs here, before
     * subclass instance fields are initialised, so it must not depend on them.
     */
    protected BaseConfigs(Context context) {
        mContext = context.getApplicationContext();
        mIsExited = false;

        mPreferences = mContext.getSharedPreferences(getPreferencesFileName(), Context.MODE_PRIVATE);
    }

    /**
     * Expired when more than the stored interval has passed since the last update. With no update
     * recorded, lastTime is 0, so any current time counts as expired.
     */
    protected boolean isCacheTimeout() {
        long updateDur = mPreferences.getLong(UPDATE_DATA_DUR, DEFAULT_UPDATE_DUR);
        long lastTime = mPreferences.getLong(LAST_UPDATE_TIME, 0);
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastTime > updateDur) {
            return true;
        } else {
            return false;
        }
    }

    public static void exit() {
        IP2Location.exit();
        NWConfigs.exit();
    }

    /**
     * 获取当前地区
     *
     * @return 成功则返回地区ID
     */
    public static String getCountryIdFromDevice() {
        // Starts from the locale region property. Only for one brand whose zone property reads
        // unify does a non-empty customer country property replace it. Either read may yield null
        // if reflection fails.
        String countryId = systemPropertiesGet("ro.product.locale.region", "");

        String brand = systemPropertiesGet("ro.product.brand", "");
        if (brand != null && brand.equalsIgnoreCase("nova")) {
            String zone = systemPropertiesGet("ro.wiko.type", "");
            if (zone != null && zone.equalsIgnoreCase("unify")) {
                String wikoCountry = systemPropertiesGet("persist.ro.customer.country", "");
                if (wikoCountry != null && !wikoCountry.isEmpty()) {
                    countryId = wikoCountry;
                }
            }
        }

        return countryId;
    }

    /**
     * Reads a hidden platform property through reflection. Any reflective failure is printed and
     * null is returned rather than defaultValue, so callers must check for null.
     */
    public static String systemPropertiesGet(String key, String defaultValue) {
        try {
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method mth = SystemPropertiesClass.getMethod("get", String.class, String.class);
            return (String)mth.invoke(SystemPropertiesClass, key, defaultValue);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 获取手机品牌 */
    public static String getBrand() {
        // Falls back to Build.BRAND when the property is missing, empty or unreadable.
        String brand = BaseConfigs.systemPropertiesGet("ro.real.brand", "");
        if (brand == null || brand.isEmpty()) {
            brand = Build.BRAND;
        }

        return brand;
    }

    public static boolean isTinnoMobile() {
        String internalVersion = systemPropertiesGet("ro.internal.build.version", "");
        if (internalVersion != null && !internalVersion.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 检测当前是否有可以使用的网络
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // Needs an active network that is both available and connected; a missing manager or
            // no active network yields false.
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                return true;
            }
        }

        return false;
    }

    /** 获取设备ID */
    public static long getUUID(Context context) {
        // Keeps at most the last eight characters and parses them as hex, so "0123456789abcdef"
        // becomes "89abcdef", which is 2309737967. An empty id gives 0, and a non-hex id throws
        // NumberFormatException.
        String androidId = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        long androidIdValue = 0;
        if (!TextUtils.isEmpty(androidId)) {
            String androidIdValueString = androidId.length() > 8 ?
                    androidId.substring(androidId.length() - 8, androidId.length()) :
                    androidId;

            androidIdValue = Long.parseLong(androidIdValueString, 16);
        }

        return androidIdValue;
    }
}
