/*
 * Resolves the device's country id for callers that register a listener, answering from a debug
 * override, a fresh cached id, a network lookup or a value derived from the system build. A lazily
 * created singleton queues listeners under the shared lock, and getMyCountryId chooses between the
 * cache and a request. Every queued listener is drained at once through callbackListeners. Network
 * answers are stored with a timestamp so isCacheTimeout can later expire them, and exit discards
 * the singleton and its listeners.
 */
package com.bravimex.networkconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravimex.remoteconfig.BaseHttpTask;
import com.bravimex.remoteconfig.CountryCodeTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * IP 转 通用ID号
 *
 */
public class IP2Location extends BaseConfigs implements BaseHttpTask.RequestCallback {
    private static final String TAG = "NetworkConfigs";

    private static final String PREFERENCES_FILE_NAME = "local_info";
    private static final String LOCAL_URL = "https://cdn.acme.example/config/ip2local/ip2localUrl.json";

    /** The IP-to-country address; the ip2location.url system property points it elsewhere. */
    private static String localUrl() {
        return System.getProperty("ip2location.url", LOCAL_URL);
    }


    public interface IP2LocationListener {
        void requestFinished(String countryId, ValueType type);
    }

    /**
     * Listeners waiting for the next answer; each is called once and then removed.
     */
    private ArrayList<IP2LocationListener> mListenerList = new ArrayList<IP2LocationListener>();
    private static IP2Location sInstance;

    /**
     * After exit, this builds a fresh instance because exit nulls sInstance. A listener is queued
     * even while a request is running, and that request's answer then serves it.
     */
    protected static synchronized IP2Location getInstance(Context context, IP2LocationListener listener) {
        synchronized (sLockObj) {
            if (sInstance == null) {
                sInstance = new IP2Location(context);
            }
            if (listener != null) {
                sInstance.mListenerList.add(listener);
            }
        }

        return sInstance;
    }

