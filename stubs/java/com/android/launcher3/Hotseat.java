/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Hotseat extends FrameLayout {
    private final CellLayout mContent;

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = new CellLayout(context);
        // The five cells are fixed here; Launcher3 sizes this from the profile.
        mContent.setGridSize(5, 1);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CellLayout getLayout() {
        return mContent;
    }
}
