/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import java.util.ArrayList;

public class FolderInfo extends ItemInfo {
    public ArrayList<ShortcutInfo> contents = new ArrayList<>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }
}
