/* Stand-in for Firebase (Google's cloud services cannot be reached here): keeps what it is told, sends nothing. */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics sInstance;

    /**
     * Starts false here, while Crashlytics enables collection by default unless the app's manifest
     * turns it off.
     */
    private boolean mCollectionEnabled;
    private final List<Throwable> mExceptions = new ArrayList<>();
    private final Map<String, String> mCustomKeys = new HashMap<>();

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public void recordException(Throwable throwable) {
        mExceptions.add(throwable);
    }

    public void setCustomKey(String key, String value) {
        mCustomKeys.put(key, value);
    }

    public List<Throwable> getRecordedExceptions() {
        return mExceptions;
    }

    public Map<String, String> getCustomKeys() {
        return mCustomKeys;
    }

    public boolean isCollectionEnabled() {
        return mCollectionEnabled;
    }
}
