/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.android.launcher3.views.BaseDragLayer;

public abstract class BaseDraggingActivity extends BaseActivity {
    public static BaseDraggingActivity fromContext(Context context) {
        return (BaseDraggingActivity) BaseActivity.fromContext(context);
    }

    public abstract BaseDragLayer getDragLayer();

    /** Starts the item's intent in a new task; says whether it could. */
    public boolean startActivitySafely(View v, Intent intent, ItemInfo item) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, "App isn't installed.", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
