/*
 * Loads a configuration JSON array either from SharedPreferences or, when the cache is empty or
 * stale, from a network fetch that first looks up a country id, and turns it into an instance of a
 * caller-given data class by reflection. Callers go through getNWConfigs, which queues a listener
 * on the shared instance and starts getMyNWConfigs. Results come from the cache path or
 * requestFinish and end in callbackListeners, which hands the object and its ValueType to each
 * queued listener once and then empties the queue. exit drops the shared instance, and callbacks
 * that arrive later check mIsExited before touching its state.
 */
package com.bravimex.networkconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravimex.configelment.BaseElement;
import com.bravimex.configelment.BooleanElement;
import com.bravimex.configelment.DoubleElement;
import com.bravimex.configelment.IntElement;
import com.bravimex.configelment.LongElement;
import com.bravimex.configelment.StringElement;
import com.bravimex.remoteconfig.BaseHttpTask;
import com.bravimex.remoteconfig.ConfigFetchTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从网络或缓存获取配置数据，解析为 mDataClz 的实例，并通过 NWConfigsListener 回调。
 */
public class NWConfigs extends BaseConfigs implements BaseHttpTask.RequestCallback {
    private static final String TAG = "NetworkConfigs";
    public static final String PREFERENCES_FILE_NAME = "networkConfigs";
    /**
     * Preference key read as a boolean in getConfigValuesFromCache and passed to every element's
     * fromJson; it defaults to false.
     */
    public static final String IS_USE_GRAY_VALUE = "is_use_gray_value";

    public static final int MAX_GRAY_VALUE = 100;
    private static final String DATA_TAG = "data";
    private static final String BASE_URL = "https://cdn.example";
    private static NWConfigs sInstance;
    private Class<?> mDataClz;
    /**
     * Pending listeners, guarded by sLockObj and emptied on each delivery, so a listener receives
     * exactly one result.
     */
    private ArrayList<NWConfigsListener> mListenerList = new ArrayList<>();
    /**
     * Every cached array entry must carry this key; its string value names the data-class field
     * that the entry fills.
     */
    private static final String OBJECT_KEY = "param";


    /**
     * @param context   context to create.
     * @param dataClass  class of data to instantiation.
     * @param listener  may be null; if set, it receives the data.
     * @return the shared instance
     */
    public static NWConfigs getInstance(Context context, Class<?> dataClass, NWConfigsListener listener) {
        // dataClass only matters on the call that creates the instance; later calls keep the first
        // class and just queue their listener.
        synchronized (sLockObj) {
            if (sInstance == null) {
                sInstance = new NWConfigs(context, dataClass);
            }

            if (listener != null) {
                sInstance.mListenerList.add(listener);
            }
        }
        return sInstance;
    }

    protected NWConfigs(Context context, Class<?> dataClass) {
        super(context);
        mDataClz = dataClass;
    }

    @Override
    protected String getPreferencesFileName(){
        return PREFERENCES_FILE_NAME;
    }

    public interface NWConfigsListener {
        void getConfigFinished(Object object, ValueType valueType);
    }

    public static synchronized void exit() {
        synchronized (sLockObj){
            if (sInstance != null) {
                // Set first so a lookup or fetch still running sees the flag and returns before
                // using the context and preferences nulled below.
                sInstance.mIsExited = true;
                sInstance.mContext = null;
                sInstance.mPreferences = null;
                sInstance.mDataClz = null;
                if (sInstance.mListenerList != null) {
                    sInstance.mListenerList.clear();
                    sInstance.mListenerList = null;
                }
                sInstance = null;
            }
        }
    }

    public static void getNWConfigs(Context context, Class<?> dataClass, NWConfigsListener listener) {
        // With no listener nothing could receive the result, so no fetch is started.
        if (listener == null){
            return;
        }

        NWConfigs networkConfigs = getInstance(context, dataClass, listener);
        networkConfigs.getMyNWConfigs();
    }

    public static void setUpateDuring(Context context, long val) {
        if (sInstance == null || sInstance.mPreferences == null) {
            // Without a live instance the same preference file is opened directly, so the value
            // lands in one place either way.
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            sharedPreferences.edit().putLong("update_data_dur", val).apply();
        } else {
            sInstance.mPreferences.edit().putLong("update_data_dur", val).apply();
        }
    }

