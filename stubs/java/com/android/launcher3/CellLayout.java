/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A grid of cells; item views sit in its shortcuts-and-widgets container, tagged with their ItemInfo. */
public class CellLayout extends FrameLayout {
    private final FrameLayout mShortcutsAndWidgets;
    /**
     * The grid is 5 by 5 until setGridSize is called; Launcher3 reads the counts from the device
     * profile.
     */
    private int mCountX = 5;
    private int mCountY = 5;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShortcutsAndWidgets = new FrameLayout(context);
        addView(mShortcutsAndWidgets, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
    }

    public ViewGroup getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    public void addItemView(View child, ItemInfo info) {
        child.setTag(info);
        // Cell size and margins are fixed in pixels when the view is added, 1 px before the first
        // layout; Launcher3 places children from their cells on each measure.
        int cellWidth = Math.max(1, getWidth() / mCountX);
        int cellHeight = Math.max(1, getHeight() / mCountY);
        LayoutParams lp = new LayoutParams(cellWidth * info.spanX, cellHeight * info.spanY);
        lp.leftMargin = cellWidth * info.cellX;
        lp.topMargin = cellHeight * info.cellY;
        mShortcutsAndWidgets.addView(child, lp);
    }

    /** Finds the first free cell (row by row) where a spanX by spanY item fits. */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        boolean[][] occupied = new boolean[mCountX][mCountY];
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            Object tag = mShortcutsAndWidgets.getChildAt(i).getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) tag;
                for (int x = info.cellX; x < info.cellX + info.spanX && x < mCountX; x++) {
                    for (int y = info.cellY; y < info.cellY + info.spanY && y < mCountY; y++) {
                        if (x >= 0 && y >= 0) occupied[x][y] = true;
                    }
                }
            }
        }
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                boolean free = true;
                for (int i = x; i < x + spanX && free; i++) {
                    for (int j = y; j < y + spanY && free; j++) {
                        free = !occupied[i][j];
                    }
                }
                if (free) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    return true;
                }
            }
        }
        return false;
    }
}
