/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3.dragndrop;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.views.BaseDragLayer;

public class DragLayer extends BaseDragLayer {
    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
