/*
 * Lazily creates one process-wide factory that holds a single SearchFeatureProvider.
 */
package com.telmera.settingslibrary.overlay;

import android.content.Context;

import com.telmera.settingslibrary.search.SearchFeatureProvider;

/**
 * The settings library's features.
 */
public class FeatureFactory {
    private static FeatureFactory sFactory;
    private final SearchFeatureProvider mSearchFeatureProvider = new SearchFeatureProvider();

    /**
     * Synchronized so that first calls on two threads share one instance; the context is not used.
     */
    public static synchronized FeatureFactory get(Context context) {
        if (sFactory == null) {
            sFactory = new FeatureFactory();
        }
        return sFactory;
    }

    public SearchFeatureProvider searchFeatureProvider() {
        return mSearchFeatureProvider;
    }
}
