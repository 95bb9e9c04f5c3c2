/*
 * Extends the base launcher activity with general search, suggested apps, a left-page overlay tab,
 * notification-dot access checks and upkeep of the middle hotseat slot. An inner callbacks object
 * is installed before the base onCreate runs. It forwards lifecycle events to the current tab's
 * client and swaps that tab in manageLeftPage according to settings. Successful launches feed the
 * prediction provider, whose list of hotseat apps is cached and re-read from the favorites
 * provider only after the item database changes. The middle hotseat item is saved as JSON before a
 * forced workspace reload and written back when binding finishes, unless onStop recorded that the
 * slot was left empty.
 */
package com.telmera;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.android.launcher3.AppInfo;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Hotseat;
import com.android.launcher3.InstallShortcutReceiver;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherCallbacks;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;
import com.android.launcher3.Workspace;
import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.search.AllAppsSearchBarController;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.compat.UserManagerCompat;
import com.android.launcher3.config.FeatureFlags;
import com.android.launcher3.util.ComponentKeyMapper;
import com.telmera.firebase.App;
import com.telmera.firebase.CallbackRequestNotification;
import com.telmera.firebase.CommonUtils;
import com.telmera.firebase.DatabaseService;
import com.telmera.firebase.FirebaseEvent;
import com.telmera.firebase.NotificationContent;
import com.telmera.firebase.WikoPushNetwork;
import com.telmera.generalsearch.BranchLocationFinder;
import com.telmera.generalsearch.SearchPermissionUtil;
import com.telmera.generalsearch.search.SearchSettings;
import com.telmera.generalsearch.search.view.GeneralSearchContainer;
import com.telmera.launcher.R;
import com.telmera.leftpage.FlavorSLPandListenerWrapper;
import com.telmera.notification.NotificationUtils;
import com.telmera.settings.Settings;
import com.telmera.settings.SettingsActivity;
import com.telmera.trackinghit.TrackingHitManager;
import com.telmera.utils.LogUtil;
import com.telmera.utils.ResourceUtils;
import com.telmera.variant.VariantManager;
import com.telmera.wikotracking.TrackingUtils;

import io.branch.search.BranchSearch;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The outer activity and its inner callbacks share state through fields. The tab is created and
 * released by the callbacks and also used by onNewIntent. The prediction provider and search
 * container are built in onCreate and read from both.
 */
public class WikoLauncherExtension extends Launcher {

    /**
     * Key in Utilities.getPrefs holding whether the middle hotseat slot was empty at the last
     * onStop. finishBindingItems skips the automatic restore while it is true.
     */
    private static final String USER_REMOVE_MIDDLE_APP = "user_remove_middle_app";

    /**
     * Request code matched in the callbacks' onActivityResult to refresh the apps list filter and
     * the search bar.
     */
    public static final int BRANCH_PERMISSION_REQUEST_CODE = 2002;

    /**
     * The current left-page tab, or null when none is active. Events reach its client only when
     * both the tab and the client are non-null.
     */
    private WikoLauncherTab mWikoLauncherTab;

    /**
     * Built on the first call to displayDialogNotificationDotsAccess and reused afterwards, so
     * repeated checks never stack dialogs.
     */
    private AlertDialog mDialogNotificationDotsAccess;

    /**
     * Intent action that onNewIntent answers by returning to the default screen and switching to
     * the all-apps state.
     */
    private static final String ACTION_OPEN_APPS_LAUNCHER = "com.telmera.slp.OPEN_ALL_APPS";

    /**
     * Request code for the notification listener settings screen. onActivityResult re-checks
     * listener access when that screen returns.
     */
    private static final int ACTIVITY_NOTIFICATION_ACCESS_REQUEST_CODE = 131313;

    private static final String SLPHANDLER = "Thread_initProxySlp";

    /**
     * Request code used by checkSearchPermission. onRequestPermissionsResult updates the search
     * switches only for this code.
     */
    private static final int REQUEST_PERMISSION_SEARCH = 101;

    private static final int LOCATION_PERMISSION_REQ_CODE = 2001;

    private GeneralSearchContainer mGeneralSearchContainer;

    private PredictiveAppsProvider2 predictiveAppsProvider;

    /**
     * Key in the "Launcher" prefs file for the time getAppsInfoAtTime last started a server fetch.
     */
    public static final String GET_APP_INFO_TIME_SPF = "getAppInfoTime";

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000, which still fits in an int before
     * widening to long. getAppsInfoAtTime multiplies it by 30.
     */
    public static final long GET_DATA_FROM_SERVER_TIME = 24 * 3600 * 1000;

    public static final int NOTIFICATION_UPDATE_SLP_ID = 34235;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Branch search and its location finder are initialized first, so they are ready before
        // any base-class setup runs.
        BranchSearch.init(getApplicationContext());
        BranchLocationFinder.initialize();

        // The callbacks object and the prediction provider exist before super.onCreate, so the
        // base class can reach them while it initializes. The provider starts with the current
        // suggested-apps setting.
        final LauncherExtensionCallbacks lcb = new LauncherExtensionCallbacks();
        setLauncherCallbacks(lcb);
        predictiveAppsProvider = new PredictiveAppsProvider2(this, Settings.isSuggestedAppEnabled(this));
        // Applied before super.onCreate, so the flags are in place when base setup runs.
        Settings.setFeatureFlag(this);
        super.onCreate(savedInstanceState);
        // Inflated once, with no parent. openGeneralSearch later opens it, and onResume and
        // onRequestPermissionsResult refresh it.
        mGeneralSearchContainer = (GeneralSearchContainer) LayoutInflater.from(this).inflate(R.layout.general_search, null);
        CguStatusDependency.getInstance(getApplicationContext());

