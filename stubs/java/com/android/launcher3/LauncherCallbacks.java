/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.Intent;
import android.os.Bundle;

import com.android.launcher3.allapps.search.AllAppsSearchBarController;
import com.android.launcher3.util.ComponentKeyMapper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/** What the launcher tells its extension, at the matching points of its life. */
public interface LauncherCallbacks {
    void onCreate(Bundle savedInstanceState);
    void onResume();
    void onStart();
    void onStop();
    void onPause();
    void onDestroy();
    void onSaveInstanceState(Bundle outState);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onAttachedToWindow();
    void onDetachedFromWindow();
    void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args);
    void onHomeIntent(boolean internalStateHandled);
    boolean handleBackPressed();
    void onTrimMemory(int level);
    void onLauncherProviderChange();
    void finishBindingItems();
    void bindAllApplications(ArrayList<AppInfo> apps);
    void onItemDatabaseIsModified();
    boolean startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData);
    boolean hasSettings();
    AllAppsSearchBarController getAllAppsSearchBarController();
    int getSearchBarHeight();
    List<ComponentKeyMapper<AppInfo>> getPredictedApps();
    List<ComponentKeyMapper<AppInfo>> getPredictedApps(boolean autoupdate);
    void removeGoogleNow();
    void removeSlp();
    void activateGoogleNow();
    void activateSlp();
}
