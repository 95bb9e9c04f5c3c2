/*
 * Runs the actions behind notification taps and buttons on an IntentService worker thread, one
 * intent at a time. The intent's action string picks a branch that reads the extras, opens a URL,
 * an app, a deep link or a download, cancels the shown notification, or reaches the launcher's
 * search. Each notification's stored row is looked up by id through DatabaseService. Taps and
 * downloads log a click event through firebaseEvent, while dismiss and cancel log a remove event.
 * Downloads also record the package and notification id in the InstallManager singleton, so the
 * same package is recorded only once.
 */
package com.telmera.firebase;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.launcher3.LauncherAppState;
import com.telmera.WikoLauncherExtension;
import com.telmera.generalsearch.search.SearchSettings;
import com.telmera.launcher.R;
import com.telmera.utils.LogUtil;

/**
 * Started by intents whose action is one of the constants below; any other action, or a null
 * action, does nothing.
 */
public class HandleNotificationService extends IntentService {
    private static final String TAG = "HandleNotificationService";
    /**
     * These action strings are matched exactly in the switch of onHandleIntent, so senders must
     * use these constants unchanged.
     */
    public static final String OPEN_URI_ACTION = "OPEN_URI_ACTION";
    public static final String OPEN_APPLICATION_ACTION = "OPEN_APPLICATION_ACTION";
    public static final String DISMISS_ACTION = "DISMISS_ACTION";
    public static final String DOWNLOAD_APK_ACTION = "DOWNLOAD_APK_ACTION";
    public static final String NOTIFICATION_CANCEL_ACTION = "NOTIFICATION_CANCEL_ACTION";
    /**
     * The two search actions carry namespaced values, unlike the plain notification actions above
     * them.
     */
    public static final String ACTION_OPEN_SEARCH = "com.telmera.generalsearch.open";
    public static final String ACTION_REMOVE_NOTIFICATION = "com.telmera.generalsearch.remove";

