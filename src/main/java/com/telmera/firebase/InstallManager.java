/*
 * Keeps one process-wide list of DownloadItem entries, each pairing a package name with the
 * notification id that started its download. HandleNotificationService adds to it, and other code
 * reads the list or removes entries by position.
 */
package com.telmera.firebase;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

//声明一个管理packagename的类
public class InstallManager {
    private static InstallManager installManager;
    private ArrayList<DownloadItem> packageNameList;

    private InstallManager() {
        packageNameList = new ArrayList<DownloadItem>();
    }

    /**
     * Lazily creates the single instance, and synchronized stops two threads from creating two of
     * them.
     */
    public static synchronized InstallManager getInstance() {
        if (installManager == null) {
            installManager = new InstallManager();
        }
        return installManager;
    }

    /**
     * Empty package names or ids are ignored. The first entry for a package wins, so adding ("p",
     * "5") and then ("p", "7") keeps 5.
     */
    public final void addNotificationInstallPackageName(String packageName, String notificationId) {
        if (packageNameList == null) {
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (TextUtils.isEmpty(notificationId)) {
            return;
        }


        for (int i = 0; i < packageNameList.size(); i++) {
            if (packageNameList.get(i) != null && packageName.equals(packageNameList.get(i).getPackageName())) {
                return;
            }
        }

        DownloadItem downloadItem = new DownloadItem();
        downloadItem.setPackageName(packageName);
        downloadItem.setNotificationId(notificationId);
        packageNameList.add(downloadItem);

    }

    /**
     * Returns the live list itself, so changes made by callers show up here.
     */
    public final List<DownloadItem> getNotificationInstallPackageNames() {
        if (packageNameList != null) {
            return packageNameList;
        }
        return null;
    }

    /**
     * ArrayList.remove(int) removes by position and shifts later entries down. An out-of-range
     * position throws IndexOutOfBoundsException.
     */
    public final void removeInstallPackageNameById(int id) {
        if (packageNameList != null) {
            packageNameList.remove(id);
        }
    }
}
