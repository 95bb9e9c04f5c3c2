/*
 * Hosts the full-screen search panel as a floating view over the launcher's drag layer, switching
 * between the onboarding guide and the search results. handleOpen attaches the panel and calls
 * checkShowGuide, which reads SearchSettings to pick which child to show and, when the permission
 * check passes, loads default data and raises the keyboard. The guide's buttons call back into
 * turnOn or notNow, which store the choice and run checkShowGuide again. The panel closes through
 * handleClose, reached from back presses or from an upward fling on an empty query. The
 * mEnterSettings flag links a settings click to a later updateResultWhenSettingsChanged call.
 */
package com.telmera.generalsearch.search.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.Insettable;
import com.android.launcher3.Launcher;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.util.Themes;
import com.android.launcher3.views.BaseDragLayer;
import com.telmera.WikoLauncherExtension;
import com.telmera.generalsearch.search.GlobalSearchManager;
import com.telmera.generalsearch.search.SearchSettings;
import com.telmera.generalsearch.search.SearchSettingsActivity;
import com.telmera.launcher.R;

public class GeneralSearchContainer extends AbstractFloatingView implements Insettable, View.OnClickListener, GlobalSearchManager.GuideBtnCallback, GestureDetector.OnGestureListener{

    private static final String TAG = "GeneralSearchContainer";

    /**
     * An upward swipe must move more than 130 px, measured as start Y minus end Y, before it can
     * close the panel.
     */
    private static final int FLING_MIN_DISTANCE = 130;
    /**
     * Negative because upward motion gives a negative velocityY; a fling must be faster than 1200
     * px/s upward to count.
     */
    private static final int FLING_MIN_VELOCITY = -1200;

    private GestureDetector mGestureDetector;
    private GeneralSearchView mGeneralSearchView;
    private GeneralSearchGuide mGeneralSearchGuide;
    private GlobalSearchManager mGlobalSearchManager;
    private ExtendedEditText mExtendedEditText;

    /**
     * Set only when the settings activity is launched from here, and read once by
     * updateResultWhenSettingsChanged; open, close and checkShowGuide clear it so an old click
     * cannot trigger a refresh later.
     */
    private boolean mEnterSettings = false;

    public GeneralSearchContainer(@NonNull Context context) {
        this(context, null);
    }

    public GeneralSearchContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralSearchContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void logActionCommand(int command) {

    }

