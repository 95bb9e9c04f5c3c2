/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/** A view shown over the launcher's screens, closed by back or by the launcher. */
public abstract class AbstractFloatingView extends LinearLayout {
    protected boolean mIsOpen;

    public AbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unlike Launcher3, whose close then sets mIsOpen to false, this stub only calls handleClose.
     */
    public final void close(boolean animate) {
        handleClose(animate);
    }

    protected abstract void handleClose(boolean animate);

    public abstract void logActionCommand(int command);

    protected abstract boolean isOfType(int type);

    public abstract boolean onControllerInterceptTouchEvent(MotionEvent ev);

    public abstract boolean onControllerTouchEvent(MotionEvent ev);

    public final boolean isOpen() {
        return mIsOpen;
    }

    /** Closes the view; returns whether back was handled. */
    public boolean onBackPressed() {
        close(true);
        return true;
    }
}
