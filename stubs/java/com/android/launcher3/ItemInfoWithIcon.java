/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.graphics.Bitmap;

public abstract class ItemInfoWithIcon extends ItemInfo {
    public Bitmap iconBitmap;
}
