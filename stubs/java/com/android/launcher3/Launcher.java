/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.AllAppsTransitionController;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.util.ComponentKeyMapper;
import com.telmera.QSBWiko;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: a workspace, a hotseat and an all-apps panel in a drag layer. Its model binds
 * the favorites table into them; the extension set by setLauncherCallbacks hears each step.
 */
public class Launcher extends BaseDraggingActivity {
    public interface LauncherOverlay {
        void onScrollInteractionBegin();
        void onScrollInteractionEnd();
        void onScrollChange(float progress, boolean rtl);
        void setOverlayCallbacks(LauncherOverlayCallbacks callbacks);
    }

    public interface LauncherOverlayCallbacks {
        void onScrollChanged(float progress);
    }

    private LauncherCallbacks mLauncherCallbacks;
    private LauncherOverlay mLauncherOverlay;
    private LauncherModel mModel;
    private ModelWriter mModelWriter;
    private Workspace mWorkspace;
    private Hotseat mHotseat;
    private DragLayer mDragLayer;
    private AllAppsContainerView mAppsView;
    private AllAppsTransitionController mAllAppsController;
    private LauncherStateManager mStateManager;
    private final List<ItemInfo> mBoundItems = new ArrayList<>();

    public static Launcher getLauncher(Context context) {
        while (!(context instanceof Launcher) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Launcher) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState app = LauncherAppState.getInstance(this);
        mModel = app.setLauncher(this);
        mModelWriter = new ModelWriter(getContentResolver(), mBoundItems, () -> {
            if (mLauncherCallbacks != null) {
                runOnUiThread(mLauncherCallbacks::onItemDatabaseIsModified);
            }
        });
        setContentView(R.layout.launcher);
        mDragLayer = findViewById(R.id.drag_layer);
        mWorkspace = findViewById(R.id.workspace);
        mHotseat = findViewById(R.id.hotseat);
        mAppsView = findViewById(R.id.apps_view);
        mAllAppsController = new AllAppsTransitionController(mAppsView);
        mStateManager = new LauncherStateManager(mAllAppsController);
        mWorkspace.insertNewWorkspaceScreen(0);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onCreate(savedInstanceState);
        }
        mModel.forceReload();
    }

    public boolean setLauncherCallbacks(LauncherCallbacks callbacks) {
        mLauncherCallbacks = callbacks;
        return true;
    }

    public void setLauncherOverlay(LauncherOverlay overlay) {
        if (overlay != null) {
            // This stub only wires progress back to the workspace; Launcher3 also hands the
            // overlay to the workspace so page scrolls drive it.
            overlay.setOverlayCallbacks(progress -> mWorkspace.onOverlayScrollChanged(progress));
        }
        mLauncherOverlay = overlay;
    }

    public LauncherOverlay getLauncherOverlay() {
        return mLauncherOverlay;
    }

    /** Clears the screens, binds the items and apps the model loaded, then tells the extension. */
    void bindReload(List<ItemInfo> items, List<AppInfo> apps) {
        mWorkspace.removeAllWorkspaceScreens();
        mWorkspace.insertNewWorkspaceScreen(0);
        mHotseat.getLayout().getShortcutsAndWidgets().removeAllViews();
        synchronized (mBoundItems) {
            mBoundItems.clear();
        }
        bindItems(items, false);
        mAppsView.getApps().setApps(apps);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.bindAllApplications(new ArrayList<>(apps));
            mLauncherCallbacks.finishBindingItems();
        }
    }

    public void bindItems(List<ItemInfo> items, boolean forceAnimateIcons) {
        for (ItemInfo item : items) {
            CellLayout layout;
            if (item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                layout = mHotseat.getLayout();
            } else {
                layout = mWorkspace.getScreenWithId(item.screenId);
                if (layout == null) {
                    layout = mWorkspace.insertNewWorkspaceScreen(item.screenId);
                }
            }
            // Every item, folders and widgets included, becomes a plain BubbleTextView here;
            // Launcher3 builds folder icons and widget host views for those.
            BubbleTextView view = new BubbleTextView(this);
            if (item instanceof ItemInfoWithIcon) {
                view.applyFromApplicationInfo((ItemInfoWithIcon) item);
            } else {
                view.setText(item.title);
            }
            // A click only starts the item's intent and does nothing when it is null; Launcher3
            // routes clicks through its own handler for folders and other item kinds.
            view.setOnClickListener(v -> {
                if (item.getIntent() != null) startActivitySafely(v, item.getIntent(), item);
            });
            layout.addItemView(view, item);
            synchronized (mBoundItems) {
                mBoundItems.add(item);
            }
        }
    }

    public void bindAppInfosRemoved(ArrayList<AppInfo> appInfos) {
        mAppsView.getApps().removeApps(appInfos);
    }

    public void tryAndUpdatePredictedApps() {
        if (mLauncherCallbacks != null) {
            List<ComponentKeyMapper<AppInfo>> apps = mLauncherCallbacks.getPredictedApps(true);
            if (apps != null) {
                mAppsView.getApps().setPredictedApps(apps);
            }
        }
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public Hotseat getHotseat() {
        return mHotseat;
    }

    @Override
    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    public AllAppsContainerView getAppsView() {
        return mAppsView;
    }

    public QSBWiko getQSBWiko() {
        return (QSBWiko) mAppsView.getSearchView();
    }

    public ModelWriter getModelWriter() {
        return mModelWriter;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public SharedPreferences getSharedPrefs() {
        return Utilities.getPrefs(this);
    }

    public AllAppsTransitionController getAllAppsController() {
        return mAllAppsController;
    }

    public LauncherStateManager getStateManager() {
        return mStateManager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mLauncherCallbacks != null) mLauncherCallbacks.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLauncherCallbacks != null) mLauncherCallbacks.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLauncherCallbacks != null) mLauncherCallbacks.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLauncherCallbacks != null) mLauncherCallbacks.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLauncherCallbacks != null) mLauncherCallbacks.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mLauncherCallbacks != null) mLauncherCallbacks.onSaveInstanceState(outState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && mLauncherCallbacks != null) {
            mLauncherCallbacks.onHomeIntent(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mLauncherCallbacks != null) mLauncherCallbacks.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mLauncherCallbacks != null) mLauncherCallbacks.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLauncherCallbacks != null) mLauncherCallbacks.onDetachedFromWindow();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (mLauncherCallbacks != null) mLauncherCallbacks.onTrimMemory(level);
    }

    @Override
    public void onBackPressed() {
        if (mLauncherCallbacks != null && mLauncherCallbacks.handleBackPressed()) {
            return;
        }
        // Back goes to the topmost floating child in the drag layer whether it is open or not, and
        // the stub floating view always closes and claims it; Launcher3 asks only the top open
        // floating view.
        for (int i = mDragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = mDragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView && ((AbstractFloatingView) child).onBackPressed()) {
                return;
            }
        }
        mStateManager.goToState(LauncherState.NORMAL);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        if (mLauncherCallbacks != null) mLauncherCallbacks.dump(prefix, fd, writer, args);
    }
}
