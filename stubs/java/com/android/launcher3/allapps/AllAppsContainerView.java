/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/** The all-apps panel: its search view and list are its first and second children in the layout. */
public class AllAppsContainerView extends FrameLayout {
    private final AlphabeticalAppsList mApps = new AlphabeticalAppsList();

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphabeticalAppsList getApps() {
        return mApps;
    }

    public View getSearchView() {
        return getChildAt(0);
    }

    public RecyclerView getActiveRecyclerView() {
        return (RecyclerView) getChildAt(1);
    }

    public void updateSearchContainerAllApps() {
        getSearchView().requestLayout();
    }

    public void updateAllAppsGradient() {
        invalidate();
    }
}
