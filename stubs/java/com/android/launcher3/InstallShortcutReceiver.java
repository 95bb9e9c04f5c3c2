/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.util.Pair;

import com.android.launcher3.compat.UserManagerCompat;

import org.json.JSONObject;

public class InstallShortcutReceiver {
    private static final String LAUNCH_INTENT_KEY = "intent.launch";
    private static final String USER_HANDLE_KEY = "userHandle";

    public static class PendingInstallShortcutInfo {
        private final ShortcutInfo mInfo;

        PendingInstallShortcutInfo(ShortcutInfo info) {
            mInfo = info;
        }

        public Pair<ItemInfo, Object> getItemInfo() {
            return Pair.create(mInfo, null);
        }
    }

    /** Reads back a shortcut saved as JSON (launch intent URI and user serial), or null. */
    public static PendingInstallShortcutInfo decode(String encoded, Context context) {
        try {
            JSONObject object = new JSONObject(encoded);
            ShortcutInfo info = new ShortcutInfo();
            info.intent = Intent.parseUri(object.getString(LAUNCH_INTENT_KEY), 0);
            UserHandle user = UserManagerCompat.getInstance(context).getUserForSerialNumber(object.getLong(USER_HANDLE_KEY));
            if (user != null) {
                info.user = user;
            }
            info.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
            return new PendingInstallShortcutInfo(info);
        } catch (Exception e) {
            return null;
        }
    }
}
