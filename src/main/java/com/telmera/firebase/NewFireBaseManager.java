/*
 * Gates Firebase Analytics reporting through one shared instance that combines two checks. The
 * first is the caller's on/off switch, set through setFirebaseHasEnabled. The second is a
 * device-wide random draw, repeated at most once per 24 hours against a boundary that a network
 * config stores. The draw result, its time, the boundary and a user id (the MD5 hex of ANDROID_ID)
 * persist in the "new_firebase_config" SharedPreferences. sendEvent needs both checks, while
 * setUserStringProp and setCurrentScreen need only the switch and an analytics instance, which
 * setFirebaseHasEnabled or sendEvent creates. The dev config can force the draw result on or off.
 */
package com.telmera.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.networkconfig.BaseConfigs;
import com.bravimex.networkconfig.NWConfigs;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telmera.cmc.ConfigsBean;
import com.telmera.generalsearch.search.SearchSettings;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

public final class NewFireBaseManager {
    /**
     * Dev config modes read by isFirebaseEnable: ALWAYS skips the draw and returns true, CLOSE
     * returns false, and any other value, AUTO included, uses the daily draw.
     */
    public static final int DEV_CONFIG_CLOSE = 0x01;
    public static final int DEV_CONFIG_AUTO = 0x02;
    public static final int DEV_CONFIG_ALWAYS = 0x03;

    private static final String TAG = "NewFireBaseManager";

    /**
     * Caller's switch, stored by setFirebaseHasEnabled whatever the draw says; sendEvent,
     * setUserStringProp and setCurrentScreen all require it.
     */
    private volatile boolean mFirebaseEnabled = false;
    /**
     * In-memory copy of the persisted draw, created on first use by isFirebaseEnable.
     */
    private volatile FirebaseController mFirebaseController;
    /**
     * Null until setFirebaseHasEnabled or sendEvent runs, so setUserStringProp and
     * setCurrentScreen do nothing before then.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private static final String SP_FILE_NAME = "new_firebase_config";
    private static final String SP_FIREBASE_REPORT_VALUE = "firebase_reportable";
    private static final String SP_PROBABILITY_BOUNDARY_KEY = "probability_boundary";
    private static final String SP_FREQUENCY_TIME_KEY = "frequency_time";
    private static final String SP_USERID = "user_id";

    // Default 0 , 0 means user can't pass and got report value
    private static final int DEFAULT_PROBABILITY_BOUNDARY_VALUE = 0;
    private static final int MAX_PROBABILITY_BOUNDARY_VALUE = 10000;
    private static final long DAY_TIME_SPACE = 86400000; //24 * 60 * 60 * 1000 ms, 24 hour

    /**
     * One generator shared by every draw.
     */
    private static final Random sRandom = new Random();

    private int mDevConfig = NewFireBaseManager.DEV_CONFIG_AUTO;

    private SharedPreferences mSharedPreferences;

    /**
     * Empty until updateUserId loads it from preferences or derives it, and kept for the life of
     * the process after that.
     */
    private volatile String mUserId;

    // Singleton for loading shared object
    private static final class SingleObject {
        /**
         * The holder class is initialised only when getInstance first reads it, and the JVM runs
         * that initialisation once.
         */
        private static final NewFireBaseManager INSTANCE = new NewFireBaseManager();
    }

    private NewFireBaseManager() {
    }

    public static NewFireBaseManager getInstance() {
        return SingleObject.INSTANCE;
    }

    /**
     * Collection is turned on only when value is true and the draw also allows it, for example
     * value true with a failed draw gives collection off. mFirebaseEnabled still records value as
     * given, and the user id is set on analytics in every case.
     */
    public void setFirebaseHasEnabled(boolean value, Context context) {
        if (null == mFirebaseAnalytics) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        LogUtil.d(TAG, "setFirebaseHasEnabled VALUE: " + value);

        if (value) {
            if (isFirebaseEnable(context)) {
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            } else {
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }
        } else {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
        mFirebaseEnabled = value;
        updateUserId(context);
        mFirebaseAnalytics.setUserId(mUserId);
    }

    /**
     * Update userId
     * @param context Context
     */
    void updateUserId(Context context) {
        // Runs only while no id is cached, so the preferences and ANDROID_ID are read at most once
        // per successful load.
        if (TextUtils.isEmpty(mUserId)) {
            LogUtil.d(TAG, "updateUserId userid is null ! ");
            if (mSharedPreferences == null) {
                mSharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            }
            String useId = mSharedPreferences.getString(SP_USERID, "");
            // First run on this device: hash ANDROID_ID and persist it, so later runs and later
            // processes reuse the same id.
            if (TextUtils.isEmpty(useId)) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                mUserId = md5Encode(androidId);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(SP_USERID, mUserId);
                editor.apply();
            } else {
                mUserId = useId;
            }
        }
        LogUtil.d(TAG, "updateUserId userid is : " + mUserId);
    }

