/* Stand-in for the Branch search SDK (not served): searches the installed apps on this device. */
package io.branch.search;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Searches the launchable activities of the installed apps by label and answers on the main
 * thread: apps with their matching activities, label suggestions, and label hints.
 */
public class BranchSearch {
    private static final int MAX_SUGGESTIONS = 5;
    private static BranchSearch sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BranchSearch(Context context) {
        mContext = context.getApplicationContext();
    }

    public static BranchSearch init(Context context) {
        if (sInstance == null) {
            sInstance = new BranchSearch(context);
        }
        return sInstance;
    }

    public static BranchSearch getInstance() {
        return sInstance;
    }

    /**
     * Never contacts a Branch server, which the real SDK does to answer a query; a null, empty or
     * blank query yields no apps, and the result is posted to the main thread after the whole
     * scan.
     */
    public void query(BranchSearchRequest request, IBranchSearchEvents callback) {
        String q = normalize(request.query);
        Map<String, List<BranchLinkResult>> byPackage = new LinkedHashMap<>();
        Map<String, String> appNames = new LinkedHashMap<>();
        for (ResolveInfo info : activities()) {
            String label = String.valueOf(info.loadLabel(mContext.getPackageManager()));
            int index = normalize(label).indexOf(q);
            if (q.isEmpty() || index < 0) continue;
            ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            String appName = String.valueOf(info.activityInfo.applicationInfo.loadLabel(mContext.getPackageManager()));
            List<BranchLinkResult> links = byPackage.get(cn.getPackageName());
            if (links == null) {
                if (byPackage.size() >= request.maxAppResults) continue;
                links = new ArrayList<>();
                byPackage.put(cn.getPackageName(), links);
                appNames.put(cn.getPackageName(), appName);
            }
            if (links.size() < request.maxContentPerApp) {
                // The score is fixed here, 1 when the label starts with the query and 0.5 when it
                // only contains it, rather than a ranking from the service.
                links.add(new BranchLinkResult(cn, label, appName, index == 0 ? 1f : 0.5f));
            }
        }
        List<BranchAppResult> results = new ArrayList<>();
        for (Map.Entry<String, List<BranchLinkResult>> e : byPackage.entrySet()) {
            results.add(new BranchAppResult(e.getKey(), appNames.get(e.getKey()), e.getValue()));
        }
        final BranchSearchResult result = new BranchSearchResult(request.query, results);
        mMainHandler.post(() -> callback.onBranchSearchResult(result));
    }

    /** Labels of installed apps that start with the query. */
    public void autoSuggest(BranchSearchRequest request, IBranchQueryResults callback) {
        String q = normalize(request.query);
        List<String> suggestions = new ArrayList<>();
        for (ResolveInfo info : activities()) {
            String label = String.valueOf(info.loadLabel(mContext.getPackageManager()));
            if (!q.isEmpty() && normalize(label).startsWith(q) && !suggestions.contains(label)
                    && suggestions.size() < MAX_SUGGESTIONS) {
                suggestions.add(label);
            }
        }
        mMainHandler.post(() -> callback.onQueryResult(new BranchQueryResult(suggestions)));
    }

    /** Labels of installed apps, as ideas of what to search for. */
    public void queryHint(IBranchQueryResults callback) {
        List<String> hints = new ArrayList<>();
        for (ResolveInfo info : activities()) {
            String label = String.valueOf(info.loadLabel(mContext.getPackageManager()));
            if (!hints.contains(label) && hints.size() < MAX_SUGGESTIONS) {
                hints.add(label);
            }
        }
        mMainHandler.post(() -> callback.onQueryResult(new BranchQueryResult(hints)));
    }

    private List<ResolveInfo> activities() {
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return mContext.getPackageManager().queryIntentActivities(launchable, 0);
    }

    private static String normalize(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.getDefault());
    }
}