    @Override
    public void setInsets(Rect insets) {
        // Only the bottom inset is applied, as bottom padding on the results list, so the last
        // items can scroll clear of the bottom inset; the other paddings keep their current
        // values.
        final RecyclerView recyclerView = findViewById(R.id.search_recycler_view);
        recyclerView.setPadding(recyclerView.getPaddingStart(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingEnd(), insets.bottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This listener gets its events only through onControllerInterceptTouchEvent, and it uses
        // just onFling.
        mGestureDetector = new GestureDetector(getContext(), this);

        mGeneralSearchView = findViewById(R.id.search_view);
        mGeneralSearchGuide = findViewById(R.id.search_guide_view);
        mGeneralSearchGuide.setGuideBtnCallback(this);
        mExtendedEditText = findViewById(R.id.search_edit_text);

        mGlobalSearchManager = new GlobalSearchManager(getContext(), this);
        // The search view wires the delete and settings buttons to this container's onClick, and
        // binds the manager's adapter to the list.
        mGeneralSearchView.init(mGlobalSearchManager, this);
    }

    public ExtendedEditText getExtendedEditText() {
        return mExtendedEditText;
    }

    /**
     * Shows the one-page guide (isReset true) in place of the results.
     */
    public void showBranchGuide() {
        mGeneralSearchGuide.initPagerData(true);
        mGeneralSearchView.setVisibility(INVISIBLE);
        mGeneralSearchGuide.setVisibility(VISIBLE);
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // Feeds every event to the fling detector but returns false, so the panel never takes the
        // touch stream for itself.
        mGestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected boolean isOfType(int type) {
        return (type & 0x400) != 0;
    }

    @Override
    public void turnOn() {
        // Stores the opt-in, with a policy count of 3, then reruns checkShowGuide so the shown
        // child follows the stored first-guide flag.
        SearchSettings.setFirstGuide(getContext(), true);
        SearchSettings.setBranchSwitch(getContext(), true);
        SearchSettings.setAllowBranchPolicy(getContext(), true);
        SearchSettings.setBranchPolicyCount(getContext(), 3);
        checkShowGuide();
    }

    @Override
    public void notNow() {
        SearchSettings.setFirstGuide(getContext(), true);
        SearchSettings.setBranchSwitch(getContext(), false);
        SearchSettings.setAllowBranchPolicy(getContext(), false);
        checkShowGuide();
    }

    @Override
    public boolean onBackPressed() {
        // While open, a back press that lands on the learn-more page only returns to the guide
        // pager. Any other back press goes to the base handler. True is always returned.
        if (mIsOpen) {
            if (mGeneralSearchGuide.isLearnMoreVisible()) {
                mGeneralSearchGuide.resetLearnMore();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
        return true;
    }

    @Override
    protected void handleClose(boolean animate) {
        mIsOpen = false;
        // Resets the system UI state set in handleOpen, then detaches from the drag layer and
        // clears the query, any running search and focus.
        BaseDraggingActivity.fromContext(getContext()).getSystemUiController().updateUiState(5, 0);
        DragLayer parent = (DragLayer) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        mEnterSettings = false;
        mGlobalSearchManager.resetEdit();
        mGlobalSearchManager.cancelSearch();
        clearFocus();
    }

    public void handleOpen() {
        // A panel that is already attached is left as it is, so repeated opens do not add it
        // twice.
        if (getParent() == null) {
            mEnterSettings = false;
            mIsOpen = true;
            boolean lightBehindText = Themes.getAttrBoolean(getContext(), R.attr.isMainColorDark);
            BaseDraggingActivity.fromContext(getContext()).getSystemUiController().updateUiState(5, !lightBehindText);

            // -1 by -1 is MATCH_PARENT in both directions, and ignoreInsets lets the panel cover
            // the whole drag layer; setInsets handles the bottom edge.
            BaseDragLayer.LayoutParams params = new BaseDragLayer.LayoutParams(-1, -1);
            params.ignoreInsets = true;
            BaseDraggingActivity.fromContext(getContext()).getDragLayer().addView(this, params);

            checkShowGuide();
        }
    }

    private void checkShowGuide() {
        if (SearchSettings.isFirstGuide(getContext())) {
            mGeneralSearchGuide.initPagerData(false);
            mGeneralSearchView.setVisibility(INVISIBLE);
            mGeneralSearchGuide.setVisibility(VISIBLE);
        } else {
            mEnterSettings = false;
            mGeneralSearchView.setVisibility(VISIBLE);
            mGeneralSearchGuide.setVisibility(GONE);
            // Default results and the keyboard come up only when the launcher's search permission
            // check passes; otherwise the results view shows without loading.
            if (((WikoLauncherExtension) Launcher.getLauncher(getContext())).checkSearchPermission()) {
                startLoadDefaultData(0);
            }
        }
    }

    public void startLoadDefaultData(long delay) {
        mGlobalSearchManager.loadDefaultData();
        // The keyboard is posted even with a delay of 0, so it is shown on a later pass of the
        // message loop, after the current layout work.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mExtendedEditText.showKeyboard();
            }
        }, delay);
    }

    /**
     * Refreshes the results if the settings activity was opened from here.
     */
    public void updateResultWhenSettingsChanged() {
        if (mEnterSettings) {
            mEnterSettings = false;
            mGlobalSearchManager.updateResultWhenSettingsChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing the query also cancels any search still running, so no late result fills the
        // list.
        if (id == R.id.edit_delete) {
            mGlobalSearchManager.resetEdit();
            mGlobalSearchManager.cancelSearch();
        } else if (id == R.id.search_more_setting) {
            mEnterSettings = true;
            // NEW_TASK is added because the context here need not be an activity.
            getContext().startActivity(new Intent(getContext(), SearchSettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public GeneralSearchView getGeneralSearchView() {
        return mGeneralSearchView;
    }

    public GlobalSearchManager getGlobalSearchManager() {
        return mGlobalSearchManager;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event can be null, for example when the down event was not seen; those flings are
        // ignored.
        if(null == e1 || null == e2) return false;
        Log.i(TAG, "onFling search close y=" + (e1.getY() - e2.getY()) + " vY=" + velocityY);
        // Example: a drag from y=900 to y=700 (200 > 130) at velocityY -1500 (< -1200) closes the
        // panel, but only when the query text is empty.
        if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && velocityY < FLING_MIN_VELOCITY
                && null != mExtendedEditText && mExtendedEditText.getText().length() == 0) {
            handleClose(true);
        }
        // Always false, so the fling is never consumed and the list can still scroll.
        return false;
    }
}