    /**
     * Holds the draw result and the time it was taken in ms; updateTime 0 means the persisted
     * values have not been loaded yet.
     */
    private class FirebaseController {
        private boolean enable;
        private long updateTime;
    }

    /**
     * Logs only when both the switch and the draw allow it, and each call may trigger a new draw
     * once 24 hours have passed.
     */
    public void sendEvent(String event, Bundle bundle, Context context) {
        LogUtil.d(TAG, "sendEvent: " + event);
        if (mFirebaseEnabled && isFirebaseEnable(context)) {
            if (null == mFirebaseAnalytics) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            }
            updateUserId(context);

            if (bundle == null) {
                bundle = new Bundle();
            }
            // Adds the user id under the "user_id" key to every event bundle, including a
            // caller-supplied one, which is changed in place.
            bundle.putString(SP_USERID, mUserId);
            mFirebaseAnalytics.logEvent(event, bundle);

            // Bundle contents go to the platform log only in ALWAYS mode.
            if (mDevConfig == DEV_CONFIG_ALWAYS) {
                Log.d(TAG, "Can sendEvent bundle : " + (bundle == null ? "NULL" : bundle.toString()));
            }
        }
    }

    /**
     * Set user property
     *
     * - Can't set user properties with names starting with firebase_, google_, or ga_.
     * - User property names can be up to 24 characters long.
     * - User property values can be up to 36 characters long.
     */
    public boolean setUserStringProp(String key, String value) {
        // Any rule violation is raised as an Exception, caught below, and reported as false, so
        // the property is not set.
        try {
            if (mFirebaseEnabled && key != null && mFirebaseAnalytics != null && value != null) {
                String propertyKey = TrackingUtils.DataSet.formatKey(key);

                // Length and prefix checks apply to the key after formatKey, not to the raw key
                // passed in.
                if (propertyKey.length() > 24) {
                    throw new Exception("UserProperty names can be up to 24 characters long.");
                }
                if (value.length() > 36) {
                    throw new Exception("UserProperty values can be up to 36 characters long.");
                }
                // For example a key formatted to "ga_source" is rejected here.
                if (propertyKey.startsWith("firebase_") || propertyKey.startsWith("google_") || propertyKey.startsWith("ga_")) {
                    throw new Exception("The \"firebase_\", \"google_\" and \"ga_\" prefixes are reserved and should not be used.");
                }
                if (Arrays.asList("first_open_time", "first_visit_time", "last_deep_link_referrer", "user_id", "first_open_after_install").contains(propertyKey)) {
                    throw new Exception("The \"" + propertyKey + "\" user property names are reserved and cannot be used.");
                }

                // clear the property before setting the new value
                mFirebaseAnalytics.setUserProperty(propertyKey, null);
                mFirebaseAnalytics.setUserProperty(propertyKey, value);
                LogUtil.d(TAG, propertyKey + " = " + value);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the switch is off, analytics is not created, key or value is null, or a
        // check failed.
        return false;
    }

    public boolean isFirebaseEnabled() {
        return mFirebaseEnabled;
    }

    public void setCurrentScreen(Activity activity, String eventName) {
        // Silently skipped unless the switch is on and analytics exists.
        if (mFirebaseEnabled && null != mFirebaseAnalytics && activity != null && eventName != null) {
            mFirebaseAnalytics.setCurrentScreen(activity, eventName, null);
            LogUtil.d(TAG, "current_screen: " + activity.getClass().getSimpleName() + " (" + eventName + ")");
        }
    }

    /**
     * True mean pass, else not pass
     *
     * @param boundaryValue boundary
     * @param maxValue The maximum number of the randomly generated
     * @return whether the random value is below the boundary
     */
    private boolean isPassProbability(int boundaryValue, int maxValue) {
        // Example: boundary 2500 with max 10000 draws a value from 0 to 9999 and passes for 0 to
        // 2499, 2500 of 10000 outcomes, so 25%. Boundary 0 never passes, and a boundary of 10000
        // or more always passes.
        LogUtil.i(TAG, "isPassProbability ==: boundaryValue: " + boundaryValue + " maxValue: " + maxValue);
        int value = sRandom.nextInt(maxValue);
        LogUtil.i(TAG, "isPassProbability == randomValue : " + value);
        return value < boundaryValue;
    }

    /**
     * Returns the last persisted draw result, or false if no draw has been stored yet.
     */
    public boolean isRemoteConfigAllowLogs(Context context) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences.getBoolean(SP_FIREBASE_REPORT_VALUE, false);
    }

    /**
     *
     * @param context Context
     * @return probability  percentage
     */
    public int getRemoteConfigRatio(Context context) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        }
        // The stored boundary is in units of 1/10000, so integer division by 100 gives a whole
        // percentage: 2500 gives 25, and 2550 also gives 25.
        return mSharedPreferences.getInt(SP_PROBABILITY_BOUNDARY_KEY, DEFAULT_PROBABILITY_BOUNDARY_VALUE) / 100;
    }

    private void getConfigsFromNetwork(Context context) {
        LogUtil.i(TAG, "GET ConfigsFromNetwork =====");
        // The listener writes the report boundary and search engine name when they are present, so
        // the boundary it stores is read by the next draw that comes after the write.
        NWConfigs.getNWConfigs(context, ConfigsBean.class, new NWConfigs.NWConfigsListener() {
            @Override
            public void getConfigFinished(Object object, BaseConfigs.ValueType valueType) {
                ConfigsBean configsBean;
                if (object instanceof ConfigsBean) {
                    configsBean = (ConfigsBean) object;
                    if (configsBean.getReport_probability() != null) {
                        setProbabilityBoundaryValue(context, configsBean.getReport_probability().getValue());
                    }
                    if (configsBean.getWeb_search_engine() != null) {
                        setEngineNameValue(context, configsBean.getWeb_search_engine().getValue());
                    }
                }
            }
        });
    }

    private void setProbabilityBoundaryValue(Context context, int value) {
        LogUtil.i(TAG, "setProbabilityBoundaryValue == boundaryValue: " + value);
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(SP_PROBABILITY_BOUNDARY_KEY, value);
        editor.apply();
    }

    private void setEngineNameValue(Context context, String EngineName) {
        LogUtil.i(TAG, "setEngineNameValue == engineName: " + EngineName);
        SearchSettings.setEngineName(context, EngineName);
    }

    /**
     *
     * @param context Context
     * @return whether  allowed firebase reporting
     */
    private boolean isFirebaseEnable(Context context) {
        // Values other than ALWAYS and CLOSE fall through to the draw below.
        if (mDevConfig == DEV_CONFIG_ALWAYS) {
            return true;
        } else if (mDevConfig == DEV_CONFIG_CLOSE) {
            return false;
        }
        if (null == mFirebaseController) {
            LogUtil.d(TAG, "isFirebaseEnable==FirebaseController is null ");
            mFirebaseController = new FirebaseController();
        }
        // Lazy load from preferences; if nothing was ever saved, updateTime stays 0 and the check
        // below triggers a draw at once.
        if (mFirebaseController.updateTime == 0) {
            LogUtil.d(TAG, "isFirebaseEnable==FirebaseController updateTime is 0 ");
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            }
            mFirebaseController.updateTime = mSharedPreferences.getLong(SP_FREQUENCY_TIME_KEY, 0);
            mFirebaseController.enable = mSharedPreferences.getBoolean(SP_FIREBASE_REPORT_VALUE, false);
            LogUtil.d(TAG, "isFirebaseEnable==get sharedpreference value updateTime: " +
                    mFirebaseController.updateTime + " enable : " + mFirebaseController.enable);
        }

        long currentTime = System.currentTimeMillis();
        // Example: a draw at time T is reused until T + 86400000 ms, and the first call at or
        // after that time requests configs and draws again.
        if (currentTime - mFirebaseController.updateTime >= DAY_TIME_SPACE) {
            LogUtil.d(TAG, "isFirebaseEnable ==== TIEM OUT!");
            getConfigsFromNetwork(context);
            if (mSharedPreferences == null) {
                mSharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            }
            int boundaryValue = mSharedPreferences.getInt(SP_PROBABILITY_BOUNDARY_KEY, DEFAULT_PROBABILITY_BOUNDARY_VALUE);
            // The boundary read here is whatever the preferences hold at this moment; the default
            // of 0 makes the draw fail.
            mFirebaseController.enable = isPassProbability(boundaryValue, MAX_PROBABILITY_BOUNDARY_VALUE);
            mFirebaseController.updateTime = currentTime;

            // update spf
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(SP_FIREBASE_REPORT_VALUE, mFirebaseController.enable);
            editor.putLong(SP_FREQUENCY_TIME_KEY, mFirebaseController.updateTime);
            editor.apply();
        }
        LogUtil.d(TAG, "isFirebaseEnable ==== mFirebaseController.enable : " + mFirebaseController.enable + " mFirebaseController.updateTime: " + mFirebaseController.updateTime);
        return mFirebaseController.enable;
    }

    public void setDevConfig(int config) {
        mDevConfig = config;
    }

    public int getDevConfig() {
        return mDevConfig;
    }

    /**
     * Returns 32 lowercase hex characters for the 16-byte digest, or an empty string if hashing
     * fails.
     */
    private String md5Encode(String source) {
        LogUtil.d(TAG, "md5Encode=======");
        byte[] bytes = null;
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            bytes = md5.digest(source.getBytes("UTF-8"));
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }

        StringBuilder ret = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking gives the unsigned value 0 to 255, and values below 0x10 get a leading zero,
            // for example 0x0A becomes "0a" rather than "a", which keeps every byte at two
            // characters.
            int b = aByte & 0xFF;
            if (b < 0x10) ret.append('0');
            ret.append(Integer.toHexString(b));
        }
        return ret.toString();
    }
}
