package com.telmera.firebase;

import com.telmera.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DownloadListManager add&remove list
 */
public class DownloadListManager {

    private final static String TAG = "DownloadListManager";

    private static DownloadListManager downloadListManager = null;
    /**
     * Plain ArrayList, and only getInstance is synchronized. Concurrent add or remove calls are
     * not guarded.
     */
    private ArrayList<DownloadItem> packageNameList = new ArrayList<DownloadItem>();

    private DownloadListManager() {

    }

    public static synchronized DownloadListManager getInstance() {
        if (downloadListManager == null) {
            downloadListManager = new DownloadListManager();
        }
        return downloadListManager;
    }

    /**
     * add download item
     * @param packageName apk's packageName
     * @param versionCode apk's versionCode
     * @return true if the packageNameList does not contain the packageName/versionCode
     */
    public boolean addDownloadItem(String packageName, String versionCode) {
        //check the packageNameList size
        LogUtil.d(TAG, "addDownloadItem,packageNameList size:" + packageNameList.size());
        for (int i = 0; i < packageNameList.size(); i++) {
            DownloadItem downloadItem = packageNameList.get(i);
            // Duplicates are decided by the pair packageName and versionCode, so the same package
            // with another version is added. A null packageName throws here.
            if (packageName.equals(downloadItem.getPackageName()) && versionCode.equals(downloadItem.getVersionCode())) {
                return false;
            }
        }
        LogUtil.d(TAG, "==addDownloadItem==");
        DownloadItem di = new DownloadItem();
        di.setPackageName(packageName);
        di.setVersionCode(versionCode);
        packageNameList.add(di);
        return true;
    }


    /**
     * remove download item
     * @param packageName apk's packageName
     * @param versionCode apk's versionCode
     */
    public void removeDownloadItem(String packageName, String versionCode) {
        for (int i = 0; i < packageNameList.size(); i++) {
            DownloadItem downloadItem = packageNameList.get(i);
            if (packageName.equals(downloadItem.getPackageName()) && versionCode.equals(downloadItem.getVersionCode())) {
                // Removing inside an index loop shifts the next element into slot i, and the loop
                // then skips it. That matters only if duplicates exist, which addDownloadItem
                // prevents.
                packageNameList.remove(downloadItem);
            }
        }
    }

    /**
     * get download item list
     * @return ArrayList<DownloadItem>
     */
    public List<DownloadItem> getDownloadList() {
        if (packageNameList != null) {
            // Returns the live internal list, not a copy, so changes by the caller alter the
            // manager's state.
            return packageNameList;
        }
        return null;
    }


    /**
     * get one download item by downloadId
     * @param downloadId downloadId
     * @return DownloadItem
     */
    public DownloadItem getDownloadItemById(long downloadId) {
        if (packageNameList == null || packageNameList.size() == 0) {
            return null;
        }
        for (int i = 0; i < packageNameList.size(); i++) {
            DownloadItem downloadItem = packageNameList.get(i);
            // New items never get a downloadId set here, so this matches only after someone else
            // assigns one to an item.
            if (downloadId == downloadItem.getDownloadId()) {
                return downloadItem;
            }
        }
        return null;
    }

}
