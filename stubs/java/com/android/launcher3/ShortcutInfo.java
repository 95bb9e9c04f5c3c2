/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.Intent;

public class ShortcutInfo extends ItemInfoWithIcon {
    public Intent intent;

    @Override
    public Intent getIntent() {
        return intent;
    }
}
