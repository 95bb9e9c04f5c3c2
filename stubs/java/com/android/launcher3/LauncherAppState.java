/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.ContentProviderClient;
import android.content.Context;

public class LauncherAppState {
    private static LauncherAppState sInstance;

    private final Context mContext;
    private final LauncherModel mModel;
    private final IconCache mIconCache;
    private Launcher mLauncher;

    public static synchronized LauncherAppState getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherAppState(context.getApplicationContext());
        }
        return sInstance;
    }

    public static LauncherAppState getInstanceNoCreate() {
        return sInstance;
    }

    private LauncherAppState(Context context) {
        mContext = context;
        mIconCache = new IconCache(context);
        mModel = new LauncherModel(this);
    }

    public static LauncherProvider getLocalProvider(Context context) {
        ContentProviderClient cl = context.getContentResolver().acquireContentProviderClient(LauncherSettings.AUTHORITY);
        try {
            return (LauncherProvider) cl.getLocalContentProvider();
        } finally {
            cl.close();
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * This stub only records the launcher; Launcher3 also registers it for provider change events
     * and initializes the model with it.
     */
    LauncherModel setLauncher(Launcher launcher) {
        mLauncher = launcher;
        return mModel;
    }

    public Launcher getLauncher() {
        return mLauncher;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }
}
