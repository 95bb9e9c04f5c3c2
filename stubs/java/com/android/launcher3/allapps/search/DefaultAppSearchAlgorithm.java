/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3.allapps.search;

import android.os.Handler;
import android.os.Looper;

import com.android.launcher3.AppInfo;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Matches apps whose title has a word starting with the query; answers on the main thread. */
public class DefaultAppSearchAlgorithm implements SearchAlgorithm {
    private final List<AppInfo> mApps;
    private final Handler mResultHandler = new Handler(Looper.getMainLooper());

    public DefaultAppSearchAlgorithm(List<AppInfo> apps) {
        mApps = apps;
    }

    @Override
    public void cancel(boolean interruptActiveRequests) {
        if (interruptActiveRequests) {
            mResultHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void doSearch(final String query, final AllAppsSearchBarController.Callbacks callback) {
        final ArrayList<ComponentKey> result = getTitleMatchResult(query);
        mResultHandler.post(() -> callback.onSearchResult(query, result));
    }

    public ArrayList<ComponentKey> getTitleMatchResult(String query) {
        String q = query.toLowerCase(Locale.getDefault()).trim();
        ArrayList<ComponentKey> result = new ArrayList<>();
        for (AppInfo info : mApps) {
            String title = String.valueOf(info.title).toLowerCase(Locale.getDefault());
            for (String word : title.split("\\s+")) {
                if (title.startsWith(q) || word.startsWith(q)) {
                    result.add(info.toComponentKey());
                    break;
                }
            }
        }
        return result;
    }
}
