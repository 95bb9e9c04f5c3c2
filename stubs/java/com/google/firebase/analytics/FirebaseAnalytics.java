/* Stand-in for Firebase (Google's cloud services cannot be reached here): keeps what it is told, sends nothing. */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private boolean mCollectionEnabled = true;
    private String mUserId;
    private final List<Pair<String, Bundle>> mEvents = new ArrayList<>();
    private final Map<String, String> mUserProperties = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public void setUserId(String id) {
        mUserId = id;
    }

    public void logEvent(String name, Bundle params) {
        if (mCollectionEnabled) {
            mEvents.add(Pair.create(name, params));
        }
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            mUserProperties.remove(name);
        } else {
            mUserProperties.put(name, value);
        }
    }

    /**
     * The screen name and class are dropped in this stub, which stores a bare screen_view with
     * null params; Firebase Analytics records the given screen.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        logEvent("screen_view", null);
    }

    /** The events logged while collection was on, oldest first. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return mEvents;
    }
}
