/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.launcher3.AbstractFloatingView;

public class BaseDragLayer extends FrameLayout {
    /** The open floating view that took the current gesture, if any. */
    private AbstractFloatingView mActiveController;

    public BaseDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return findActiveController(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mActiveController != null) {
            return mActiveController.onControllerTouchEvent(ev);
        }
        // No child took the touch, so intercept is not asked again: the floating view sees it here.
        return findActiveController(ev);
    }

    /** Offers the event to the topmost open floating view; it takes the gesture when it intercepts. */
    private boolean findActiveController(MotionEvent ev) {
        mActiveController = null;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof AbstractFloatingView && ((AbstractFloatingView) getChildAt(i)).isOpen()) {
                AbstractFloatingView topView = (AbstractFloatingView) getChildAt(i);
                mActiveController = topView.onControllerInterceptTouchEvent(ev) ? topView : null;
                break;
            }
        }
        return mActiveController != null;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public boolean ignoreInsets = false;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
