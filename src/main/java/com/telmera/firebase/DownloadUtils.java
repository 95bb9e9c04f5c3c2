/*
 * Downloads an APK through the system DownloadManager and, once the download is done, opens the
 * package installer for it. downloadAPK enqueues the request, stores the returned id on matching
 * DownloadListManager entries and registers the completion receiver. The receiver drops the
 * finished item from that list and calls checkStatus. checkStatus then either reports a failure or
 * hands off to installAPK. The package name, version, target file and download id live in fields
 * shared by all these steps, so each instance follows one download at a time.
 */
package com.telmera.firebase;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telmera.launcher.R;
import com.telmera.utils.LogUtil;

import java.io.File;
import java.util.List;

public class DownloadUtils {
    private Context mContext;
    private String mPackageName;
    /**
     * Kept so the failure branch of checkStatus can remove the list entry without needing the
     * broadcast.
     */
    private String mVersionCode;
    private DownloadManager downloadManager;
    private File file;
    /**
     * Set by downloadAPK; the receiver, the status query and the installer URI lookup all key on
     * it, so a second downloadAPK call on the same instance replaces the one being followed.
     */
    private long downloadId;
    private static final String TAG = "DownloadUtils";

    public DownloadUtils(Context context) {
        this.mContext = context;
    }

    public void downloadAPK(String url, String title, String packageName, String notifVersionCode) {
        mPackageName = packageName;
        mVersionCode = notifVersionCode;
        // The APK goes to the app-specific external files directory, named title-version.apk; for
        // example, title "Notes" and version "12" give "Notes-12.apk".
        file = new File(mContext.getExternalFilesDir(null), title + "-" + notifVersionCode + ".apk");
        Uri uri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(title);
        request.setVisibleInDownloadsUi(true);
        // Writing to a fixed file lets installAPK build a FileProvider URI from the same path
        // later.
        request.setDestinationUri(Uri.fromFile(file));

        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);

        List<DownloadItem> downloadList = DownloadListManager.getInstance().getDownloadList();
        // Every entry with the same package name and version gets the new id, which the receiver
        // later uses to find the entry again.
        for (int i = 0; i < downloadList.size(); i++) {
            DownloadItem downloadItem = downloadList.get(i);
            if (packageName.equals(downloadItem.getPackageName()) && notifVersionCode.equals(downloadItem.getVersionCode())) {
                downloadItem.setDownloadId(downloadId);
            }
        }

        // The receiver is registered after enqueue, so it is unregistered only by the failed or
        // successful branches of checkStatus.
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // A missing extra reads as -1.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == id) {
                    DownloadItem downloadItem = DownloadListManager.getInstance().getDownloadItemById(downloadId);
                    LogUtil.d(TAG, "download receiver,action:" + intent.getAction());
                    // A completion broadcast removes the entry whether or not the download
                    // succeeded; checkStatus decides what happens next.
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                        LogUtil.d(TAG, "remove download item,packageName:" + downloadItem.getPackageName());
                        DownloadListManager.getInstance().removeDownloadItem(downloadItem.getPackageName(), downloadItem.getVersionCode());
                    }
                }
            }
            // Runs for every delivered broadcast, including ones for other download ids, because
            // the query below always filters by the stored id.
            checkStatus();
        }
    };

    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // An empty cursor, for example when no row matches the id, skips the switch and only
        // closes the cursor.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_FAILED:
                    LogUtil.i(TAG, "==checkStatus failed==");
                    DownloadListManager.getInstance().removeDownloadItem(mPackageName, mVersionCode);
                    Toast.makeText(mContext, R.string.notification_download_failed, Toast.LENGTH_SHORT).show();
                    mContext.unregisterReceiver(receiver);
                    break;
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                // Unfinished states do nothing and leave the receiver registered for a later
                // broadcast.
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    installAPK();
                    break;
            }
        }
        cursor.close();
    }

    private void installAPK() {
        Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downloadId);
        LogUtil.d(TAG, "==downloadFileUri==" + downloadFileUri);
        if (downloadFileUri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //support android 7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");

            }
            mContext.startActivity(intent);
        }
        // Runs even when the download URI is null, so no further broadcasts reach this instance
        // after a success.
        mContext.unregisterReceiver(receiver);
    }
}