    public static long getUpdateDuring(Context context) {
        // Default period when none was stored: 3 days = 259,200,000 ms, which fits in an int
        // before it is widened to long.
        final long DUR3DAYS = 3 * 24 * 60 * 60 * 1000;
        if (sInstance == null || sInstance.mPreferences == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getLong("update_data_dur", DUR3DAYS);
        } else {
            return sInstance.mPreferences.getLong("update_data_dur", DUR3DAYS);
        }

    }

    private void getMyNWConfigs() {
        String cachedData = mPreferences.getString(DATA_TAG, "");
        // The network path runs when nothing is cached or the cache counts as timed out; any
        // usable country lookup, even a cached or stale one, is enough to start the fetch.
        if (TextUtils.isEmpty(cachedData) || isCacheTimeout()) {
            IP2Location.getCountryId(mContext, new IP2Location.IP2LocationListener() {
                @Override
                public void requestFinished(String country_id, ValueType valueType) {
                    // An instance exited while the lookup ran has dropped its context and
                    // preferences, so the answer is ignored.
                    if (mIsExited) {
                        return;
                    }
                    switch (valueType) {
                        case fromCache:
                        case fromNetwork:
                        case fromCacheTimeout:
                            getConfigValuesFromNetwork(country_id);
                            break;
                        case invalid:
                            callbackListeners(null, ValueType.invalid);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            Object values = getConfigValuesFromCache();
            callbackListeners(values, ValueType.fromCache);
        }
    }

    final boolean getConfigValuesFromNetwork(String countryId) {
        boolean isNetworkAvaible = isNetworkConnected(mContext);
        if (isNetworkAvaible) {
            // Only one fetch runs at a time; a call made while a task is pending starts nothing,
            // and its listener is served when the running task finishes.
            if (mRequestTask == null) {
                mRequestTask = new ConfigFetchTask(mContext, System.getProperty("nwconfigs.base_url", BASE_URL), countryId, this);
                mRequestTask.startTask();
            }
        }else {
            // When offline, old cached data is still delivered as fromCacheTimeout, and listeners
            // get invalid only if nothing is cached.
            handleErrorCase();
        }

        return false;
    }

    private void handleErrorCase(){
        String currentCache = mPreferences.getString(DATA_TAG, "");
        if (TextUtils.isEmpty(currentCache)) {
            callbackListeners(null, ValueType.invalid);
        } else {
            Object values = getConfigValuesFromCache();
            callbackListeners(values, ValueType.fromCacheTimeout);
        }
    }

    @Override
    public void requestFinish(String requestResult) {
        boolean urlNotFound = false;
        if (mRequestTask != null){
            // Read before mRequestTask is cleared; clearing it lets the next
            // getConfigValuesFromNetwork start a new task.
            urlNotFound = mRequestTask.isNotFound();
        }
        mRequestTask = null;
        if (mIsExited){
            return;
        }

        if (TextUtils.isEmpty(requestResult)) {
            // A not-found reply makes listeners get invalid instead of the old cache, while other
            // empty replies fall back to the cache through handleErrorCase.
            if (urlNotFound){
                callbackListeners(null, ValueType.invalid);
                cacheData("");
            } else {
                handleErrorCase();
            }
        } else {
            // The response is stored and then parsed back out of preferences, so network and cache
            // results share one parsing path.
            cacheData(requestResult);
            Object values = getConfigValuesFromCache();
            callbackListeners(values, ValueType.fromNetwork);
        }
    }

    final void callbackListeners(Object object, ValueType valueType) {
        if (mIsExited){
            return;
        }

        // A failed parse yields null, which is reported as invalid whatever source was passed in.
        if (object == null) {
            valueType = ValueType.invalid;
        }

        // Listeners are copied and cleared under the lock and then called outside it, so a
        // listener can call getNWConfigs again to queue itself for a later result.
        ArrayList<NWConfigsListener> list = new ArrayList<>();
        synchronized (sLockObj) {
            list.addAll(mListenerList);
            mListenerList.clear();
        }

        for (NWConfigsListener listener : list) {
            if (listener != null) {
                listener.getConfigFinished(object, valueType);
            }
        }

        list.clear();
    }

    private void cacheData(String requestResult) {
        // Empty results are not stored, so the previous cache and its timestamp stay unchanged.
        if (!TextUtils.isEmpty(requestResult)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(DATA_TAG, requestResult);
            editor.putLong("last_update_time", System.currentTimeMillis());
            editor.apply();
        }
    }

    /***
     * 从缓存中重新获取一次数据。
     * @return valueObject,类型为 mDataClz 的实例；解析失败时为 null
     */
    public Object getConfigValuesFromCache() {
        HashMap<String, JSONObject> objectsHashMap = getJsonObjectFromCache();

        boolean isNeedGrayValue = mPreferences.getBoolean(IS_USE_GRAY_VALUE, false);
        Object valueObject = null;
        try {
            // Needs an accessible no-argument constructor; any reflection or JSON error falls to
            // the catch, and the method then returns null.
            Object dataObject = mDataClz.newInstance();
            Field[] valueFields = mDataClz.getDeclaredFields();
            for (Field field : valueFields) {
                // Fields are matched by their exact type string, so only the five element types
                // are filled; other fields, and fields with no matching param entry, keep their
                // default values.
                String typeName = field.getGenericType().toString();
                JSONObject jsonObject = objectsHashMap.get(field.getName());
                if (jsonObject == null) {
                    continue;
                }

                BaseElement baseElement;
                Class clz = null;
                if (typeName.equals("class com.bravimex.configelment.StringElement")) {
                    baseElement = StringElement.fromJson(jsonObject, isNeedGrayValue);
                    clz = StringElement.class;
                } else if (typeName.equals("class com.bravimex.configelment.BooleanElement")) {
                    baseElement = BooleanElement.fromJson(jsonObject, isNeedGrayValue);
                    clz = BooleanElement.class;
                } else if (typeName.equals("class com.bravimex.configelment.IntElement")) {
                    baseElement = IntElement.fromJson(jsonObject, isNeedGrayValue);
                    clz = IntElement.class;
                } else if (typeName.equals("class com.bravimex.configelment.LongElement")) {
                    baseElement = LongElement.fromJson(jsonObject, isNeedGrayValue);
                    clz = LongElement.class;
                } else if (typeName.equals("class com.bravimex.configelment.DoubleElement")) {
                    baseElement = DoubleElement.fromJson(jsonObject, isNeedGrayValue);
                    clz = DoubleElement.class;
                } else {
                    baseElement = null;
                }

                if (baseElement != null && clz != null) {
                    // Each filled field needs a public setter named after it, for example field
                    // title of type IntElement needs setTitle(IntElement); a missing setter
                    // throws, and the whole object is discarded.
                    Method method = mDataClz.getMethod(setMethodName(field.getName()), clz);
                    method.invoke(dataObject, baseElement);
                }
            }
            valueObject = dataObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return valueObject;
    }

    private String setMethodName(String fieldName) {
        byte[] items = fieldName.getBytes();
        // Shifts the first byte from lowercase to uppercase: 'c' (99) - 'a' (97) + 'A' (65) = 67 =
        // 'C', so cacheTime becomes setCacheTime.
        items[0] = (byte) ((char) items[0] - 'a' + 'A');
        return "set" + new String(items);
    }

    private HashMap<String, JSONObject> getJsonObjectFromCache() {
        HashMap<String, JSONObject> objectsHashMap = new HashMap<>();
        String str = mPreferences.getString(DATA_TAG, "");
        if (str.isEmpty())
            return objectsHashMap;

        try {
            // The cache must be a JSON array of objects keyed by their param value; a later
            // duplicate replaces an earlier one, and a parse error keeps the entries read before
            // it.
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                objectsHashMap.put(obj.getString(OBJECT_KEY), obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objectsHashMap;
    }

    public static void setIsDebug(boolean val) {
        NWConfigs.g_isDebug = val;
    }

    public static void resetCacheData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // An empty data string makes the next getNWConfigs take the network path.
        editor.putString(DATA_TAG, "");
        editor.putLong("last_update_time", 0);
        editor.apply();
    }
}
