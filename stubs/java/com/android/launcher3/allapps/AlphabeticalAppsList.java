/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3.allapps;

import com.android.launcher3.AppInfo;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.ComponentKeyMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/** The installed apps by title, with the search filter and the predicted apps. */
public class AlphabeticalAppsList {
    private final ArrayList<AppInfo> mApps = new ArrayList<>();
    private final ArrayList<AppInfo> mFilteredApps = new ArrayList<>();
    private final ArrayList<AppInfo> mPredictedApps = new ArrayList<>();
    private List<ComponentKeyMapper<AppInfo>> mPredictedAppComponents = new ArrayList<>();
    private ArrayList<ComponentKey> mSearchResults;
    private ArrayList<ComponentKey> mBranchResults;

    public void setApps(Collection<AppInfo> apps) {
        mApps.clear();
        mApps.addAll(apps);
        mApps.sort((a, b) -> String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title)));
        update();
    }

    public void removeApps(Collection<AppInfo> apps) {
        for (AppInfo removed : apps) {
            mApps.removeIf(app -> app.componentName.equals(removed.componentName));
        }
        update();
    }

    public List<AppInfo> getApps() {
        return mApps;
    }

    /** Keeps only the given apps, in that order; null shows every app again. */
    public boolean setOrderedFilter(ArrayList<ComponentKey> f) {
        mSearchResults = f;
        update();
        // Launcher3 returns whether the filter changed; this stub always returns true.
        return true;
    }

    public void setBranchFilter(ArrayList<ComponentKey> f) {
        mBranchResults = f;
    }

    public List<AppInfo> getFilteredApps() {
        return mFilteredApps;
    }

    public void setPredictedApps(List<ComponentKeyMapper<AppInfo>> apps) {
        mPredictedAppComponents = apps;
        update();
    }

    public List<AppInfo> getPredictedApps() {
        return mPredictedApps;
    }

    private void update() {
        HashMap<ComponentKey, AppInfo> byKey = new HashMap<>();
        for (AppInfo app : mApps) {
            byKey.put(app.toComponentKey(), app);
        }
        mFilteredApps.clear();
        if (mSearchResults == null) {
            mFilteredApps.addAll(mApps);
        } else {
            for (ComponentKey key : mSearchResults) {
                AppInfo app = byKey.get(key);
                if (app != null) mFilteredApps.add(app);
            }
        }
        mPredictedApps.clear();
        for (ComponentKeyMapper<AppInfo> mapper : mPredictedAppComponents) {
            AppInfo app = byKey.get(mapper.getComponentKey());
            if (app != null) mPredictedApps.add(app);
        }
    }
}
