/*
 * Wraps Firebase Crashlytics and analytics calls (through NewFireBaseManager) behind a lazily
 * created singleton that holds a weak reference to the Application. Callers call init first, then
 * toggle Crashlytics and debug logging. Crashlytics custom keys are queued on a stack and flushed
 * before exceptions are recorded. Event names, bundle keys and item fields go through
 * DataSet.formatKey, and integer tags are treated as string resource ids. Those ids are resolved
 * through getString, either from the host app or from another package set with setPackageName.
 */
package com.telmera.wikotracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telmera.firebase.NewFireBaseManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Stack;

public class TrackingUtils {

    /**
     * Set only by setFirebaseCrashlytics. Together with the manager's Firebase flag, it decides
     * isLogEnabled.
     */
    private static boolean mFabricEnabled;
    /**
     * Static and shared by every instance and by the static helpers; logDebug, logError and
     * logWarning print nothing while it is false.
     */
    static boolean mIsDebug;
    /** Read by RemoteConfig (another version's sampling); analytics goes through NewFireBaseManager. */
    static FirebaseAnalytics mFirebaseAnalytics;

    private static final int USER_GENDER_FEMALE = 1;
    private static final int USER_GENDER_MALE = 0;
    private static final String USER_PROPERTY_AGE = "user_age";
    private static final String USER_PROPERTY_BIRTHDAY = "user_birthday";
    private static final String USER_PROPERTY_GENDER = "user_gender";

    //Custom event param keys
    private static final String KEY_METHOD = "method";
    private static final String KEY_INVITE = "invite";
    private static final String KEY_RATING = "rating";


    /**
     * Held weakly, so get() can return null once the Application is collected; stays null until
     * init receives a non-null application.
     */
    private WeakReference<Application> mApplication;
    private static final String TAG = "TrackingUtils";
    private static TrackingUtils mInstance;
    /**
     * When null or equal to the host package (ignoring case), strings resolve from the host app;
     * otherwise they come from that package's resources.
     */
    private String mPackageName = null;
    /**
     * Cache of the other package's Resources, filled on first lookup and cleared by setPackageName
     * so a new package name is reloaded.
     */
    private Resources mResources = null;

    /**
     * Crashlytics custom keys waiting to be pushed; popCustomString drains it last-in first-out.
     */
    private Stack<Pair<String,String>> pendingStringSet;

    /**
     * Default private constructor.
     */
    private TrackingUtils() {
        this.pendingStringSet = new Stack<>();
    }

    /**
     * Get the singleton instance of this wrapper
     */
    public static TrackingUtils getInstance() {
        // The instance is created on first call and shared afterwards; the static getString
        // returns null until this has run once.
        if (mInstance == null) {
            mInstance = new TrackingUtils();
        }

        return mInstance;
    }

    /**
     * Perform basic library initialization.
     *
     * @param application Application object.
     *
     * @see #setFirebaseCrashlytics(boolean)
     */
    public void init(Application application) {
        // A null application prints a stack trace and leaves any earlier reference in place.
        if(application != null) {
            mApplication = new WeakReference<>(application);

            logDebug("Initialize Wiko Tracking...");
        }else{
            new Exception("Please initialize the library with TrackingUtils.getInstance(Application app);").printStackTrace();
        }
    }

    /**
     * Enable or disable Firebase Crashlytics collection.
     *
     * @param application Application object.
     * @param enabled whether Crashlytics collects.
     */
    private void initFirebaseCrashlytics(Application application, boolean enabled) {
        if(application != null){

            FirebaseCrashlytics mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
            mFirebaseCrashlytics.setCrashlyticsCollectionEnabled(enabled);

        }
    }