        // set Calls and Sms badges by default to true
        SharedPreferences prefs = Utilities.getPrefs(this);
        // The SMS and call badges are switched on only when the SMS badge key has never been
        // written and both call-log and SMS read permissions are already granted. Otherwise the
        // stored or default value stands.
        if (!prefs.contains(getString(R.string.key_prefIcon_sms)) &&
                (checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED)) {
            Settings.setShowBadgeSmSCall(this, true);
        }
        // Read once at creation and logged. Later resumes do not refresh it.
        hasContract = Settings.hasGoogleContract(this);
        LogUtil.d("Launcher", "has contract :" + hasContract);
        // The first-launch time is stored only if none exists yet. Then the database service is
        // created and this activity is handed to the variant manager.
        saveFirstLaunchTime();
        DatabaseService.getInstance(this);
        VariantManager.getInstance(this).setLauncherActivity(this);
    }

    private boolean hasContract;

    @Override
    public void bindAppInfosRemoved(ArrayList<AppInfo> appInfos) {
        super.bindAppInfosRemoved(appInfos);
        for (AppInfo appInfo : appInfos) {
            predictiveAppsProvider.deleteDataWhenUninstallApp(appInfo.componentName);
        }
    }

    /**
     * Hooks the base launcher invokes at lifecycle points. Besides forwarding events to the tab
     * client, it owns the middle-hotseat save and restore and the cached hotseat list passed to
     * the prediction provider.
     */
    public class LauncherExtensionCallbacks implements LauncherCallbacks {
        /**
         * Key in getSharedPrefs() for the JSON written by stringify in onResume and read back by
         * restoreMiddleApp().
         */
        final String LAST_MIDDLE_APP = "LAST_MIDDLE_APP";

        /**
         * JSON keys written by stringify. The stored string is handed to
         * InstallShortcutReceiver.decode in restoreMiddleApp, so renaming these keys changes what
         * that decoder receives.
         */
        final String LAUNCH_INTENT_KEY = "intent.launch";
        final String APP_SHORTCUT_TYPE_KEY = "isAppShortcut";
        final String USER_HANDLE_KEY = "userHandle";

        @Override
        public boolean hasSettings() {
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            // Creates the overlay tab at startup when the setting is on. manageLeftPage in
            // onResume later reconciles the tab with the current setting.
            if (Settings.appGoogleEnabled(getApplicationContext())) {
                activateGoogleNow();
            }
        }

        @Override
        public void onHomeIntent(boolean internalStateHandled) {

        }

        @Override
        public boolean handleBackPressed() {
            return false;
        }

        /**
         * Not an override. It resolves the recents component name by identifier from the framework
         * resources, logs it, then dismisses any CGU prompt.
         */
        public void onBackPressed() {
            LogUtil.d("Launcher", "onBackPressed");
            int resId = Resources.getSystem().getIdentifier("config_recentsComponentName", "string", "android");
            LogUtil.d("Launcher", "config_recentsComponentName = " + getString(resId));

            CguStatusDependency.getInstance(getApplicationContext()).dismiss();

        }

        @Override
        public void onResume() {
            // The left page is reconciled first, so the client that receives onResume below
            // belongs to the tab matching the current setting.
            manageLeftPage();
            //auto wipe workspace if needed
            if (Settings.isOptionEnabled(WikoLauncherExtension.this, "need_reload_workspace", false)) {
                // Before the reload, the middle hotseat item is saved so finishBindingItems can
                // put it back if the rebuilt hotseat lacks it. Only a shortcut with a target
                // component is saved. A serialization error is printed and the reload still
                // proceeds.
                ShortcutInfo middle = getHotSeatMiddleApp();
                if (middle != null && middle.getTargetComponent() != null) {
                    try {
                        getSharedPrefs().edit().putString(LAST_MIDDLE_APP, stringify(middle)).apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Leads to resetLoaderState, which clears the build-workspace setting on the UI
                // thread and forces a model reload.
                buildNewWorkspace(Boolean.TRUE);
            }
            if (mWikoLauncherTab != null && mWikoLauncherTab.getClient() != null) {
                mWikoLauncherTab.getClient().onResume();
            }
            //if cgu not accept, display popup
            CguStatusDependency.getInstance(WikoLauncherExtension.this).askCguIfNeeded(WikoLauncherExtension.this);
            // Get apps info and push from the server
            getAppsInfoAtTime();
            if (Settings.isGeneralSearchEnable(WikoLauncherExtension.this)) {
                mGeneralSearchContainer.updateResultWhenSettingsChanged();
                // The search reminder is sent on resume only when general search is enabled and
                // the SearchSettings 30-day check passes.
                if (SearchSettings.isMoreThan30days(WikoLauncherExtension.this)) {
                    NotificationUtils.sendSearchNotification(WikoLauncherExtension.this, getString(R.string.general_search_notification_title), getString(R.string.general_search_notification_body));
                }
            }
        }

        /**
         * Setting on and no tab: create one. Setting on and the tab already targets GOOGLE_NOW:
         * keep it. Setting on and another target: release it with removeSlp, then create. Setting
         * off: only a GOOGLE_NOW tab is released, and a tab with another target is left alone.
         */
        private void manageLeftPage() {
            if (Settings.appGoogleEnabled(getApplicationContext())) {
                if (mWikoLauncherTab == null) {
                    activateGoogleNow();
                } else {
                    if (mWikoLauncherTab.getmTarget() == WikoLauncherTab.LauncherClientTarget.GOOGLE_NOW) {
                        return;
                    }
                    removeSlp();
                    activateGoogleNow();
                }
            } else {
                if (mWikoLauncherTab != null) {
                    if (mWikoLauncherTab.getmTarget() == WikoLauncherTab.LauncherClientTarget.GOOGLE_NOW) {
                        removeGoogleNow();
                    }
                }
            }
        }

        /**
         * Turns the ShortcutInfo of the middle hotseat app into a json string
         */
        private String stringify(ShortcutInfo info) throws JSONException {
            // Example output:
            // {"intent.launch":"#Intent;...;end","isAppShortcut":true,"userHandle":N}. N is the
            // serial number of the item's user, which unlike a UserHandle object can be stored as
            // a plain number.
            String string = new JSONStringer()
                    .object()
                    .key(LAUNCH_INTENT_KEY).value(info.intent.toUri(0))
                    .key(APP_SHORTCUT_TYPE_KEY).value(true)
                    .key(USER_HANDLE_KEY).value(UserManagerCompat.getInstance(WikoLauncherExtension.this).getSerialNumberForUser(info.user))
                    .endObject()
                    .toString();
            return string;
        }

        /**
         * Shows the notification access dialog when badges are on but the listener is not enabled
         **/
        public void checkNotificationAccess() {
            // Dots count as on in two cases. On Oreo and later on a device that is not low-RAM,
            // the secure setting notification_badging must be 1. On Marshmallow through Nougat,
            // the launcher pref pref_icon_badging_M must be true. Only then is listener access
            // checked.
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if ((!am.isLowRamDevice() && Utilities.ATLEAST_OREO &&
                    android.provider.Settings.Secure.getInt(getContentResolver(), "notification_badging", 0) == 1)
                    || (Utilities.ATLEAST_MARSHMALLOW && !Utilities.ATLEAST_OREO &&
                    getSharedPreferences("com.android.launcher3.prefs", Context.MODE_PRIVATE)
                            .getBoolean("pref_icon_badging_M", false))) {
                // Access is granted when this app's package appears among the enabled notification
                // listener packages. An empty set leaves enabled false and shows the dialog.
                boolean enabled = false;
                for (String packageName : NotificationManagerCompat.getEnabledListenerPackages(WikoLauncherExtension.this)) {
                    enabled |= packageName.equals(getApplicationContext().getPackageName());
                }
                if (!enabled) {
                    displayDialogNotificationDotsAccess();
                }
            }
        }

        /**
         * Update suggested apps when starting the launcher
         **/
        @Override
        public void onStart() {
            LogUtil.d("Launcher", "onSTART !!!");
            // The check runs on every start, so the dialog returns while dots are on and listener
            // access is missing.
            checkNotificationAccess();
            tryAndUpdatePredictedApps();
            if (mWikoLauncherTab != null && mWikoLauncherTab.getClient() != null) {
                mWikoLauncherTab.getClient().onStart();
            }
        }

        @Override
        public void onStop() {
            // Records whether the middle slot is empty when the launcher stops. With
            // NO_ALL_APPS_ICON on, an empty slot counts as a user removal and blocks the restore
            // in finishBindingItems. With the flag off, false is written.
            if (!hasHotSeatFilledInTheMiddle() && FeatureFlags.NO_ALL_APPS_ICON) {
                Utilities.getPrefs(WikoLauncherExtension.this).edit().putBoolean(USER_REMOVE_MIDDLE_APP, true).apply();
            } else {
                Utilities.getPrefs(WikoLauncherExtension.this).edit().putBoolean(USER_REMOVE_MIDDLE_APP, false).apply();
            }
            if (mWikoLauncherTab != null && mWikoLauncherTab.getClient() != null) {
                mWikoLauncherTab.getClient().onStop();
            }
        }

        @Override
        public void onPause() {
            if (mWikoLauncherTab != null && mWikoLauncherTab.getClient() != null) {
                mWikoLauncherTab.getClient().onPause();
            }

            // Same dismissal as onBackPressed, so the CGU prompt is not left open while the
            // launcher is paused.
            CguStatusDependency.getInstance(getApplicationContext()).dismiss();
        }

        @Override
        public void onDestroy() {
            LogUtil.d("Launcher", "onDestroy ()");
            if (mWikoLauncherTab != null && mWikoLauncherTab.getClient() != null) {
                // onDestroy is delivered to the client before disconnect, on the same client
                // instance.
                mWikoLauncherTab.getClient().onDestroy();
                mWikoLauncherTab.getClient().disconnect();
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public boolean startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData) {
            return false;
        }

        @Override
        public void bindAllApplications(ArrayList<AppInfo> apps) {

        }

        @Override
        public void onTrimMemory(int level) {
        }

        @Override
        public AllAppsSearchBarController getAllAppsSearchBarController() {
            return null;
        }

        @Override
        public int getSearchBarHeight() {
            return 0;
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only resultCode 1 clears the Branch filter on the apps list. The search bar is
            // refreshed for any result code.
            if (requestCode == BRANCH_PERMISSION_REQUEST_CODE) {
                //refresh apps view
                if (getAppsView() != null && resultCode == 1) {
                    getAppsView().getApps().setBranchFilter(null);
                }
                //refresh QSB
                if (getQSBWiko() != null) {
                    getQSBWiko().onAppsUpdated();
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            // Each grantResults entry pairs with the permission at the same index. Contacts drives
            // both key_con and key_fre_con. Location has no switch: only a grant is acted on, by
            // notifying the location finder. Other permissions are ignored.
            if (requestCode == REQUEST_PERMISSION_SEARCH) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Manifest.permission.READ_CONTACTS.equals(permissions[i])) {
                            SearchSettings.setSwitchValue(WikoLauncherExtension.this, "key_con", false);
                            SearchSettings.setSwitchValue(WikoLauncherExtension.this, "key_fre_con", false);
                        } else if (Manifest.permission.READ_SMS.equals(permissions[i])) {
                            SearchSettings.setSwitchValue(WikoLauncherExtension.this, "key_sms", false);
                        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                            SearchSettings.setSwitchValue(WikoLauncherExtension.this, "key_file", false);
                        }
                    } else {
                        if (Manifest.permission.READ_CONTACTS.equals(permissions[i])) {
                            SearchSettings.setSwitchValue(WikoLauncherExtension.this, "key_con", true);
                            SearchSettings.setSwitchValue(WikoLauncherExtension.this, "key_fre_con", true);
                        } else if (Manifest.permission.READ_SMS.equals(permissions[i])) {
                            SearchSettings.setSwitchValue(WikoLauncherExtension.this, "key_sms", true);
                        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                            SearchSettings.setSwitchValue(WikoLauncherExtension.this, "key_file", true);
                        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                            BranchLocationFinder.getInstance().onLocationPermissionGranted(WikoLauncherExtension.this);
                        }
                    }
                }
                // Default search data is reloaded after every result for this code, whatever was
                // granted.
                mGeneralSearchContainer.startLoadDefaultData(200);
            }
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args) {
            if (mWikoLauncherTab != null && mWikoLauncherTab.getClient() != null) {
                // Only the tab client writes to the dump. Nothing is written when no tab is
                // active.
                mWikoLauncherTab.getClient().dump(prefix, w);
            }
        }

        @Override
        public void onLauncherProviderChange() {

        }

        @Override
        public void finishBindingItems() {
            LogUtil.d("Launcher", "finish Binding Items");
            // The workspace returns to the default screen after each bind, before any restore or
            // demo-icon insert.
            getWorkspace().moveToDefaultScreen();

            // Restore the middle hotseat app if it is missing
            if (FeatureFlags.NO_ALL_APPS_ICON && !hasHotSeatFilledInTheMiddle() && !hasUserRemoveMiddleApp()) {
                // Runs only with NO_ALL_APPS_ICON set, no item in the middle slot, and no removal
                // recorded by onStop.
                restoreMiddleApp();
            }
            // One-shot: the flag is removed right after the attempt, whether or not the icon was
            // added, because tryToAddDemoUnitIconOnWorkspace swallows its failures.
            if (Utilities.getPrefs(getApplicationContext()).getBoolean("SET_DEMO_MODE_ON_WORKSPACE", false)) {
                // Add the demo unit icon on workspace
                tryToAddDemoUnitIconOnWorkspace();
                Utilities.getPrefs(getApplicationContext()).edit().remove("SET_DEMO_MODE_ON_WORKSPACE").apply();

            }
        }

        /**
         * Prefers the item saved in onResume. If decoding fails, the error is printed and nothing
         * is restored. With nothing saved, it falls back to the first launcher activity of a fixed
         * package for the current user.
         */
        private void restoreMiddleApp() {
            String shortcutJson = getSharedPrefs().getString(LAST_MIDDLE_APP, null);
            if (shortcutJson != null) {
                try {
                    ItemInfo is = InstallShortcutReceiver.decode(shortcutJson, getApplicationContext()).getItemInfo().first;
                    restoreMiddleApp(is);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                restoreMiddleApp(WikoLauncherExtension.this, "com.android.chrome");
            }
        }

        /**
         * Returns early when the package has no launcher activity. The queued task gives the item
         * an empty title and the default icon, then lets the icon cache fill in both. It writes
         * the item to the hotseat with screen id 2 and cell (2, 0) and forces a reload. On failure
         * the build-workspace setting is cleared.
         */
        private void restoreMiddleApp(final Context context, final String packageName) {
            final List<LauncherActivityInfo> activities = LauncherAppsCompat
                    .getInstance(context).getActivityList(packageName, android.os.Process.myUserHandle());
            if (activities == null || activities.size() == 0) return;
            LauncherModel.enqueueAddAppHotSeat(new Runnable() {
                @Override
                public void run() {
                    final UserHandle userHandle = android.os.Process.myUserHandle();
                    LauncherActivityInfo applicationInfo = activities.get(0);
                    AppInfo data = new AppInfo(context, applicationInfo, android.os.Process.myUserHandle());
                    LauncherAppState app = LauncherAppState.getInstance(context);
                    data.title = "";
                    data.iconBitmap = app.getIconCache().getDefaultIcon(userHandle).icon;
                    ShortcutInfo info = data.makeShortcut();
                    app.getIconCache().getTitleAndIcon(info, applicationInfo, false);
                    try {
                        getModelWriter().addItemToDatabase(info, LauncherSettings.Favorites
                                .CONTAINER_HOTSEAT, 2, 2, 0);
                        resetLoaderState();
                    } catch (Exception e) {
                        Settings.setBuildWorkspace(WikoLauncherExtension.this, false);
                        e.printStackTrace();
                    }

                }
            });
        }

        /**
         * Same write and reload as the package variant, but with the ItemInfo decoded from the
         * saved JSON, so the saved intent and user are kept.
         */
        private void restoreMiddleApp(final ItemInfo itemInfo) {
            LauncherModel.enqueueAddAppHotSeat(new Runnable() {
                @Override
                public void run() {
                    try {
                        getModelWriter().addItemToDatabase(itemInfo, LauncherSettings.Favorites
                                .CONTAINER_HOTSEAT, 2, 2, 0);
                        resetLoaderState();
                    } catch (Exception e) {
                        Settings.setBuildWorkspace(WikoLauncherExtension.this, false);
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public List<ComponentKeyMapper<AppInfo>> getPredictedApps() {
            return getPredictedApps(false);
        }

        @Override
        public List<ComponentKeyMapper<AppInfo>> getPredictedApps(boolean autoupdate) {

            // With suggestions off, a new empty list is returned and the hotseat cache is left
            // untouched.
            if (!Settings.isSuggestedAppEnabled(WikoLauncherExtension.this)) {
                return new ArrayList<>();
            }
            // The hotseat list is re-read only after onItemDatabaseIsModified sets the flag; it
            // starts true, so the first call reads. The result, which can be null, goes to
            // getPredictions with the autoupdate flag.
            if (isDataBaseModified) {
                hotseatApps = getHotSeatApp();
                isDataBaseModified = false;
            }
            return predictiveAppsProvider.getPredictions(autoupdate, hotseatApps);
        }

        /**
         * Cached hotseat components, refreshed through getHotSeatApp while isDataBaseModified is
         * set.
         */
        List<ComponentKeyMapper<AppInfo>> hotseatApps;
        private boolean isDataBaseModified = true;

        /**
         * Reads the INTENT column of every favorites row in the hotseat container. Returns null
         * when a row has a null or empty intent, or when no row yields a component. Rows whose
         * intent lacks component= are skipped. The cursor is closed in finally on every path,
         * including the early return.
         */
        private List<ComponentKeyMapper<AppInfo>> getHotSeatApp() {
            hotseatApps = new ArrayList<>();
            Cursor cursor = null;
            final String[] projection = new String[]{LauncherSettings.Favorites.INTENT};
            final String selection = LauncherSettings.Favorites.CONTAINER + " = ? ";
            final String[] selectionArgs = new String[]{LauncherSettings.Favorites.CONTAINER_HOTSEAT + ""};
            // Captures the text after "component=" up to the next ';'. Example:
            // "#Intent;action=android.intent.action.MAIN;component=com.example/.Main;end" gives
            // "com.example/.Main".
            Pattern packagePattern = Pattern.compile(".*component=(.*?);.*");
            try {
                cursor = getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, projection, selection, selectionArgs, null);
                if (cursor != null) {
                    String packageName;
                    while (cursor.moveToNext()) {
                        packageName = cursor.getString(0);
                        if (packageName == null || packageName.isEmpty()) {
                            return null;
                        } else {
                            Matcher matchPackage = packagePattern.matcher(packageName);
                            if (matchPackage.matches()) {
                                packageName = matchPackage.group(1);
                            } else {
                                continue;
                            }
                        }
                        // Expand a shortened class name ("pkg/.Cls") to its full form
                        Matcher matcher = Pattern.compile("(.*)/\\.(.*)").matcher(packageName);
                        if (matcher.matches()) {
                            // Example: "com.example/.Main" matches with groups "com.example" and
                            // "Main", giving the key string "com.example com.example.Main". A full
                            // form such as "com.example/com.example.Main" takes the else branch
                            // and is split at '/' into the same "pkg cls" string.
                            hotseatApps.add(new ComponentKeyMapper<>(PredictiveAppsProvider2.buildComponentKey(matcher.group(1).concat(" ").concat(matcher.group(1)).concat(".").concat(matcher.group(2)))));
                        } else {
                            hotseatApps.add(new ComponentKeyMapper<>(PredictiveAppsProvider2.buildComponentKey(packageName.split("/", 0)[0].concat(" ").concat(packageName.split("/", 0)[1]))));
                        }
                    }
                    if (hotseatApps.size() > 0) {
                        return hotseatApps;
                    }
                }
            } catch (Exception e) {
                // Any failure is printed and sent to tracking, and the method then returns null.
                e.printStackTrace();
                TrackingUtils.getInstance().logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public void removeGoogleNow() {
            LogUtil.d("Launcher", "removeGoogleNow");
            // Callers must make sure a tab exists. The tab is released before the field is
            // cleared, so the old client is shut down first.
            mWikoLauncherTab.release();
            mWikoLauncherTab = null;
        }

        @Override
        public void removeSlp() {
            // Same steps as removeGoogleNow; the two differ only in the logged text.
            LogUtil.d("Launcher", "removeSlp");
            mWikoLauncherTab.release();
            mWikoLauncherTab = null;
        }

        @Override
        public void activateGoogleNow() {
            // Replaces the field without releasing a previous tab. manageLeftPage calls removeSlp
            // first when it switches targets.
            mWikoLauncherTab = new WikoLauncherTab(WikoLauncherExtension.this, WikoLauncherTab.LauncherClientTarget.GOOGLE_NOW);
        }

        @Override
        public void activateSlp() {
            mWikoLauncherTab = new WikoLauncherTab(WikoLauncherExtension.this, WikoLauncherTab.LauncherClientTarget.SLP);
        }

        @Override
        public void onAttachedToWindow() {
            if (mWikoLauncherTab != null && mWikoLauncherTab.getClient() != null) {
                mWikoLauncherTab.getClient().onAttachedToWindow();
            }
        }

        @Override
        public void onDetachedFromWindow() {
            if (mWikoLauncherTab != null && mWikoLauncherTab.getClient() != null) {
                mWikoLauncherTab.getClient().onDetachedFromWindow();
            }
        }

        @Override
        public void onItemDatabaseIsModified() {
            // Marks the hotseat cache stale, so the next getPredictedApps call re-reads it from
            // the provider.
            isDataBaseModified = true;
        }

        /**
         * Rebuilds the workspace by reloading the model
         */
        private void buildNewWorkspace(Boolean determineBadge) {
            // Any Throwable from buildHomescreen is printed and swallowed, so onResume carries on.
            try {
                buildHomescreen();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public void buildHomescreen() throws Throwable {
            LogUtil.d("Launcher", "WikoLauncherExtension buildHomescreen");
            resetLoaderState();
        }

        /**
         * Posts to the UI thread, so the reload runs there even when called from the task queued
         * by restoreMiddleApp. The build-workspace setting is cleared before the reload. A
         * Throwable while posting is rethrown as IllegalArgumentException.
         */
        protected void resetLoaderState() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Settings.setBuildWorkspace(WikoLauncherExtension.this, false);
                        LauncherAppState.getInstance(WikoLauncherExtension.this).getModel().forceReload();
                    }
                });
            } catch (Throwable e) {
                throw new IllegalArgumentException(e);
            }
        }


        /**
         * Returns the first ShortcutInfo child whose cellX is 2, the slot this class treats as the
         * middle. A child there with any other tag type is not returned, giving null.
         */
        public ShortcutInfo getHotSeatMiddleApp() {
            Hotseat hotseatView = findViewById(R.id.hotseat);
            ViewGroup container = hotseatView.getLayout().getShortcutsAndWidgets();
            for (int i = 0; i < container.getChildCount(); i++) {
                Object tag = container.getChildAt(i).getTag();
                if (tag != null && tag instanceof ShortcutInfo) {
                    ShortcutInfo shortcutInfo = (ShortcutInfo) tag;
                    if (shortcutInfo.cellX == 2) {
                        return shortcutInfo;
                    }
                }
            }
            return null;
        }

        /**
         * Unlike getHotSeatMiddleApp, any tagged child counts, and a screenId of 2 also matches;
         * restoreMiddleApp writes 2 as the screen id. Every tag is cast to ItemInfo.
         */
        public boolean hasHotSeatFilledInTheMiddle() {
            Hotseat hotseatView = findViewById(R.id.hotseat);
            ViewGroup container = hotseatView.getLayout().getShortcutsAndWidgets();
            for (int i = 0; i < container.getChildCount(); i++) {
                Object tag = container.getChildAt(i).getTag();
                if (tag != null) {
                    ItemInfo shortcutInfo = (ItemInfo) tag;
                    if (shortcutInfo.cellX == 2) {
                        return true;
                    } else {
                        if (shortcutInfo.screenId == 2) {
                            return true;
                        }
                    }
                }
            }

            return false;

        }


    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The overlay is hidden on every new intent, before the action is checked.
        if (mWikoLauncherTab != null && mWikoLauncherTab.getClient() != null) {
            mWikoLauncherTab.getClient().hideOverlay(true);
        }
        if (ACTION_OPEN_APPS_LAUNCHER.equals(intent.getAction())) {
            getWorkspace().moveToDefaultScreen();
            getWorkspace().setState(LauncherState.ALL_APPS);
        }
    }

    @Override
    public boolean startActivitySafely(View v, Intent intent, ItemInfo item) {
        // The extra bookkeeping runs only when the base launch succeeded. A failure updating
        // prediction counts is logged and tracked but does not change the returned result.
        boolean result = super.startActivitySafely(v, intent, item);
        if (result) {
            registerAppLaunch(intent);
            if (Settings.isSuggestedAppEnabled(this)) {
                try {
                    predictiveAppsProvider.updateComponentCount(this, intent.getComponent());
                } catch (Exception e) {
                    LogUtil.e("Launcher", e.getMessage());
                    TrackingUtils.getInstance().logException(e);
                }
            }
            // The preload broadcast goes out for every successful launch. The per-package launch
            // hit is sent only when the intent names an explicit component.
            TrackingHitManager.getInstance(this).broadcastLaunchAppDynamicPreload(this, intent);
            if (intent.getComponent() != null) {
                TrackingHitManager.getInstance(this).appLaunched(getApplicationContext(), intent.getComponent().getPackageName());
            }
        }
        return result;
    }

    /**
     * Registers an app launch with the left page when it is enabled
     * @param intent intent used to launch an app
     */
    private void registerAppLaunch(Intent intent) {
        if (Settings.appSlpEnabled(getApplicationContext())) {
            FlavorSLPandListenerWrapper.registerAppLaunch(getApplicationContext(), intent);
        }
    }

    /**
     * Reads the flag written in onStop, defaulting to false when none has been stored.
     */
    private boolean hasUserRemoveMiddleApp() {
        return Utilities.getPrefs(WikoLauncherExtension.this).getBoolean(USER_REMOVE_MIDDLE_APP, false);
    }

    /**
     * Sends the URI as the data of a broadcast with the HIT action. Exceptions are sent to
     * tracking, not thrown.
     */
    private final void broadcastSmartIntentToDynamicPreload(Uri uri) {
        try {
            Intent intent = new Intent("com.telmera.intent.action.HIT");
            intent.setData(uri);
            sendBroadcast(intent);
            LogUtil.i("Launcher", "Broadcast: " + intent.toString());
        } catch (Exception e) {
            TrackingUtils.getInstance().logException(e);
        }
    }

    public final void openSettings() {
        // Opens this package's APPLICATION_PREFERENCES screen. FLAG_ACTIVITY_NEW_TASK starts it in
        // its own task.
        Intent intent = new Intent("android.intent.action.APPLICATION_PREFERENCES").setPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Adds the demo unit icon on workspace
     */
    private void tryToAddDemoUnitIconOnWorkspace() {
        // Returns early when the demo package has no launcher activity for this user. The runnable
        // runs on the calling thread. It takes the label and icon from PackageManager, finds a
        // free cell, writes a desktop favorite and binds it at once. Any exception, such as
        // NameNotFoundException, is swallowed.
        UserHandle user = android.os.Process.myUserHandle();
        final List<LauncherActivityInfo> activities = LauncherAppsCompat
                .getInstance(getApplicationContext()).getActivityList("com.bravimex.retailmode", user);
        if (activities == null || activities.size() == 0)  // check package has activity
            return;
        Runnable mRunnableAddShortCutToWorkspace = () -> {
            try {
                LauncherActivityInfo applicationInfo = activities.get(0);
                PackageManager packageManager = getApplicationContext().getPackageManager();
                ApplicationInfo info = packageManager.getApplicationInfo("com.bravimex.retailmode", 0);
                AppInfo data = new AppInfo(getApplicationContext(), applicationInfo, android.os.Process.myUserHandle());
                data.title = packageManager.getApplicationLabel(info);
                data.iconBitmap = ResourceUtils.drawableToBitmap(packageManager.getApplicationIcon(info));
                int cellXY[] = new int[2];
                // findSpaceOnWorkspace fills cellXY with the chosen column and row.
                long screenId = findSpaceOnWorkspace(data, cellXY);
                ShortcutInfo shortcutInfo = data.makeShortcut();
                getModelWriter().addItemToDatabase(shortcutInfo, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, cellXY[0], cellXY[1]);
                //bind workspace
                final ArrayList<ItemInfo> shortcuts = new ArrayList<>();
                shortcuts.add(shortcutInfo);
                bindItems(shortcuts, true);
            } catch (Exception e) {

            }
        };
        mRunnableAddShortCutToWorkspace.run();
    }

    /**
     * Finds a vacant cell for the item, adding a new screen if none is free.
     *
     * @return screen ID
     */
    private long findSpaceOnWorkspace(ItemInfo itemInfo, final int cellXY[]) {
        // Searches the current page first, then every page from index 0 upward, the current one
        // included. Example: pages 0 and 1 full, current page 1, page 2 has room: page 2's screen
        // id is returned. If all pages are full, an extra empty screen is added, committed and
        // searched. A failure there is only logged.
        Workspace workspace = getWorkspace();
        ArrayList<Long> workspaceScreens = workspace.getScreenOrder();
        long screenId = workspaceScreens.get(workspace.getCurrentPage());
        CellLayout layout = (CellLayout) workspace.getPageAt(workspace.getCurrentPage());
        boolean found = layout.findCellForSpan(cellXY, itemInfo.spanX, itemInfo.spanY);
        int screen = 0;
        while (!found && screen < workspaceScreens.size()) {
            screenId = workspaceScreens.get(screen);
            layout = (CellLayout) workspace.getPageAt(screen);
            found = layout.findCellForSpan(cellXY, itemInfo.spanX, itemInfo.spanY);
            screen++;
        }
        if (found) {
            return screenId;
        } else {
            workspace.addExtraEmptyScreen();
            // Still no position found. Add a new screen to the end.
            screenId = workspace.commitExtraEmptyScreen();
            // Verify that the cell location is set for the add to the workspace
            layout = workspace.getScreenWithId(screenId);
            boolean check = layout.findCellForSpan(cellXY, itemInfo.spanX, itemInfo.spanY);
            if (!check) {
                Log.wtf("Launcher", "Not enough space on an empty screen");
            }
            return screenId;
        }
    }


    private boolean mShareNotificationInProgress;

    /**
     * When the settings fragment is attached, the fragment applies the change. Otherwise the pref
     * is written directly.
     */
    private void disableNotificationDotsAccessForAndroidM() {
        if (SettingsActivity.Settingsfragment.fragmentIsAdded()) {
            SettingsActivity.Settingsfragment.disableNotificationDotsMFromLauncher();
        } else {
            getSharedPreferences("com.android.launcher3.prefs", Context.MODE_PRIVATE)
                    .edit().putBoolean("pref_icon_badging_M", false).apply();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the listener settings, access is checked again. If it is still missing,
        // dots are turned off: the secure setting on Oreo and later, the launcher pref before
        // that. The secure write may throw without permission to write secure settings; the
        // exception is printed.
        if (requestCode == ACTIVITY_NOTIFICATION_ACCESS_REQUEST_CODE) {
            final String enabledPackages = getApplicationContext().getPackageName();
            boolean enabled = false;
            for (String packageName : NotificationManagerCompat.getEnabledListenerPackages(this)) {
                enabled |= packageName.equals(enabledPackages);
            }
            if (!enabled) {
                if (Utilities.ATLEAST_OREO) {
                    try {
                        android.provider.Settings.Secure.putInt(getContentResolver(), "notification_badging", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    disableNotificationDotsAccessForAndroidM();
                }
            }
        }
    }

    public final void displayDialogNotificationDotsAccess() {
        if (mDialogNotificationDotsAccess == null) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button opens the listener settings for a result. Any other
                    // button turns dots off the same way onActivityResult does, but here only
                    // SecurityException is caught.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), ACTIVITY_NOTIFICATION_ACCESS_REQUEST_CODE);
                    } else {
                        if (Utilities.ATLEAST_OREO) {
                            try {
                                android.provider.Settings.Secure.putInt(getContentResolver(), "notification_badging", 0);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                        } else {
                            disableNotificationDotsAccessForAndroidM();
                        }
                    }
                }
            };
            // The title comes from the system settings app's own string when it can be read, and
            // falls back to the local notifications header.
            String title = null;
            try {
                title = Settings.getStringFromExternalApp(this, "com.android.settings", "manage_notification_access_title", null);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (title == null) {
                title = getString(R.string.notifications_header);
            }
            // Not cancelable, so back and outside taps cannot dismiss it; the user must pick a
            // button.
            mDialogNotificationDotsAccess = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(R.string.dialog_notification_access_msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_notification_access_button_positive, onClickListener)
                    .setNegativeButton(R.string.dialog_notification_access_button_negative, onClickListener)
                    .create();
        }
        // The cached dialog is shown only when it is not already visible.
        if (!mDialogNotificationDotsAccess.isShowing()) {
            mDialogNotificationDotsAccess.show();
        }
    }

    /**
     * Key in the "Launcher" prefs file, read and written by saveFirstLaunchTime.
     */
    public static final String FIRST_LAUNCH_TIME_SPF = "firstLaunchTime";

    public static final String TRIGGER_TIME = "TRIGGER_TIME";

    /**
     * The setting is checked again inside the posted runnable, at the moment it runs on the UI
     * thread.
     */
    public void openGeneralSearchOnUITHread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Settings.isGeneralSearchEnable(WikoLauncherExtension.this)) {
                    openGeneralSearch();
                }
            }
        });
    }

    /**
     * When enabled, records the open time, opens the search container and logs an analytics event
     * with the Branch switch state. When disabled, expands the notification panel through
     * reflection on StatusBarManager. Any reflection failure is printed and nothing opens.
     */
    public void openGeneralSearch() {
        if (Settings.isGeneralSearchEnable(WikoLauncherExtension.this)) {
            SearchSettings.setLastOpenSearch(this);
            mGeneralSearchContainer.handleOpen();
            Bundle bundle = new Bundle();
            bundle.putBoolean("branch_switch", SearchSettings.isBranchSwitchState(this));
            FirebaseEvent.logCustomEvent(FirebaseEvent.EVENT_GENERAL_SEARCH_OPEN, this, bundle);
        } else {
            try {
                Class.forName("android.app.StatusBarManager").getMethod("expandNotificationsPanel")
                        .invoke(getSystemService("statusbar"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public GeneralSearchContainer getGeneralSearchContainer() {
        return mGeneralSearchContainer;
    }

    /**
     * Returns true only when contacts, storage and fine location are all granted. A location grant
     * alone still notifies the location finder. Otherwise all three are requested, even ones
     * already granted, and the outcome arrives in onRequestPermissionsResult under
     * REQUEST_PERMISSION_SEARCH.
     */
    public boolean checkSearchPermission() {
        boolean contactPms = SearchPermissionUtil.checkPermission(this, Manifest.permission.READ_CONTACTS);
        boolean filePms = SearchPermissionUtil.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean locatePmr = SearchPermissionUtil.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (locatePmr) {
            BranchLocationFinder.getInstance().onLocationPermissionGranted(this);
        }
        if (contactPms && filePms && locatePmr) {
            return true;
        }
        requestPermissions(
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSION_SEARCH);
        return false;
    }

    /**
     * -1 means never stored. The time is written only once, with commit, which writes
     * synchronously, so later launches keep the first value.
     */
    private void saveFirstLaunchTime() {
        SharedPreferences SPF = getSharedPreferences("Launcher", 0);
        SharedPreferences.Editor editor = SPF.edit();
        long firstLaunchTime = SPF.getLong(FIRST_LAUNCH_TIME_SPF, -1);
        if (firstLaunchTime == -1) {
            editor.putLong(FIRST_LAUNCH_TIME_SPF, System.currentTimeMillis());
            editor.commit();
        }
    }


    /**
     * Runs only when a previous timestamp exists. With none stored (-1), nothing is fetched and
     * nothing is written here. When due, the stamp is saved before the thread starts, so a failed
     * request waits for the next 30-day window.
     */
    private void getAppsInfoAtTime() {
        SharedPreferences SPF = getSharedPreferences("Launcher", 0);
        SharedPreferences.Editor editor = SPF.edit();
        long getAppInfoTime = SPF.getLong(GET_APP_INFO_TIME_SPF, -1);
        // Refresh the app info from the server at most every 30 days
        if (getAppInfoTime != -1) {
            // The threshold is 86,400,000 * 30 = 2,592,000,000 ms, computed in long. Example: a
            // last fetch 31 days ago gives 2,678,400,000 ms elapsed, above the threshold, so a
            // fetch starts.
            if (System.currentTimeMillis() - SPF.getLong(GET_APP_INFO_TIME_SPF, -1) > GET_DATA_FROM_SERVER_TIME * 30) {
                LogUtil.i("Launcher", "==getAppsInfoAtTime==");
                editor.putLong(GET_APP_INFO_TIME_SPF, System.currentTimeMillis());
                editor.commit();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Get Version app (Config SLP) from version local SQL
                        String versionApp = DatabaseService.getInstance(WikoLauncherExtension.this.getApplicationContext()).getAppTypeLastId();
                        // Get App info (Config SLP) from the server
                        WikoPushNetwork.getInstance().requestApps(getApplicationContext(), new CallbackRequestNotification() {
                            @Override
                            public void requestCallback(boolean ResultOk, String json) {
                                // Nếu lấy thông tin từ server thành công
                                if (ResultOk) {
                                    // Parse json nhận được thành mảng và gọi đến lớp insert lên SQL
                                    List<App> appList = JSON.parseArray(json, App.class);
                                    LogUtil.d("Launcher", "===appList size===" + appList.size());
                                    DatabaseService.getInstance(WikoLauncherExtension.this.getApplicationContext()).insertApps(appList);
                                }
                            }
                        }, versionApp);
                        //check expiry date push
                        List<NotificationContent> listPush = DatabaseService.getInstance(WikoLauncherExtension.this.getApplicationContext()).getPushList();
                        if (listPush != null && listPush.size() > 0) {
                            for (int i = 0; i < listPush.size(); i++) {
                                // Example: an end date one second in the past gives time = -1000,
                                // so that push record is removed by id; later end dates are kept.
                                // This pruning runs on the worker thread after the requestApps
                                // call, whether or not the request succeeds.
                                long time = CommonUtils.DateToMills(listPush.get(i).getEndDate()) - System.currentTimeMillis();
                                if (time < 0) {
                                    int pushId = listPush.get(i).getNotificationId();
                                    DatabaseService.getInstance(WikoLauncherExtension.this.getApplicationContext()).removePushById(pushId);
                                }
                            }
                        }

                    }
                }).start();
            }
        }
    }

    /**
     * Update QSB view.
     *
     */
    @Override
    public void onConfigurationChanged(Configuration config) {

        // The base handling runs first. updateQSBMode then posts its refresh with a delay rather
        // than running it now.
        super.onConfigurationChanged(config);
        updateQSBMode();


    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        updateQSBMode();
    }

    /**
     * Call when the mode of the device changed (split screen for example)
     *
     */

    private void updateQSBMode() {

        // Posted on a Handler for the current thread's looper, 123 ms later. Nothing happens when
        // the apps view or its search view is missing, and the search view is cast to QSBWiko.
        // After the redraw, the all-apps controller is set to the state manager's current state
        // and the active list's adapter is told to rebind.
        new Handler().postDelayed(() -> {
            final AllAppsContainerView appView = (AllAppsContainerView) findViewById(R.id.apps_view);
            if (appView != null && appView.getSearchView() != null) {
                QSBWiko searchBarView = (QSBWiko) appView.getSearchView();
                searchBarView.updateDisplay();

                appView.updateSearchContainerAllApps();
                appView.updateAllAppsGradient();

                getAllAppsController().setState(getStateManager().getState());
                if (appView.getActiveRecyclerView() != null && appView.getActiveRecyclerView().getAdapter() != null) {
                    appView.getActiveRecyclerView().getAdapter().notifyDataSetChanged();
                }
            }
        }, 123);

    }


}
