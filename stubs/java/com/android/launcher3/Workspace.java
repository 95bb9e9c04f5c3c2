/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screens, one CellLayout each, shown one at a time. A drag to the right on the first
 * screen scrolls the launcher overlay (the left page) in.
 */
public class Workspace extends FrameLayout {
    public static final long EXTRA_EMPTY_SCREEN_ID = -201;

    private final ArrayList<Long> mScreenOrder = new ArrayList<>();
    private final HashMap<Long, CellLayout> mScreens = new HashMap<>();
    private int mCurrentPage;
    private float mDownX;
    private boolean mOverlayScrolling;
    private float mOverlayProgress;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellLayout insertNewWorkspaceScreen(long screenId) {
        CellLayout layout = new CellLayout(getContext());
        mScreens.put(screenId, layout);
        mScreenOrder.add(screenId);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showPage();
        return layout;
    }

    public void removeAllWorkspaceScreens() {
        removeAllViews();
        mScreens.clear();
        mScreenOrder.clear();
        mCurrentPage = 0;
    }

    public ArrayList<Long> getScreenOrder() {
        return mScreenOrder;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public View getPageAt(int index) {
        return mScreens.get(mScreenOrder.get(index));
    }

    public CellLayout getScreenWithId(long screenId) {
        return mScreens.get(screenId);
    }

    public void addExtraEmptyScreen() {
        if (!mScreens.containsKey(EXTRA_EMPTY_SCREEN_ID)) {
            insertNewWorkspaceScreen(EXTRA_EMPTY_SCREEN_ID);
        }
    }

    /** Gives the extra empty screen a real id and returns it. */
    public long commitExtraEmptyScreen() {
        // Launcher3 gets the new screen id from its provider and saves the new screen order; this
        // stub takes one more than the largest id in the order and saves nothing.
        CellLayout layout = mScreens.remove(EXTRA_EMPTY_SCREEN_ID);
        long newId = 0;
        for (long id : mScreenOrder) {
            newId = Math.max(newId, id + 1);
        }
        mScreenOrder.set(mScreenOrder.indexOf(EXTRA_EMPTY_SCREEN_ID), newId);
        mScreens.put(newId, layout);
        return newId;
    }

    public void moveToDefaultScreen() {
        mCurrentPage = 0;
        showPage();
    }

    public void setState(LauncherState state) {
        Launcher.getLauncher(getContext()).getStateManager().goToState(state);
    }

    /** The overlay's own scroll, passed back to the launcher: the screens move aside by that much. */
    public void onOverlayScrollChanged(float scroll) {
        mOverlayProgress = scroll;
        setTranslationX(getWidth() * scroll);
    }

    public float getOverlayScrollProgress() {
        return mOverlayProgress;
    }

    /**
     * Launcher3 scrolls between pages; this stub has no page scrolling and only shows the current
     * page, which stays 0.
     */
    private void showPage() {
        for (int i = 0; i < mScreenOrder.size(); i++) {
            mScreens.get(mScreenOrder.get(i)).setVisibility(i == mCurrentPage ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Launcher.LauncherOverlay overlay = Launcher.getLauncher(getContext()).getLauncherOverlay();
        if (overlay == null || mCurrentPage != 0) {
            return super.onTouchEvent(ev);
        }
        float progress = Math.max(0f, Math.min(1f, (ev.getX() - mDownX) / Math.max(1, getWidth())));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mOverlayScrolling && progress > 0) {
                    mOverlayScrolling = true;
                    overlay.onScrollInteractionBegin();
                }
                if (mOverlayScrolling) {
                    overlay.onScrollChange(progress, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOverlayScrolling) {
                    mOverlayScrolling = false;
                    overlay.onScrollInteractionEnd();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