    /**
     * Set Crashlytics collection and store the Crashlytics log flag. When enabled,
     * pending custom keys are flushed after a short delay.
     *
     * @param enabled True if you want to receive events from this library; else, otherwise.
     */
    public void setFirebaseCrashlytics(boolean enabled) {
        // Without init nothing happens, not even the update of mFabricEnabled.
        if (mApplication == null) {
            return;
        }

        if (mInstance != null) {
            // If the weakly held application has been collected, get() gives null and
            // initFirebaseCrashlytics skips the Crashlytics call.
            mInstance.initFirebaseCrashlytics(mApplication.get(), enabled);
        }

        logDebug("set FirebaseCrashlytics enable= " + enabled);

        // Only when enabling, a flush of queued custom keys is posted to the main looper to run
        // 3000 ms later.
        if(enabled) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popCustomString();
                }
            }, 3000);
        }


        mFabricEnabled = enabled;
    }

    public void setCustomKeyValue(String key, String value){

        // Queued and then flushed at once, so the key reaches Crashlytics in this call; the log
        // line is written whether or not debug mode is on.
        Pair<String, String> stringData = new Pair<>(key, value);

        this.pendingStringSet.push(stringData);

        this.popCustomString();

        Log.d(TAG, "set " +key + " " + value);
    }

    /**
     * Get if Firebase/Crashlytics events toggled on/off state.
     *
     * @return True if Crashlytics or Firebase events are enabled, false otherwise.
     */
    public static boolean isLogEnabled() {
        // True if either the Crashlytics flag or the manager's Firebase flag is set.
        return mFabricEnabled || NewFireBaseManager.getInstance().isFirebaseEnabled();
    }

    /**
     * Get if firebase toggled on/off state.
     *
     * @return True if firebase events are enabled, false otherwise.
     */
    public static boolean isFirebaseEnabled() {
        return NewFireBaseManager.getInstance().isFirebaseEnabled();
    }

    /**
     * Toggle debugging on/off. Debug logs and warnings will not be
     * logged unless enabled.
     *
     * @param enabled True if you want to receive logs and warnings from this library; else, otherwise.
     */
    public void setDebugMode(boolean enabled) {
        mIsDebug = enabled;
        logDebug("Debug Mode: " + mIsDebug);
    }

    /**
     * Set custom package name.
     *
     * @param namespace Package name of the application whose resources are used for tracking strings.
     */
    public void setPackageName(String namespace) {
        mPackageName = namespace;
        // Dropping the cached Resources makes the next getStringResource load them for the new
        // package.
        mResources = null;
    }

    public void logException(Exception exception) {
        if(exception != null){
            // Queued custom keys are set first so they are in place when the exception is
            // recorded.
            this.popCustomString();

            FirebaseCrashlytics.getInstance().recordException(exception);

            if (mIsDebug)
                exception.printStackTrace();
        }
    }

    /**
     * Pops until empty, so keys pushed later are sent first; the stack is empty afterwards.
     */
    private void popCustomString(){
        while(!this.pendingStringSet.empty()){
            Pair<String, String> data = this.pendingStringSet.pop();

            FirebaseCrashlytics.getInstance().setCustomKey(data.first, data.second);

            Log.d(TAG, "pop Crashlytics.setString :" +data.first + " " + data.second);
        }
    }

    public void logExceptionWithVersion(Exception exception, AppVersion version, String versionTag) {
        if (exception != null) {
            this.popCustomString();
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            // The custom key name comes from the enum, e.g. LAUNCHER sets "launcher_version" to
            // versionTag before recording.
            crashlytics.setCustomKey(version.state, versionTag);
            crashlytics.recordException(exception);
            if (mIsDebug)
                exception.printStackTrace();
        }
    }

    /**
     * Each constant carries the Crashlytics custom key name used by logExceptionWithVersion.
     */
    public enum AppVersion {
        LAUNCHER("launcher_version"), SLP("slp_version"), OTHER("other_version");

        private final String state;

        AppVersion(String state) {
            this.state = state;
        }
    }

    public void logEventCustom(CustomEvent event, Context context) {
        // A name can be null when CustomEvent got a null map or an unresolved tag; such events are
        // dropped silently.
        if (context != null && event != null && event.name != null) {
            logFirebaseEvent(event.name, event.params, context);
        }
    }

    public void logEventCustom(String eventName, Context context) {
        if (eventName == null) {
            return;
        }

        // The CustomEvent constructor formats the name, e.g. "AppOpened" becomes "app_opened".
        logEventCustom(new CustomEvent(eventName, null), context);
    }

    public void logEventCustom(int eventTag, Context context) {
        // A zero tag or a missing singleton resolves to null and the event is skipped.
        if (getString(eventTag) == null) {
            return;
        }

        logEventCustom(new CustomEvent(getString(eventTag), null), context);
    }

    private void logFirebaseEvent(String firebaseBundleEvent, Context context) {
        logFirebaseEvent(firebaseBundleEvent, null, context);
    }

    public boolean setUserAge(int age) {
        if (mIsDebug)
            logDebug(USER_PROPERTY_AGE + age);

        // Stored as a string user property, e.g. 30 becomes "30".
        return setUserIntProp(USER_PROPERTY_AGE, age);
    }

    public boolean setUserBirthday(Date date) {
        if (mIsDebug)
            logDebug(USER_PROPERTY_BIRTHDAY + (date != null ? date.toString() : "Birthday is NULL"));

        // Formatted as yyyy-MM-dd; a null date returns false without calling the manager.
        return setUserDateProperty(USER_PROPERTY_BIRTHDAY, date);
    }

    public boolean setUserGender(int userGender) {
        // The debug text calls any value other than 0 female; the stored value is the plain
        // number.
        if (mIsDebug)
            logDebug(USER_PROPERTY_GENDER + " = " + (userGender == USER_GENDER_MALE ? "Male (int:" + userGender + ")" : "Female (int:" + userGender + ")"));

        return setUserIntProp(USER_PROPERTY_GENDER, userGender);
    }

    private boolean setUserStringProp(String name, String value) {

        // Every user property setter ends here, and its result is whatever the manager reports.
        return NewFireBaseManager.getInstance().setUserStringProp(name, value);
    }

    private boolean setUserIntProp(String name, int value) {

        return setUserStringProp(name, String.valueOf(value));
    }

    private boolean setUserDateTimeProperty(String name, Date date) {
        boolean success = false;

        if (date != null) {
            // Same path as the date setter, but the value also carries the time, e.g. "2000-01-31
            // 13:05:00".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            success = setUserStringProp(name, simpleDateFormat.format(date));
        }

        return success;
    }

    private boolean setUserDateProperty(String name, Date date) {
        boolean success = false;

        if (date != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            success = setUserStringProp(name, simpleDateFormat.format(date));
        }

        return success;
    }

    public static void setCurrentScreen(Activity activity, String screenName) {
        NewFireBaseManager.getInstance().setCurrentScreen(activity, screenName);
    }

    public static class DataSet {

        /***
         * Wrapper for Firebase Analytics key/value event.
         * @param key
         * @param value
         * @return
         */
        public static Bundle toBundle(String key, String value) {
            Bundle bundle = new Bundle();
            // The key is normalised, e.g. "Button Name" is stored as "button_name".
            bundle.putString(formatKey(key), value);

            return bundle;
        }

        /**
         * Wrapper for Firebase Analytics key/value event.
         * @param key
         * @param value
         * @return
         */
        public static Bundle toBundle(String key, int value) {
            Bundle bundle = new Bundle();
            bundle.putInt(formatKey(key), value);

            return bundle;
        }

        /**
         * Wrapper for Firebase Analytics key/value event.
         * @param key
         * @param value
         * @return
         */
        public static Bundle toBundle(String key, double value) {
            Bundle bundle = new Bundle();
            bundle.putDouble(formatKey(key), value);

            return bundle;
        }

        /**
         * Wrapper for Firebase Analytics event.
         * @param screenTag the screen that track you are going to log
         * @param event the important event.
         * @param actionTag the action
         * @param labelTag the label
         * @param value Long is stored as long, anything else as its String value
         * @return null if event is 0,
         */
        public static CustomEvent newEventWithScreen(int screenTag, int event, int actionTag, int labelTag, Object value) {
            // A zero event tag returns null; zero screen, action or label tags leave those keys
            // out of the bundle.
            if (event != 0) {
                Bundle bundle = new Bundle();

                if (screenTag != 0)
                    bundle.putString("custom_event_screen", getString(screenTag));

                if (actionTag != 0)
                    bundle.putString("custom_event_action", getString(actionTag));

                if (labelTag != 0)
                    bundle.putString("custom_event_label", getString(labelTag));

                if (value != null) {
                    // Only a Long stays numeric; an Integer 5 is stored as the string "5".
                    if (value instanceof Long)
                        bundle.putLong("custom_event_value", (Long) value);
                    else
                        bundle.putString("custom_event_value", String.valueOf(value));
                }

                return new CustomEvent(getString(event), bundle);
            }

            return null;
        }

        /**
         * Validation of ISO-4217 currency format.
         *
         * @param currency The 3 letter token of a valid Currency.
         * @return 3 char String if valid, null otherwise.
         */
        @VisibleForTesting
        static String formatCurrency(String currency) {
            // Checks only length, then upper-cases, e.g. "eur" gives "EUR" while "euro" or null
            // gives null.
            return currency != null && currency.length() == 3 ? currency.toUpperCase() : null;
        }

        /**
         * Format the key for Firebase/Fabric via the following rules:
         * <ul>
         * <li>trim</li>
         * <li>replace white spaces with underscore</li>
         * <li>replace all occurrence of hyphen to underscore</li>
         * <li>lower case</li>
         * <li>split all upper case words into separate words</li>
         * <li>inject underscore between words</li>
         * </ul>
         *
         * @param key non-null {@link String}.
         * @return null if key is null, otherwise a lower-cased, underscored String key to use for
         * Fabric/Firebase symbolisation purposes.
         */
        public static String formatKey(String key) {
            if (key != null) {
                // The double-underscore replace is a single left-to-right pass over the string.
                key = key.trim().replace(" ", "_").replace("-", "_").replace("__", "_");
                // The lookahead splits before each upper-case letter without consuming it, e.g.
                // "My_Key" becomes ["My_", "Key"].
                String[] keys = key.split("(?=\\p{Upper})"); // lowerCamel Case

                // With no upper-case letter after the start, there is one segment and the key is
                // only lower-cased, e.g. "hello-world" gives "hello_world".
                if (keys != null && keys.length > 1) {
                    String output = null;

                    for (int i = 0; i < keys.length; i++) {
                        String processedKey = keys[i];

                        if (processedKey.length() != 0) {
                            if (output == null) {
                                // Underscores inside the first segment are removed, e.g. "ab_cD"
                                // gives "abc_d".
                                output = processedKey.replace("_", "").toLowerCase();
                            } else { // append underscore while processing next words
                                // Avoids a double underscore: in "My_Key" the first segment ends
                                // with "_" before it is stripped, so the result is "my" plus
                                // "key", i.e. "mykey".
                                if (processedKey.startsWith("_") || output.endsWith("_")) {
                                    // skip if there is already underscore between words
                                } else {
                                    output += "_"; // append underscore between words
                                }

                                // An all-capital key splits per letter, e.g. "HELLO" gives
                                // "h_e_l_l_o", while "userAge" gives "user_age".
                                output += processedKey.toLowerCase();
                            }
                        }
                    }

                    return output;
                }

                // An empty key gives a single empty segment, so "" is returned.
                return key.toLowerCase();
            }

            return null;
        }

        /**
         * Inspect an android {@link Bundle}.
         *
         * @param bundle Android bundle. Can be null.
         * @return True if the bundle is valid, false otherwise.
         */
        public static boolean isValidBundle(Bundle bundle) {
            // An empty bundle passes; a single null value rejects the whole bundle.
            if (bundle == null) {
                return false;
            }
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value == null) {
                    return false;
                }
                if (value.getClass() == null) {
                    return false;
                }
                if (value.getClass().getName() == null) {
                    return false;
                }
                if (value.getClass().getName().isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Check if argument is valid {@link Bundle} event name (non-null, non-empty)
         *
         * @param eventName Name to validate.
         * @return True if event name is valid, false otherwise.
         */
        public static boolean isValidEventName(String eventName) {
            return eventName != null && !eventName.isEmpty();
        }
    }

    public static class CustomEvent {
        public String name;
        public Bundle params;

        public CustomEvent(String event, Bundle bundle) {
            // The name is always formatted, so an unresolved tag leaves it null.
            this.name = DataSet.formatKey(event);
            this.params = bundle;
        }

        public CustomEvent(int eventTag, Bundle bundle) {
            this(getString(eventTag), bundle);
        }

        public CustomEvent(int eventTag, HashMap<?, ?> hashMap) {
            // With a null map, name and params stay null, and logEventCustom ignores the event.
            if(hashMap == null) {
                return;
            }

            Bundle bundle = new Bundle();

            Iterator it = hashMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();

                // Entries of unsupported type are ignored by hashToBundle.
                hashToBundle(pair, bundle);

                // Each entry is removed after copying, so the caller's map is empty when the
                // constructor returns.
                it.remove();
            }

            this.name = DataSet.formatKey(getString(eventTag));
            this.params = bundle;
        }
    }

    /**
     * Holds formatted item fields: id is kept as given, text fields go through formatKey, currency
     * goes through formatCurrency.
     */
    private static class Item {

        public String id;
        public String type;
        public String name;
        public String currency;
        public String category;
        public double value;


        public Item(String id, String type) {
            this.id     = id;
            this.type   = DataSet.formatKey(type);
        }

        public Item(String id, String name, String category) {
            this.id         = id;
            this.name       = DataSet.formatKey(name);
            this.category   = DataSet.formatKey(category);
        }

        public Item(String id, String name, String category, String type) {
            this.id         = id;
            this.name       = DataSet.formatKey(name);
            this.category   = DataSet.formatKey(category);
            this.type       = DataSet.formatKey(type);
        }

        public Item(String name, String currency, double value) {
            this.name       = DataSet.formatKey(name);
            // An invalid currency is stored as null, e.g. "euro".
            this.currency   = DataSet.formatCurrency(currency);
            this.value      = value;
        }

        public Item(String id, String name, String category, String type, double value) {
            this.id         = id;
            this.name       = DataSet.formatKey(name);
            this.category   = DataSet.formatKey(category);
            this.type       = DataSet.formatKey(type);
            this.value      = value;
        }
    }

    public static class Offer extends Item {
        public Offer(String offerType, String title, String action) {
            // The offer type becomes the id and the action becomes the category, both passed to
            // the id, name and category constructor.
            super(offerType, title, action);
        }

        public Offer(String offerType, int titleTag, int actionTag) {
            super(offerType, getString(titleTag), getString(actionTag));
        }
    }

    public static class SpendCurrency extends Item {
        public SpendCurrency(String name, String currency, double value) {
            super(name, currency, value);
        }

        public SpendCurrency(int nameTag, String currency, double value) {
            super(getString(nameTag), currency, value);
        }
    }

    public static class SelectContent extends Item {
        public SelectContent(String id, String name, String type) {
            super(id, type);

            // Assigned after super, so the name is kept raw while the type is formatted.
            this.name = name;
        }

        public SelectContent(String id, int nameTag, int typeTag) {
            super(id, getString(typeTag));

            // Same as the string form: the resolved name is not formatted.
            this.name = getString(nameTag);
        }
    }

    public static class Share extends Item {
        public Share(String id, String name, String category, String type) {
            super(id, name, category, type);
        }

        public Share(String id, int nameTag, int categoryTag, int typeTag) {
            super(id, getString(nameTag), getString(categoryTag), getString(typeTag));
        }
    }

    public static class Rated extends Item {
        public Rated(String id, String name, String type, double value) {
            // Category is left null; only name and type are formatted.
            super(id, name, null, type, value);
        }

        public Rated(String id, int nameTag, int typeTag, double value) {
            super(id, getString(nameTag), null, getString(typeTag), value);
        }
    }

    /*****
     *
     * Private helper functions..
     *
     *****/

    private static void logFirebaseEvent(String name, Bundle params, Context context) {
        // Null or empty names are logged as errors in debug mode and not sent.
        if(!DataSet.isValidEventName(name)) {
            logError("Invalid Firebase bundle event " + name);
            return;
        }

        // An invalid bundle does not stop the event; it is sent without parameters.
        if (DataSet.isValidBundle(params)) {
            NewFireBaseManager.getInstance().sendEvent(name, params, context);
            logDebug(name);
        } else {
            NewFireBaseManager.getInstance().sendEvent(name, null, context);
            logDebug(name);
        }
    }

    private static void logDebug(String message) {
        if (mIsDebug) {
            Log.d(TAG, message);
        }
    }

    private static void logError(String message) {
        if (mIsDebug) {
            Log.e(TAG, message);
        }
    }

    private static void logWarning(String message) {
        if (mIsDebug) {
            Log.w(TAG, message);
        }
    }

    private boolean isCurrentContext() {
        // True when no custom package is set or the application reference has been collected.
        if (mPackageName == null || mApplication.get() == null) {
            return true;
        } else {
            // Compared ignoring case, so "Com.App" matches "com.app".
            return (mApplication.get().getPackageName()).equalsIgnoreCase(mPackageName);
        }
    }

    /**
     * Handles only String or Integer keys and values; an Integer is taken as a string resource id
     * and resolved, and every result is stored as a string under a formatted key.
     */
    static void hashToBundle(Map.Entry pair, Bundle bundle) {
        if(pair == null) return;
        if(pair.getKey() == null) return;
        // Entries with a null key or value are skipped and add nothing to the bundle.
        if(pair.getValue() == null) return;

        if(pair.getKey() instanceof String && pair.getValue() instanceof String) {
            bundle.putString(DataSet.formatKey((String) pair.getKey()), (String) pair.getValue());
        }
        if(pair.getKey() instanceof Integer && pair.getValue() instanceof String) {
            bundle.putString(DataSet.formatKey(getString((int) pair.getKey())), (String) pair.getValue());
        }
        if(pair.getKey() instanceof String && pair.getValue() instanceof Integer) {
            bundle.putString(DataSet.formatKey((String) pair.getKey()), getString((Integer) pair.getValue()));
        }
        if(pair.getKey() instanceof Integer && pair.getValue() instanceof Integer) {
            bundle.putString(DataSet.formatKey(getString((int) pair.getKey())), getString((Integer) pair.getValue()));
        }
    }

    /**
     * Returns null before the singleton exists or for id 0; a package that can't be found prints
     * its trace and also gives null, but MissingResourceException passes through to the caller.
     */
    static String getString(int resId) {
        String value = null;

        try {
            if(mInstance != null) {
                value = mInstance.getStringResource(resId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    private String getStringResource(int resId) throws PackageManager.NameNotFoundException, MissingResourceException {
        if (resId == 0 || mApplication == null) {
            return null;
        }

        String result;

        // The host application's own resources are used unless a different package is set.
        if (mPackageName == null || isCurrentContext()) {
            result = mApplication.get().getString(resId);
        } else {
            if (mResources == null) {
                // Loaded once per package name and reused until setPackageName clears it; throws
                // NameNotFoundException if that package isn't installed.
                mResources = mApplication.get().getPackageManager().getResourcesForApplication(mPackageName);
            }

            result = mResources.getString(resId);
        }

        // Turns a null lookup into MissingResourceException, with the id as its key.
        if (result == null) { // resId exists but the resource can not be found, something is wrong!
            throw new MissingResourceException("Missing Resource Tracking Tag Name", TAG, String.valueOf(resId));
        }

        return result;
    }
}
