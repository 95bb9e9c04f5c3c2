/*
 * Collects the entries the settings search matches against and keeps them in one process-wide
 * list, sIndex. Each entry is either a settings screen from the R.array.settings_index resource or
 * the app-details screen of an installed app with a launcher activity, and it carries the intent
 * that opens it. updateIndexAsync rebuilds the list on a worker thread and reports back on the
 * main thread. getIndex, which SearchResultAggregator reads, builds the list on the calling thread
 * while no build has stored one yet.
 */
package com.telmera.settingslibrary.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.telmera.launcher.R;
import com.telmera.settingslibrary.search.indexing.IndexingCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the index the settings search looks in: the device settings screens listed in
 * R.array.settings_index ("action|title"), and each launchable app's info screen.
 */
public class SearchFeatureProvider {
    /**
     * Whichever build finishes last writes it, and it is read without a lock. Volatile makes a
     * list stored on the worker thread visible to readers on other threads.
     */
    private static volatile List<SearchResult> sIndex;

    /** Rebuilds the index off the main thread, then tells the callback on the main thread. */
    public void updateIndexAsync(final Context context, final IndexingCallback callback) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            sIndex = buildIndex(app);
            if (callback != null) {
                main.post(callback::onIndexingFinished);
            }
        }, "settings-index").start();
    }

    static List<SearchResult> getIndex(Context context) {
        // Null until some build has finished, so a call here while an async build is still running
        // starts a second build on this thread.
        if (sIndex == null) {
            sIndex = buildIndex(context.getApplicationContext());
        }
        return sIndex;
    }

    private static List<SearchResult> buildIndex(Context context) {
        List<SearchResult> index = new ArrayList<>();
        List<String> settingsCrumb = Collections.singletonList(context.getString(R.string.search_setting_title));
        for (String entry : context.getResources().getStringArray(R.array.settings_index)) {
            // Limit 2 splits at the first '|' only, so 'act|A|B' gives action 'act' and title
            // 'A|B'. Each entry needs at least one '|' for parts[1] to exist.
            String[] parts = entry.split("\\|", 2);
            index.add(new SearchResult(parts[1], null, settingsCrumb, new ResultPayload(new Intent(parts[0]))));
        }
        PackageManager pm = context.getPackageManager();
        List<String> appsCrumb = Collections.singletonList(context.getString(R.string.search_settings_apps));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> seen = new ArrayList<>();
        for (android.content.pm.ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo appInfo = info.activityInfo.applicationInfo;
            // A package with several launcher activities gets one entry, for the first of them
            // returned.
            if (seen.contains(appInfo.packageName)) continue;
            seen.add(appInfo.packageName);
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", appInfo.packageName, null));
            index.add(new AppSearchResult(pm.getApplicationLabel(appInfo), appInfo.packageName, appsCrumb,
                    new ResultPayload(details)));
        }
        return index;
    }
}
