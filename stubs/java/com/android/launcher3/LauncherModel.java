/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.android.launcher3.LauncherSettings.Favorites;
import com.telmera.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/** Loads the favorites table and the installed apps on a worker thread and binds them to the launcher. */
public class LauncherModel {
    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    static {
        sWorkerThread.start();
    }
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    private final LauncherAppState mApp;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    LauncherModel(LauncherAppState app) {
        mApp = app;
    }

    public static Looper getWorkerLooper() {
        return sWorkerThread.getLooper();
    }

    /** Runs the runnable on the model's worker thread, after any pending load. */
    public static void enqueueAddAppHotSeat(Runnable r) {
        sWorker.post(r);
    }

    /** Reloads the workspace and the apps from the database and binds them again. */
    public void forceReload() {
        sWorker.post(this::loadAndBind);
    }

    private void loadAndBind() {
        Context context = mApp.getContext();
        final ArrayList<ItemInfo> items = loadWorkspace(context);
        final ArrayList<AppInfo> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launchable, 0)) {
            AppInfo app = new AppInfo();
            app.componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            app.intent = AppInfo.makeLaunchIntent(app.componentName);
            app.title = info.loadLabel(pm);
            app.iconBitmap = ResourceUtils.drawableToBitmap(info.loadIcon(pm));
            apps.add(app);
        }
        mMainHandler.post(() -> {
            Launcher launcher = mApp.getLauncher();
            if (launcher != null) {
                launcher.bindReload(items, apps);
            }
        });
    }

    /**
     * Launcher3's loader also reads each row's profile and icon data and deletes rows it cannot
     * use; this stub reads no profile or icon column and only skips a shortcut whose intent URI
     * fails to parse.
     */
    static ArrayList<ItemInfo> loadWorkspace(Context context) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        try (Cursor c = cr.query(Favorites.CONTENT_URI, null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                int itemType = c.getInt(c.getColumnIndexOrThrow(Favorites.ITEM_TYPE));
                ItemInfo info;
                if (itemType == Favorites.ITEM_TYPE_FOLDER) {
                    info = new FolderInfo();
                } else if (itemType == Favorites.ITEM_TYPE_APPWIDGET) {
                    String provider = c.getString(c.getColumnIndexOrThrow(Favorites.APPWIDGET_PROVIDER));
                    info = new LauncherAppWidgetInfo(c.getInt(c.getColumnIndexOrThrow(Favorites.APPWIDGET_ID)),
                            provider == null ? null : ComponentName.unflattenFromString(provider));
                } else {
                    ShortcutInfo shortcut = new ShortcutInfo();
                    String uri = c.getString(c.getColumnIndexOrThrow(Favorites.INTENT));
                    try {
                        shortcut.intent = uri == null ? null : Intent.parseUri(uri, 0);
                    } catch (Exception e) {
                        continue;
                    }
                    info = shortcut;
                }
                info.id = c.getLong(c.getColumnIndexOrThrow(Favorites._ID));
                info.itemType = itemType;
                info.title = c.getString(c.getColumnIndexOrThrow(Favorites.TITLE));
                info.container = c.getLong(c.getColumnIndexOrThrow(Favorites.CONTAINER));
                info.screenId = c.getLong(c.getColumnIndexOrThrow(Favorites.SCREEN));
                info.cellX = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLX));
                info.cellY = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLY));
                info.spanX = Math.max(1, c.getInt(c.getColumnIndexOrThrow(Favorites.SPANX)));
                info.spanY = Math.max(1, c.getInt(c.getColumnIndexOrThrow(Favorites.SPANY)));
                items.add(info);
            }
        }
        for (ItemInfo item : items) {
            if (item instanceof ShortcutInfo && item.container >= 0) {
                for (ItemInfo folder : items) {
                    if (folder instanceof FolderInfo && folder.id == item.container) {
                        ((FolderInfo) folder).contents.add((ShortcutInfo) item);
                    }
                }
            }
        }
        List<ItemInfo> inFolders = new ArrayList<>();
        for (ItemInfo item : items) {
            if (item.container >= 0) inFolders.add(item);
        }
        items.removeAll(inFolders);
        return items;
    }
}
