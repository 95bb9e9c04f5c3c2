/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.android.launcher3.util.ComponentKey;

public class AppInfo extends ItemInfoWithIcon {
    public ComponentName componentName;
    public Intent intent;

    public AppInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    public AppInfo(Context context, LauncherActivityInfo info, UserHandle user) {
        this();
        componentName = info.getComponentName();
        container = ItemInfo.NO_ID;
        this.user = user;
        title = info.getLabel();
        intent = makeLaunchIntent(componentName);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /**
     * Copies only the intent, title, icon, user and item type; Launcher3's ShortcutInfo copy also
     * keeps id, container, screen and cell position.
     */
    public ShortcutInfo makeShortcut() {
        ShortcutInfo info = new ShortcutInfo();
        info.intent = new Intent(intent);
        info.title = title;
        info.iconBitmap = iconBitmap;
        info.user = user;
        info.itemType = itemType;
        return info;
    }

    public ComponentKey toComponentKey() {
        return new ComponentKey(componentName, user);
    }

    public static Intent makeLaunchIntent(ComponentName cn) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
}