    protected IP2Location(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesFileName() {
        return PREFERENCES_FILE_NAME;
    }

    /**
     * The instance is marked exited before its state is dropped, so a request finishing afterwards
     * returns early instead of touching the nulled preferences and list.
     */
    public static void exit() {
        synchronized (sLockObj) {
            if (sInstance != null) {
                sInstance.mIsExited = true;
                sInstance.mContext = null;
                sInstance.mPreferences = null;
                if (sInstance.mListenerList != null) {
                    sInstance.mListenerList.clear();
                    sInstance.mListenerList = null;
                }
                sInstance = null;
            }
        }
    }


    /**
     * 取得地区ID
     *
     */
    public static void getCountryId(Context context, IP2LocationListener listener) {
        // The debug override short-circuits everything, answering fromCache without creating the
        // singleton or queuing the listener.
        if (listener == null) return;

        String countryId = getDebugCountryId(context);
        if (!TextUtils.isEmpty(countryId)) {
            listener.requestFinished(countryId, ValueType.fromCache);
            return;
        }

        getInstance(context, listener).getMyCountryId();
    }

    /**
     * Writes to the live instance's preferences if there is one, otherwise straight to the same
     * file, so the next expiry check sees the new interval either way.
     */
    public static void setUpateDuring(Context context, long dur) {
        if (sInstance != null && sInstance.mPreferences != null) {
            sInstance.mPreferences.edit().putLong(BaseConfigs.UPDATE_DATA_DUR, dur).apply();
        } else {
            context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit()
                    .putLong(BaseConfigs.UPDATE_DATA_DUR, dur).apply();
        }
    }

    public static long getUpdateDuring(Context context) {
        if (sInstance != null && sInstance.mPreferences != null) {
            return sInstance.mPreferences.getLong(BaseConfigs.UPDATE_DATA_DUR, DEFAULT_UPDATE_DUR);
        } else {
            return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
                    .getLong(BaseConfigs.UPDATE_DATA_DUR, DEFAULT_UPDATE_DUR);
        }
    }

    /**
     * With no cached id, an online device starts a request and an offline one falls back to the
     * build-derived id. A cached id within the interval is returned as fromCache. An expired one
     * is refreshed when online, or otherwise returned as fromCacheTimeout.
     */
    private void getMyCountryId() {
        String lastCountryId = mPreferences.getString(COUNTRY_ID, "");
        if (TextUtils.isEmpty(lastCountryId)) {
            if (isNetworkConnected(mContext)) {
                startRequestTask();
            } else {
                String countryId = getCountryIdFromSystemVersion();

                callbackListeners(countryId, TextUtils.isEmpty(countryId) ?
                        ValueType.invalid : ValueType.fromCache);
            }
        } else  {
            if (isCacheTimeout()) {
                if (isNetworkConnected(mContext)) {
                    startRequestTask();
                } else {
                    callbackListeners(lastCountryId, ValueType.fromCacheTimeout);
                }
            } else {
                callbackListeners(lastCountryId, ValueType.fromCache);
            }
        }
    }

    private void startRequestTask() {
        // Only one request runs at a time; listeners arriving meanwhile just wait in the list.
        if (mRequestTask == null) {
            mRequestTask = new CountryCodeTask(localUrl(), this);
            mRequestTask.startTask();
        }
    }

    @Override
    public void requestFinish(String countryId) {
        if (mIsExited) return;

        String lastCountryId = mPreferences.getString(COUNTRY_ID, "");
        // Cleared so a later getCountryId can start a new request.
        mRequestTask = null;
        if (!TextUtils.isEmpty(countryId)) {
            cacheCountryId(countryId);

            callbackListeners(countryId, ValueType.fromNetwork);
        } else {
            // On an empty answer, the stale cached id is preferred, then the build-derived id, and
            // invalid is reported only when both are empty.
            if (!TextUtils.isEmpty(lastCountryId)) {
                callbackListeners(lastCountryId, ValueType.fromCacheTimeout);
            } else {
                String cuntryId = getCountryIdFromSystemVersion();

                callbackListeners(cuntryId, TextUtils.isEmpty(cuntryId) ?
                        ValueType.invalid : ValueType.fromCache);
            }
        }
    }

    final void callbackListeners(String countryId, ValueType type) {
        if (mIsExited) return;

        // Listeners are copied and the list emptied under the lock, then called outside it. A
        // callback that registers again therefore waits for the next answer instead of joining
        // this loop.
        ArrayList<IP2LocationListener> list = new ArrayList<>();
        synchronized (sLockObj) {
            list.addAll(mListenerList);
            mListenerList.clear();
        }

        for (IP2LocationListener listener : list) {
            if (listener != null) {
                listener.requestFinished(countryId, type);
            }
        }

        list.clear();
    }

    private void cacheCountryId(String countryId) {
        // Stores the id with the current time, which starts a new expiry interval.
        if (!TextUtils.isEmpty(countryId)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(COUNTRY_ID, countryId);
            editor.putLong(LAST_UPDATE_TIME, System.currentTimeMillis());
            editor.apply();
        }
    }

    private static String getCountryIdFromSystemVersion() {
        String countryId = "";
        // Yields "CN" only when the internal build version contains CN_SUG in any letter case;
        // otherwise the empty string.
        String internalVersion = systemPropertiesGet("ro.internal.build.version", "acme");
        if (internalVersion.toUpperCase(Locale.ENGLISH).contains("CN_SUG")) {
            countryId = "CN";
        }

        return countryId;
    }


    /**
     * 取得地区ID
     *
     */
    public static void getCountryIdWithoutCache(Context context, IP2LocationListener listener) {
        if (listener == null) return;

        getInstance(context, listener).getMyCountryIdWithoutCache();
    }

    /**
     * Bypasses the cache and mRequestTask: each call starts its own lookup and does not store the
     * answer. Any listeners already queued by getCountryId are drained with it too.
     */
    private void getMyCountryIdWithoutCache() {
        if (isNetworkConnected(mContext)) {
            new CountryCodeTask(localUrl(), new BaseHttpTask.RequestCallback() {
                @Override
                public void requestFinish(String s) {
                    if (mIsExited) return;

                    if(!TextUtils.isEmpty(s)) {
                        callbackListeners(s, ValueType.fromNetwork);
                    } else {
                        callbackListeners("", ValueType.invalid);
                    }
                }
            }).startTask();
        } else {
            callbackListeners("", ValueType.invalid);
        }
    }

    private static final String DEBUG_COUNTRY_ID = "debug_country_id";

    /**
     * Stored in the same preferences file as the cache. An empty value turns the override off,
     * since getCountryId checks it with TextUtils.isEmpty.
     */
    public static void setDebugCountryId(Context context, String countryId) {
        context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(DEBUG_COUNTRY_ID, countryId).apply();
    }

    public static String getDebugCountryId(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
                .getString(DEBUG_COUNTRY_ID, "");
    }
}