    public HandleNotificationService() {
        // The name passed to IntentService names its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // IntentService can deliver a null intent, and there is nothing to act on then.
        if (intent == null) {
            return;
        }
        // Any exception in any branch ends here and is only printed. For example, an intent with
        // no extras makes the bundle reads below throw, and the intent is dropped.
        try {
            Bundle bundle = intent.getExtras();
            if (intent.getAction() != null) {
                LogUtil.d(TAG, "handle intent:" + intent.getAction());
                switch (intent.getAction()) {
                    case OPEN_URI_ACTION:
                        // The URL, id and action label come from extras filled by whoever built
                        // the pending intent. A missing id reads as 0.
                        String url = bundle.getString("openUrl_param");
                        int notificationId = bundle.getInt("notification_id_param");
                        String notificationAction = bundle.getString("notification_action_param");
                        Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                        // The service has no activity context, so the new task flag is needed to
                        // start an activity from here.
                        urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        urlIntent.setData(Uri.parse(url));
                        startActivity(urlIntent);
                        // The same label is sent as both the current and the original action. App
                        // name and package are null, so firebaseEvent leaves those keys out.
                        firebaseEvent(notificationId, notificationAction, notificationAction, null, null);
                        break;
                    case OPEN_APPLICATION_ACTION:
                        String packageName = bundle.getString("packageName_param");
                        String applicationName = bundle.getString("notification_appname_param");
                        int id = bundle.getInt("notification_id_param");
                        // This row is read before any launch and is used only to pick the download
                        // or startup label below.
                        NotificationContent messageContent = DatabaseService.getInstance(getApplicationContext()).getNotificationById(id);
                        // An empty package name skips the launch, the event and the cancel, so the
                        // notification stays shown.
                        if (!TextUtils.isEmpty(packageName)) {
                            try {
                                if (CommonUtils.isPackageInstalled(getApplicationContext(), packageName)) {
                                    String deepLink = bundle.getString("notification_deeplink_param");
                                    // A deep link takes precedence over the package's launcher
                                    // entry.
                                    if (!TextUtils.isEmpty(deepLink)) {
                                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent1.setData(Uri.parse(deepLink));
                                        startActivity(intent1);
                                    } else {
                                        // getLaunchIntentForPackage returns null when the package
                                        // has no launcher activity. addFlags then throws, the
                                        // inner catch logs it, and the cancel below is skipped.
                                        Intent intent1 = getPackageManager().getLaunchIntentForPackage(packageName);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent1);
                                    }
                                    // No click event is logged without an app name. With one,
                                    // DOWNLOAD and OPEN_H5_AND_DOWNLOAD subtypes are logged as
                                    // "download" and every other subtype as "startup".
                                    if (!TextUtils.isEmpty(applicationName)) {
                                        if (NotificationContent.NOTIFICATION_SUB_TYPE_ENUM.DOWNLOAD.equals(messageContent.getSubType())
                                                || NotificationContent.NOTIFICATION_SUB_TYPE_ENUM.OPEN_H5_AND_DOWNLOAD.equals(messageContent.getSubType())) {
                                            firebaseEvent(id, "startup", "download", applicationName, packageName);
                                        } else {
                                            firebaseEvent(id, "startup", "startup", applicationName, packageName);
                                        }
                                    }
                                } else {
                                    // onHandleIntent runs on a worker thread, so the toast is
                                    // posted to the main looper.
                                    Handler handler = new Handler(getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(),
                                                    getResources().getString(R.string.notification_open_app_error_tips),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }

                                // The row is read again here, and this runs whether or not the app
                                // was installed. Grid-download and title-mixed notifications stay
                                // visible so their other cells can still be tapped, and every
                                // other type is cancelled.
                                NotificationContent newNotificationContent = DatabaseService.getInstance(getApplicationContext()).getNotificationById(id);
                                if (newNotificationContent.getNotificationType() != NotificationContent.NOTIFICATION_TYPE_ENUM.NOTIF_DROPDOWN_GRID_DOWNLOAD
                                        && newNotificationContent.getNotificationType() != NotificationContent.NOTIFICATION_TYPE_ENUM.NOTIF_TITLE_MIXED) {
                                    cancelNotification(id);
                                }
                            } catch (Exception e) {
                                LogUtil.i(TAG, "open app exception:" + e.getMessage());
                            }
                        }
                        break;
                    case DOWNLOAD_APK_ACTION:
                        long version = CommonUtils.getVersion(getApplicationContext());
                        // Both the index and the id default to 0 when absent.
                        int index = intent.getIntExtra("current_index_param", 0);
                        int notificationid = intent.getIntExtra("notification_id_param", 0);
                        String notificationName = intent.getStringExtra("notification_download_param");
                        LogUtil.d(TAG, "DOWNLOAD_APK_ACTION==>" + notificationid + "  index==>" + index);
                        // A null row skips the whole download, including the cancel.
                        NotificationContent _newNotificationContent = DatabaseService.getInstance(getApplicationContext()).getNotificationById(notificationid);
                        // Grid-download and title-mixed cells are numbered in the list without
                        // the installed apps, as MyJobService draws them.
                        if (_newNotificationContent != null && (_newNotificationContent.getNotificationType() == NotificationContent.NOTIFICATION_TYPE_ENUM.NOTIF_DROPDOWN_GRID_DOWNLOAD
                                || _newNotificationContent.getNotificationType() == NotificationContent.NOTIFICATION_TYPE_ENUM.NOTIF_TITLE_MIXED)) {
                            _newNotificationContent = CommonUtils.filterInstalledApps(getApplicationContext(), _newNotificationContent);
                        }
                        if (_newNotificationContent != null) {
                            // The index picks the message entry in the list that is current after
                            // filtering. For example, with entries A, B and C where A is
                            // installed, index 1 picks C for a grid-download row but B for other
                            // types.
                            String apkName = _newNotificationContent.getmMessage().get(index).getAppName();
                            String packageName_new = _newNotificationContent.getmMessage().get(index).getAppPackage();
                            String versionName = _newNotificationContent.getmMessage().get(index).getAppVersion();
                            String apkSize = _newNotificationContent.getmMessage().get(index).getAppSize();
                            LogUtil.d(TAG, "downloadPreloadVersionCode:" + version + "  apkName:" + apkName + "  packageName:" + packageName_new
                            + "  version:" + versionName + "   apkSize:" + apkSize);
                            // The branch depends only on the value from CommonUtils.getVersion.
                            // Either branch records the package in InstallManager and logs a
                            // "download" click.
                            if (version >= 1001001) {
                                // The DownloadApps fields are positional, and its bundle is what
                                // the receiving installer reads.
                                DownloadApps downloadApps = new DownloadApps("1", apkName, notificationName, apkSize, "2",
                                        packageName_new, versionName, "", "",
                                        false, false, "", "", "", "", "",
                                        "", false, false, true);
                                // setPackage restricts this broadcast to the one installer
                                // package.
                                Intent intent1 = new Intent("com.telmera.intent.action.HIT");
                                intent1.setData(Uri.parse("installapk:1"));
                                intent1.putExtras(downloadApps.getBundleExtras());
                                LogUtil.d("tovin", "downloadApps.getBundleExtras():" + downloadApps.getBundleExtras());
                                intent1.setPackage("com.telmera.packageinstaller");
                                this.sendBroadcast(intent1);

                                InstallManager.getInstance().addNotificationInstallPackageName(packageName_new,
                                        String.valueOf(notificationid));
                                firebaseEvent(notificationid, "download", "download", apkName, packageName_new);
                            } else {
                                // Below the threshold, the app's store details page is opened
                                // through a market URI aimed at a single store package.
                                String strUri = "market://details?id=" + packageName_new;
                                Intent mAppsIntent = new Intent(Intent.ACTION_VIEW);
                                mAppsIntent.setPackage("com.android.vending");
                                mAppsIntent.setData(Uri.parse(strUri));
                                // setFlags replaces any flags already set. NEW_TASK is needed from
                                // a service, and EXCLUDE_FROM_RECENTS keeps the store page out of
                                // recents.
                                mAppsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(mAppsIntent);

                                InstallManager.getInstance().addNotificationInstallPackageName(packageName_new,
                                        String.valueOf(notificationid));
                                firebaseEvent(notificationid, "download", "download", apkName, packageName_new);
                            }
                            // This uses the same keep-visible rule as the open branch, checked on
                            // the row after filtering.
                            if (_newNotificationContent.getNotificationType() != NotificationContent.NOTIFICATION_TYPE_ENUM.NOTIF_DROPDOWN_GRID_DOWNLOAD
                                    && _newNotificationContent.getNotificationType() != NotificationContent.NOTIFICATION_TYPE_ENUM.NOTIF_TITLE_MIXED) {
                                cancelNotification(notificationid);
                            }
                        }
                        break;
                    case DISMISS_ACTION:
                        int dismissId = intent.getIntExtra("notification_id_param", 0);
                        LogUtil.d(TAG, "dismiss action:" + dismissId);
                        // The notification is removed from the tray first, but its stored row is
                        // kept.
                        cancelNotification(dismissId);
                        NotificationContent notificationContent = DatabaseService.getInstance(getApplicationContext()).getNotificationById(dismissId);
                        Bundle dismissBundle = new Bundle();
                        dismissBundle.putString("id_notif", String.valueOf(dismissId));
                        dismissBundle.putString("title", notificationContent.getNotifTitle());
                        dismissBundle.putString("channel_id", notificationContent.getChannelId());
                        // The type is logged as its enum value turned into a string.
                        dismissBundle.putString("notification_type", String.valueOf(notificationContent.getNotificationType().getValue()));
                        // The remove event is shared by dismiss and cancel; taps and downloads log
                        // the click event.
                        FirebaseEvent.logCustomEvent(FirebaseEvent.EVENT_PUSH_REMOVE, getApplicationContext(), dismissBundle);
                        break;
                    case NOTIFICATION_CANCEL_ACTION:
                        int cancelId = intent.getIntExtra("notification_id_param", 0);
                        LogUtil.d(TAG, "cancel action:" + cancelId);
                        // The row is fetched before any deletion, so its fields can still fill the
                        // event after the row is removed.
                        NotificationContent deleteContent = DatabaseService.getInstance(getApplicationContext())
                                .getNotificationById(cancelId);
                        // The row is deleted only when its triggered condition equals "no",
                        // ignoring case, and its subtype is not one of the two download subtypes.
                        // Rows with download subtypes are kept.
                        if (deleteContent != null && "no".equalsIgnoreCase(deleteContent.getTriggeredCondition())
                                && !NotificationContent.NOTIFICATION_SUB_TYPE_ENUM.DOWNLOAD.equals(deleteContent.getSubType())
                                && !NotificationContent.NOTIFICATION_SUB_TYPE_ENUM.OPEN_H5_AND_DOWNLOAD.equals(deleteContent.getSubType())) {
                            DatabaseService.getInstance(getApplicationContext()).removeNotificationById(cancelId);
                        }
                        Bundle cancelBundle = new Bundle();
                        cancelBundle.putString("id_notif", String.valueOf(cancelId));
                        cancelBundle.putString("title", deleteContent.getNotifTitle());
                        cancelBundle.putString("channel_id", deleteContent.getChannelId());
                        cancelBundle.putString("notification_type",
                                String.valueOf(deleteContent.getNotificationType().getValue()));
                        FirebaseEvent.logCustomEvent(FirebaseEvent.EVENT_PUSH_REMOVE,
                                getApplicationContext(), cancelBundle);
                        break;
                    case ACTION_OPEN_SEARCH:
                        Log.i(TAG, "ACTION_OPEN_SEARCH");
                        // Search opens only when the launcher app state and a live launcher exist.
                        // The cast needs that launcher to be a WikoLauncherExtension.
                        LauncherAppState instance = LauncherAppState.getInstance(getApplicationContext());
                        if (instance != null && instance.getLauncher() != null) {
                            WikoLauncherExtension wikoLauncher = (WikoLauncherExtension) instance.getLauncher();
                            wikoLauncher.openGeneralSearchOnUITHread();
                        }
                        break;
                    case ACTION_REMOVE_NOTIFICATION:
                        // This only calls SearchSettings.setLastOpenSearch, and no notification is
                        // cancelled here.
                        SearchSettings.setLastOpenSearch(getApplicationContext());
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the click event built from the stored row; the app name and package name are added only
     * when non-empty.
     */
    private void firebaseEvent(int notificationId, String notificationAction, String originalNotificationAction, String applicationName, String packageName) {
        // This reads the stored row again, so the row for this id must still exist. The logged
        // id_notif comes from the row, not from the argument.
        NotificationContent notificationContent = DatabaseService.getInstance(getApplicationContext())
                .getNotificationById(notificationId);
        Bundle actionBundle = new Bundle();
        actionBundle.putString("id_notif", String.valueOf(notificationContent.getNotificationId()));
        actionBundle.putString("title", notificationContent.getNotifTitle());
        actionBundle.putString("channel_id", notificationContent.getChannelId());
        actionBundle.putString("notification_type", String.valueOf(notificationContent.getNotificationType().getValue()));
        actionBundle.putString("notification_action", notificationAction);
        actionBundle.putString("original_notification_action", originalNotificationAction);
        if (!TextUtils.isEmpty(applicationName)) {
            actionBundle.putString("app_name", applicationName);
        }
        if (!TextUtils.isEmpty(packageName)) {
            actionBundle.putString("package_name", packageName);
        }
        FirebaseEvent.logCustomEvent(FirebaseEvent.EVENT_PUSH_CLICK, getApplicationContext(), actionBundle);
    }

    /**
     * Removes the shown notification with this id. NotificationManager.cancel does nothing for an
     * id that is not showing.
     */
    private void cancelNotification(int cancelId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        LogUtil.d(TAG, "dismiss action:" + cancelId);
        // getSystemService can return null, so the null check avoids a crash.
        if (notificationManager != null) {
            notificationManager.cancel(cancelId);
        }

    }

}
